/*
 * Lists the Bluetooth devices paired with the phone and never returns null, so callers can iterate
 * over the result directly.
 */
package com.torbero.sdk.internal.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.Set;

public final class BluetoothCardReaders {
    private BluetoothCardReaders() {
    }

    /**
     * The devices paired with this phone. A phone without Bluetooth, or with it off, gives an
     * empty set.
     */
    public static Set<BluetoothDevice> getAllBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and a null set from getBondedDevices both fall through to the empty
        // set.
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        return devices == null ? Collections.<BluetoothDevice>emptySet() : devices;
    }
}
