/*
 * Subclasses override only the events they need, as CommondManger does for connect and disconnect.
 * Peripheral calls these from its BluetoothGattCallback, so they run on the thread Android
 * delivers GATT events on rather than the main thread. UI work must be posted, as DeviceActivity
 * does with runOnUiThread.
 */
package com.symezo.app.bluetoothlehelper;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Receives the GATT events of one Peripheral; every method does nothing unless overridden.
 */
public class PeripheralCallback {

    public void onConnecting(Peripheral peripheral) {
    }

    public void onConnected(Peripheral peripheral) {
    }

    public void onDisconnected(Peripheral peripheral) {
    }

    public void onServicesDiscovered(Peripheral peripheral, int status) {
    }

    public void onCharacteristicRead(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onCharacteristicWrite(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onCharacteristicChanged(Peripheral peripheral, BluetoothGattCharacteristic characteristic) {
    }

    public void onDescriptorWrite(Peripheral peripheral, BluetoothGattDescriptor descriptor, int status) {
    }
}
