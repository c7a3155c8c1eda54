/*
 * Lists nearby Bluetooth LE devices found by scanning and connects to the one tapped. Scanning
 * runs only while the screen is in front: it starts in onResume and stops in onPause or on a tap.
 * Each new device goes into mDevices and, as a name-and-address row, into mDeviceAdapter in the
 * same order, so a row's position indexes its device. After a tap, the connection's CommondManger
 * becomes the shared command sender once connected, and the screen closes.
 */
package com.privavio.jtlrobot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.privavio.jtlrobot.ble.BaseActivity;
import com.privavio.jtlrobot.ble.BleSettings.CommondManger;
import com.symezo.app.bluetoothlehelper.Peripheral;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends BaseActivity {

    Button mback;
    ListView mDeviceList;
    ArrayAdapter<String> mDeviceAdapter;
    /**
     * Kept parallel to the adapter rows; duplicates are filtered against this list, not against
     * the row text.
     */
    List<BluetoothDevice> mDevices = new ArrayList<>();

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results can arrive off the main thread while the UI reads both lists, so the
            // add is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // BluetoothDevice.equals compares addresses, so a device that keeps
                    // advertising is listed once.
                    if (!mDevices.contains(device)) {
                        mDevices.add(device);
                        mDeviceAdapter.add(device.getName() + "\n" + device.getAddress());
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeAppLanguage(getSharedPreferences("user", MODE_PRIVATE).getString("uservalue", "auto"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        mback = (Button) findViewById(R.id.back_btn);
        mDeviceList = (ListView) findViewById(R.id.devicelist);
        mDeviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mDeviceList.setAdapter(mDeviceAdapter);
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scanning stops before connecting and is restarted only by onResume.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                final BluetoothDevice device = mDevices.get(position);
                Peripheral peripheral = mBluetoothLEService.connect(device.getAddress());
                // super.onConnected must run first. It makes this manager the one returned by
                // CommondManger.getCommondManger, which the control screens send through.
                peripheral.setCallback(new CommondManger(peripheral) {
                    @Override
                    public void onConnected(Peripheral peripheral) {
                        super.onConnected(peripheral);
                        // GATT callbacks run off the main thread, so the toast and finish are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.connected, device.getName()));
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
}
