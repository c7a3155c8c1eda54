/*
 * Bound service that creates Peripheral connections and tracks the connected ones. Clients bind
 * in-process and get the instance itself through LocalBinder, as BaseActivity does.
 */
package com.symezo.app.bluetoothlehelper;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothLEService extends Service {

    private final IBinder mBinder = new LocalBinder();
    /**
     * A copy-on-write list, because each Peripheral adds and removes itself from GATT callback
     * threads while others may read the list.
     */
    private final List<Peripheral> mConnectedPeripherals = new CopyOnWriteArrayList<>();

    public class LocalBinder extends Binder {
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The peripherals connected now: each adds itself when it connects and removes itself when it disconnects.
     */
    public List<Peripheral> getConnectedPeripherals() {
        return mConnectedPeripherals;
    }

    public void startScan(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter.getDefaultAdapter().startLeScan(callback);
    }

    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(callback);
    }

    public Peripheral connect(String address) {
        // Creating the Peripheral starts its GATT connection immediately. The outcome arrives
        // later through the callback set on the returned Peripheral.
        return new Peripheral(this, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }
}
