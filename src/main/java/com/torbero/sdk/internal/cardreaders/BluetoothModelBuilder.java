/*
 * Starts card reader parameters for a given model by finding a bonded Bluetooth device whose name
 * maps to that model. Callers can then override the name, keep-alive flag and SDK choice before
 * calling build.
 */
package com.torbero.sdk.internal.cardreaders;

import android.bluetooth.BluetoothDevice;

import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.internal.devices.BluetoothCardReaders;
import com.torbero.sdk.internal.utils.Utils;

public class BluetoothModelBuilder {

    CardReaderParameters.Model model;

    String name;

    String address;

    boolean keepAlive;

    boolean useNonCoreSdk;

    public BluetoothModelBuilder(CardReaderParameters.Model model) {
        // There is no break, so if several bonded devices match, the last one enumerated wins. If
        // none match, model stays null.
        for (BluetoothDevice device : BluetoothCardReaders.getAllBondedDevices()) {
            if (Utils.nameToModel(device.getName()) == model) {
                this.model = model;
                this.name = device.getName();
                this.address = device.getAddress();
                this.keepAlive = false;
                this.useNonCoreSdk = false;
            }
        }
    }

    public BluetoothModelBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public BluetoothModelBuilder setKeepAlive(boolean alive) {
        this.keepAlive = alive;
        return this;
    }

    public BluetoothModelBuilder useNonCoreSdk() {
        this.useNonCoreSdk = true;
        return this;
    }

    public CardReaderParameters build() {
        // Null when no bonded device matched; setter calls made before this have no effect.
        if (this.model == null)
            return null;

        // The builder itself is handed over, so its package-private fields are read after this
        // call.
        return new CardReaderParamsInternal(this);
    }
}
