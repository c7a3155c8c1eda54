/*
 * Runs an over-the-air update end to end under Robolectric, with the test acting as the device
 * through the Bluetooth shadows. setUp writes a 73-byte image to the update save location.
 * enterUpdateMode connects DEVICE, opens DefaultOTAActivity and checks that the enter command went
 * out. It then drops DEVICE and reports a scan from DFU_DEVICE whose record carries DEVICE's
 * address, and the app connects there. updateUntilValidate logs each write by wrapping the app's
 * GATT callback, and answer feeds control-point replies, so dfu and peripheral must be set first.
 */
package com.symezo.app.bluetoothlehelper;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privavio.jtlrobot.R;
import com.privavio.jtlrobot.RobotHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device updated: first as the app knows it, then restarted in update mode under another address. */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {

    static final String DEVICE = "AA:BB:CC:DD:EE:FF";
    static final String DFU_DEVICE = "AA:BB:CC:DD:EE:01";

    BluetoothLEService service;
    /**
     * A 28-byte header then a 45-byte body; the body goes out as writes of 20, 20 and 5 bytes.
     */
    byte[] image = new byte[28 + 45];
    /**
     * Each value the app writes on dfu, in order, as recorded by the wrapper in
     * updateUntilValidate.
     */
    List<byte[]> written = new ArrayList<>();
    DefaultOTAActivity screen;
    BluetoothGatt dfu;
    /**
     * The app's own callback for dfu, kept so replies and write confirmations still reach it once
     * the wrapper replaces it.
     */
    BluetoothGattCallback peripheral;

    @Before
    public void setUp() throws Exception {
        service = RobotHost.start();
        // Each byte holds its own index, so any slice sent can be matched to its position in the
        // image.
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        // These two bytes reappear after the opcode in frames 2 and 3, in this order: 0x34, 0x12.
        image[2] = 0x34;
        image[3] = 0x12;
        try (FileOutputStream out = new FileOutputStream(OTAUpdate.getInstance(RuntimeEnvironment.getApplication()).getSaveLocation())) {
            out.write(image);
        }
    }

    private static BluetoothGatt gatt(String address, BluetoothGattService gattService) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        // Takes the connection the app opened most recently for that address.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The service is added before the connection is reported, so it is there when the app
        // looks for it.
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(address);
        return gatt;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService gattService, java.util.UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattService.addCharacteristic(characteristic);
        return characteristic;
    }

    /** The device answers on the control point. */
    private void answer(int... response) {
        // Needs dfu from enterUpdateMode and peripheral from updateUntilValidate.
        BluetoothGattCharacteristic controlPoint = dfu.getService(OTAClient.SERVICE_DFU).getCharacteristic(OTAClient.AN_DEVICE_FIRMWARE_UPDATE_CHAR);
        byte[] value = new byte[response.length];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) response[i];
        }
        controlPoint.setValue(value);
        // Calls the app's callback directly, so the wrapper records only writes, not replies.
        peripheral.onCharacteristicChanged(dfu, controlPoint, value);
    }

    /** The screen sends the device into update mode, finds it again under its new address and connects it. */
    private void enterUpdateMode(boolean leaveAndReturn) {
        BluetoothGattService ota = new BluetoothGattService(OTAClient.SERVICE_OTA_INTERFACE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(ota, OTAClient.CHAR_OTA_ENTER, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        // Connecting before the screen opens gives it a connected device;
        // withNoConnectedDeviceTheDisconnectedDialogShows covers the opposite case.
        service.connect(DEVICE);
        BluetoothGatt device = gatt(DEVICE, ota);

        ActivityController<DefaultOTAActivity> controller = Robolectric.buildActivity(DefaultOTAActivity.class, new Intent()
                .putExtra("current version", 3).putExtra("latest version", 4)).setup();
        screen = controller.get();
        assertEquals("Current version: 3", ((TextView) screen.findViewById(R.id.currentVersion)).getText().toString());
        // Opening the screen writes 1 on CHAR_OTA_ENTER.
        assertArrayEquals(new byte[]{1}, shadowOf(device).getLatestWrittenBytes());
        if (leaveAndReturn) {
            controller.pause().resume();
            RobotHost.idle(0);
        }

        shadowOf(device).notifyDisconnection(DEVICE);
        byte[] record = new byte[62];
        // Bytes 25 to 30 of the 62-byte record hold DEVICE's address bytes in order, which is how
        // the app recognises the restarted device under DFU_DEVICE.
        System.arraycopy(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF}, 0, record, 25, 6);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
                .onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DFU_DEVICE), -40, record);

        BluetoothGattService dfuService = new BluetoothGattService(OTAClient.SERVICE_DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(dfuService, OTAClient.AN_DEVICE_DFU_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        // Write plus notify with a client configuration descriptor, so the app can switch
        // notifications on before it starts.
        characteristic(dfuService, OTAClient.AN_DEVICE_FIRMWARE_UPDATE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .addDescriptor(new BluetoothGattDescriptor(BluetoothDescriptorUUID.CLIENT_CHARACTERISTIC_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_WRITE));
        dfu = gatt(DFU_DEVICE, dfuService);
    }

    private void updateUntilValidate() {
        enterUpdateMode(false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.updateContent).getVisibility());
        // Start frame: opcode 1, then the 16 image bytes from offset 12 through 27.
        byte[] start = new byte[17];
        start[0] = 1;
        System.arraycopy(image, 12, start, 1, 16);
        assertArrayEquals(start, shadowOf(dfu).getLatestWrittenBytes());

        peripheral = shadowOf(dfu).getGattCallback();
        // Every later write is copied before it is passed on, because the same characteristic
        // object is reused for the next value.
        shadowOf(dfu).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                written.add(characteristic.getValue().clone());
                peripheral.onCharacteristicWrite(gatt, characteristic, status);
            }
        });
        // Second byte echoes opcode 1 and third is the status; as the tests show, 0x01 means
        // success.
        answer(0x10, 0x01, 0x01);
        // Within this one call the app sends frame 2, all data chunks and frame 3; indexes 0 to 4
        // follow that order.
        assertArrayEquals(new byte[]{2, 0x34, 0x12, 0x0C, 0, 0, 0}, written.get(0));
        assertArrayEquals(Arrays.copyOfRange(image, 28, 48), written.get(1));
        assertArrayEquals(Arrays.copyOfRange(image, 48, 68), written.get(2));
        // 45 bytes in 20-byte chunks leave 5 for the last chunk, bytes 68 to 72.
        assertArrayEquals(Arrays.copyOfRange(image, 68, 73), written.get(3));
        assertArrayEquals(new byte[]{3, 0x34, 0x12}, written.get(4));
        assertEquals("100%", ((TextView) screen.findViewById(R.id.percent)).getText().toString());
    }

    @Test
    public void theImageGoesOverAndTheDeviceConfirmsIt() {
        updateUntilValidate();
        // Status 0x01 for opcode 3 shows the success dialog and sends 4.
        answer(0x10, 0x03, 0x01);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update successful", shadowOf(dialog).getTitle().toString());
        assertArrayEquals(new byte[]{4}, shadowOf(dfu).getLatestWrittenBytes());
    }

    @Test
    public void aFailureCodeShowsTheFailDialog() {
        updateUntilValidate();
        // Status 6 for opcode 3 appears in the message as the error code, and 5 is sent instead of
        // 4.
        answer(0x10, 0x03, 0x06);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update failed", shadowOf(dialog).getTitle().toString());
        assertEquals("Error Code: 6", shadowOf(dialog).getMessage().toString());
        assertArrayEquals(new byte[]{5}, shadowOf(dfu).getLatestWrittenBytes());
    }

    @Test
    public void leavingAndComingBackBeforeTheUpdateStillFindsTheDevice() {
        // Pausing and resuming between the enter command and the new scan still leaves the app
        // scanning for the restarted device.
        enterUpdateMode(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.updateContent).getVisibility());
    }

    @Test
    public void aMissingImageShowsTheFailDialog() {
        // Removed before the update starts, so the app fails with code 0 once connected to
        // DFU_DEVICE.
        new File(OTAUpdate.getInstance(RuntimeEnvironment.getApplication()).getSaveLocation()).delete();
        enterUpdateMode(false);
        assertEquals("Error Code: 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the last bytes sent switched the notifications on: no start frame followed
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(dfu).getLatestWrittenBytes());
    }

    @Test
    public void withNoConnectedDeviceTheDisconnectedDialogShows() {
        // Neither a connect call nor extras, so the screen finds no device.
        Robolectric.buildActivity(DefaultOTAActivity.class).setup();
        assertEquals("The device is disconnected.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
