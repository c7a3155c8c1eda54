/*
 * Connects the scanned robot through RobotHost and follows it until it disconnects.
 * CommondManger's static manager is null before the connection, is set while the robot is
 * connected and is cleared again by the disconnection. The service's list of connected peripherals
 * follows the same steps.
 */
package com.privavio.jtlrobot;

import android.widget.ListView;

import com.privavio.jtlrobot.ble.BleSettings.CommondManger;
import com.symezo.app.bluetoothlehelper.BluetoothLEService;
import com.symezo.app.bluetoothlehelper.Peripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void scannedRobotConnectsAndTakesFramesUntilItDisconnects() throws Exception {
        BluetoothLEService service = RobotHost.start();
        assertNull(CommondManger.getCommondManger());
        DeviceActivity screen = RobotHost.connectRobot();

        ListView list = (ListView) screen.findViewById(R.id.devicelist);
        assertEquals(1, list.getAdapter().getCount());
        // Each scanned entry shows the name, a newline and the address.
        assertEquals("JTL-Robot\n" + RobotHost.ROBOT, list.getAdapter().getItem(0));
        assertEquals("Connected to JTL-Robot", ShadowToast.getTextOfLatestToast());
        // After a successful connection, the device list shows a toast and finishes.
        assertTrue(screen.isFinishing());
        assertEquals(1, service.getConnectedPeripherals().size());

        // A forward frame: direction 3 and a checksum of 3.
        byte[] frame = {(byte) 0xB5, 0x05, 0, 0, 3, 0, 0, 3, (byte) 0xAA};
        CommondManger.getCommondManger().sendCommond(frame);
        assertArrayEquals(frame, shadowOf(RobotHost.gatt()).getLatestWrittenBytes());

        Peripheral robot = service.getConnectedPeripherals().get(0);
        // Reports a disconnection from the GATT shadow. onDisconnected then clears the static
        // manager, since it is still this peripheral's callback.
        shadowOf(RobotHost.gatt()).notifyDisconnection(RobotHost.ROBOT);
        assertNull(CommondManger.getCommondManger());
        assertTrue(service.getConnectedPeripherals().isEmpty());
        // A write on the old peripheral must fail after it has disconnected.
        assertFalse(robot.write(CommondManger.SERVICE_UUID, CommondManger.COMMOND_UUID, frame, false));
    }
}
