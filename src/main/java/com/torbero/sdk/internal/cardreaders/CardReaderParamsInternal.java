/*
 * A Bluetooth reader whose model, name, address and keep-alive come from a BluetoothModelBuilder;
 * its port is always 0.
 */
package com.torbero.sdk.internal.cardreaders;

import com.torbero.sdk.CardReaderParameters;

/**
 * A paired Bluetooth card reader, as BluetoothModelBuilder found it.
 */
public class CardReaderParamsInternal extends CardReaderParameters {

    CardReaderParamsInternal(BluetoothModelBuilder builder) {
        super(builder.model, ConnectionType.BLUETOOTH, builder.name, builder.address, 0, builder.keepAlive);
    }
}
