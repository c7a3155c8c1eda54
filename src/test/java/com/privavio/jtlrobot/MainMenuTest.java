/*
 * Walks the main menu: the privacy notice on first start, the buttons that open each screen, the
 * request to switch Bluetooth on, and the location and permission paths. Robolectric shadows set
 * the adapter, the location providers and the permission answers, and the started intents and
 * permission requests are read back. nextScreen consumes one started intent per call, so the order
 * of clicks and reads must match.
 */
package com.privavio.jtlrobot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        RobotHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Takes the oldest started intent that has not been read yet, so each click needs exactly one
     * matching read.
     */
    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheNoticeAndTheButtonsOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View notice = main.findViewById(R.id.rl);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Under the default English locale, the notice loads the English privacy page.
        assertEquals("file:///android_asset/privacyPolicy_en.html",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        // closed before OK: the next start shows the notice again
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rl).getVisibility());
        // OK hides the notice, and the acceptance is kept, so the notice stays hidden on the
        // rebuilt screen checked at the end.
        click(main, R.id.btnOk);
        assertEquals(View.GONE, notice.getVisibility());

        click(main, R.id.startbtn);
        assertEquals(ChoiceActivity.class.getName(), nextScreen());
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        click(choice, R.id.normal_btn);
        assertEquals(NormolContorlActivity.class.getName(), nextScreen());
        click(choice, R.id.gravity_btn);
        assertEquals(GirtryActivity.class.getName(), nextScreen());
        click(choice, R.id.custom_btn);
        assertEquals(CustomControlActivity.class.getName(), nextScreen());
        click(main, R.id.connect);
        assertEquals(DeviceActivity.class.getName(), nextScreen());
        click(main, R.id.help);
        assertEquals(HelpActivity.class.getName(), nextScreen());
        click(main, R.id.settings_btn);
        assertEquals(SettingsActivity.class.getName(), nextScreen());
        // Opening settings also finishes the main menu.
        assertTrue(main.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl).getVisibility());
    }

    @Test
    public void connectAsksToSwitchBluetoothOnThenOpensTheDeviceList() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screen = shadowOf(main);
        // Drains any request made during setup, so the next read is the one from the connect
        // click.
        screen.getNextStartedActivityForResult();
        click(main, R.id.connect);
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The enable-Bluetooth request uses request code 102.
        assertEquals(102, request.requestCode);
        shadowOf(app).clearNextStartedActivities();
        // A cancelled answer must not open the device list, but an OK answer must.
        screen.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(DeviceActivity.class.getName(), nextScreen());
    }

    @Test
    public void locationOffAndRefusedPermissions() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both location providers are off, so the main menu shows a tip dialog as soon as it
        // starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screen = shadowOf(main);

        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must open the location settings, with a request for a result.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RobotHost.idle(0);
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // The result from settings leads to a Bluetooth permission request with code 291.
        screen.receiveResult(settings.intent, Activity.RESULT_OK, null);
        String[] ble = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN};
        assertEquals(291, screen.getLastRequestedPermission().requestCode);
        assertArrayEquals(ble, screen.getLastRequestedPermission().requestedPermissions);
        // the system answers: refused
        screen.internalCallDispatchActivityResult("@android:requestPermissions:", 291, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ble)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0, PackageManager.PERMISSION_DENIED}));
        // After the refusal, no new request follows, so the last request is still the same one.
        assertArrayEquals(ble, screen.getLastRequestedPermission().requestedPermissions);

        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.connect);
        // Connect must start only the permission request and not the device list. The request
        // covers Bluetooth scan and connect.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                screen.getLastRequestedPermission().requestedPermissions);

        // A denied location answer for request code 1 must bring up a MaterialDialog whose content
        // is the title string.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof MaterialDialog);
        assertEquals(main.getString(R.string.title), ((MaterialDialog) refused).getContentView().getText().toString());
    }
}
