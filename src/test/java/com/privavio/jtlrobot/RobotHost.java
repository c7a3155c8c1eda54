package com.privavio.jtlrobot;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.privavio.jtlrobot.ble.BleSettings.CommondManger;
import com.privavio.jtlrobot.dbs.DBHelper;
import com.symezo.app.bluetoothlehelper.BluetoothLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android and the robot do around the app under Robolectric: the real BluetoothLEService's binder for
 * bindService, the granted permissions, the radio switched on, and a robot that answers through the Bluetooth shadows.
 */
public class RobotHost {

    public static final String ROBOT = "11:22:33:44:55:66";

    public static BluetoothLEService start() throws Exception {
        // Clears the static singletons, so no manager or database instance carries over from an
        // earlier test.
        for (Field field : new Field[]{CommondManger.class.getDeclaredField("sCommondManger"),
                DBHelper.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothLEService.class);
        BluetoothLEService service = Robolectric.setupService(BluetoothLEService.class);
        // bindService for this intent receives the real service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothLEService.class), service.onBind(intent));
        // Grants both the older and the newer Bluetooth permissions, and location too.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return service;
    }

    /** Runs the main thread's tasks that are due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The robot as the scan finds it: its name and address. */
    public static BluetoothDevice robot() {
        BluetoothDevice robot = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ROBOT);
        shadowOf(robot).setName("JTL-Robot");
        return robot;
    }

    /** The robot's latest GATT connection. */
    public static BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(robot()).getBluetoothGatts();
        // Each connect opens a new GATT, and frames go to the latest one.
        return gatts.get(gatts.size() - 1);
    }

    /** Connects the robot as a user does: DeviceActivity finds it (the scan reports it again and again), a tap connects, the robot accepts. */
    public static DeviceActivity connectRobot() {
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // Reported twice, as a scan repeats; the list must still show it once.
        for (int i = 0; i < 2; i++) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(robot(), -40, new byte[0]);
        }
        ((ListView) screen.findViewById(R.id.devicelist)).performItemClick(null, 0, 0);
        // The command service and its write-without-response characteristic must be discoverable
        // before the connection is reported.
        BluetoothGattService service = new BluetoothGattService(CommondManger.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CommondManger.COMMOND_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt()).addDiscoverableService(service);
        shadowOf(gatt()).notifyConnection(ROBOT);
        // Runs the connection callbacks posted to the main thread.
        idle(0);
        return screen;
    }
}
