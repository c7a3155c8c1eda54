/*
 * Holds the standard Client Characteristic Configuration descriptor UUID, which
 * Peripheral.setNotify writes.
 */
package com.symezo.app.bluetoothlehelper;

import java.util.UUID;

public class BluetoothDescriptorUUID {
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
