/*
 * Wraps one remote LE device and its GATT connection. Only BluetoothLEService.connect creates one,
 * since the constructor is package-private. The constructor starts the connection, and Android
 * then calls mGattCallback. That callback records each status in mState, updates mConnected and
 * the service's connected list, and forwards each event to the current PeripheralCallback. write
 * and setNotify find characteristics through getCharacteristic, so they return false until the
 * device is connected and its services are discovered.
 */
package com.symezo.app.bluetoothlehelper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * One remote device and its GATT connection; hands every GATT event on to its PeripheralCallback.
 */
public class Peripheral {

    private final BluetoothLEService mService;
    private final BluetoothDevice mDevice;
    private final BluetoothGatt mGatt;
    /**
     * Starts as a do-nothing callback, so events that arrive before setCallback, or after
     * setCallback(null), are dropped rather than hitting null.
     */
    private PeripheralCallback mCallback = new PeripheralCallback();
    private boolean mConnected;
    private int mState;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The operation status, not newState, goes into mState, so getState tells whether the
            // transition itself succeeded.
            mState = status;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                mService.getConnectedPeripherals().add(Peripheral.this);
                mCallback.onConnected(Peripheral.this);
                // Discovery starts only after the callback has heard of the connection;
                // onServicesDiscovered later signals when characteristics can be used.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                mCallback.onConnecting(Peripheral.this);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                // The peripheral is removed from the list and the GATT client closed before the
                // callback runs. mGatt cannot be replaced, so reconnecting needs a new Peripheral
                // from BluetoothLEService.connect.
                mService.getConnectedPeripherals().remove(Peripheral.this);
                gatt.close();
                mCallback.onDisconnected(Peripheral.this);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mState = status;
            mCallback.onServicesDiscovered(Peripheral.this, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mState = status;
            mCallback.onCharacteristicRead(Peripheral.this, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mState = status;
            mCallback.onCharacteristicWrite(Peripheral.this, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so mState keeps its previous value.
            mCallback.onCharacteristicChanged(Peripheral.this, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mState = status;
            mCallback.onDescriptorWrite(Peripheral.this, descriptor, status);
        }
    };

    Peripheral(BluetoothLEService service, BluetoothDevice device) {
        mService = service;
        mDevice = device;
        // autoConnect false asks for a direct connection attempt rather than waiting in the
        // background for the device to appear.
        mGatt = device.connectGatt(service, false, mGattCallback);
    }

    public void setCallback(PeripheralCallback callback) {
        mCallback = callback != null ? callback : new PeripheralCallback();
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getName() {
        return mDevice.getName();
    }

    /**
     * An update can be sent to the device when it offers the OTA interface service.
     */
    public boolean isHasOTAUpdate() {
        // getService returns null before discovery, so this is false until services have been
        // discovered.
        return mGatt.getService(OTAClient.SERVICE_OTA_INTERFACE) != null;
    }

    /**
     * The status of the last GATT operation, 0 (BluetoothGatt.GATT_SUCCESS) when it succeeded.
     */
    public int getState() {
        return mState;
    }

    public boolean write(UUID service, UUID characteristic, byte[] value, boolean withResponse) {
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(service, characteristic);
        if (gattCharacteristic == null) {
            return false;
        }
        gattCharacteristic.setValue(value);
        // withResponse false selects WRITE_TYPE_NO_RESPONSE, the type CommondManger uses for
        // command frames. The returned boolean only says whether the write was started; its result
        // comes later through onCharacteristicWrite.
        gattCharacteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return mGatt.writeCharacteristic(gattCharacteristic);
    }

    public boolean setNotify(UUID service, UUID characteristic, boolean enabled) {
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(service, characteristic);
        BluetoothGattDescriptor descriptor = gattCharacteristic == null ? null
                : gattCharacteristic.getDescriptor(BluetoothDescriptorUUID.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        // Both steps are needed. The first lets Android deliver changes to
        // onCharacteristicChanged, and the second writes the descriptor on the device so it starts
        // or stops sending them. The outcome comes back in onDescriptorWrite.
        mGatt.setCharacteristicNotification(gattCharacteristic, enabled);
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return mGatt.writeDescriptor(descriptor);
    }

    /**
     * The characteristic of a discovered service, or null when it is not there or the device is not connected.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService gattService = mConnected ? mGatt.getService(service) : null;
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }
}
