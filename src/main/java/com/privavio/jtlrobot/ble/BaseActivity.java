/*
 * Base of every screen here, giving each one the Bluetooth adapter, a binding to
 * BluetoothLEService, a main-thread Handler, toasts and the language switch. onCreate binds the
 * service and onDestroy unbinds it. The service reference arrives asynchronously through
 * mServiceConnection, so mBluetoothLEService is null until onServiceConnected runs and again after
 * destroy. Subclasses call changeAppLanguage before super.onCreate and setContentView, so inflated
 * text uses the chosen locale.
 */
package com.privavio.jtlrobot.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.privavio.jtlrobot.DeviceActivity;
import com.privavio.jtlrobot.SettingsActivity;
import com.symezo.app.bluetoothlehelper.BluetoothLEService;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth.
     */
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothLEService mBluetoothLEService;
    /**
     * Tied to the main looper, so posted tasks such as the direction command loop run on the UI
     * thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by subclasses through setmStartBleActivity; it decides whether a returning result opens
     * the device list.
     */
    private boolean mStartBleActivity;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLEService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bindService(new Intent(this, BluetoothLEService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
        mBluetoothLEService = null;
    }

    public void setmStartBleActivity(boolean startBleActivity) {
        mStartBleActivity = startBleActivity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //蓝牙开启后打开设备列表界面
        if (mStartBleActivity && requestCode == 102 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, DeviceActivity.class));
        }
    }

    /**
     * 检查当前系统版本所需的蓝牙权限，未授予时申请权限
     */
    public boolean checkBlePermission() {
        // Android 12 (S) and later need BLUETOOTH_SCAN and BLUETOOTH_CONNECT; earlier versions
        // need location permission for LE scanning.
        boolean s = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        String[] permissions = s
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole set is requested as soon as one permission is missing, and false is
                // returned at once. The user's answer arrives later, so the caller must check
                // again afterwards.
                ActivityCompat.requestPermissions(this, permissions, s ? 291 : 1);
                return false;
            }
        }
        return true;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void changeAppLanguage(String language) {
        Locale locale = SettingsActivity.getLocale(language);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Changes the app's resource configuration in place, then sets the JVM default locale too,
        // so locale-dependent formatting follows the same choice.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Locale.setDefault(locale);
    }
}
