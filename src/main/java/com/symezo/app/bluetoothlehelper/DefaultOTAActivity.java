/*
 * Drives a Bluetooth LE firmware update for one connected peripheral from a screen with a progress
 * bar. After binding BluetoothLEService it writes an enter command to the peripheral's OTA
 * interface, waits for the peripheral to drop, then scans for up to five seconds for an
 * advertisement whose embedded address matches the saved one, and reconnects. On that new
 * connection an OTAClient loads the image file, is initialised once services are discovered,
 * starts the transfer once notifications are enabled, and receives the forwarded write and
 * notification events. Progress and the final status come back through the OTAClient.Callback
 * methods, which update the bar and end in a dialog that closes the screen.
 */
package com.symezo.app.bluetoothlehelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

public class DefaultOTAActivity extends Activity implements OTAClient.Callback {
    private static final String TAG = "DefaultOTAActivity";

    private Peripheral mPeripheral;
    private BluetoothLEService mBluetoothLEService;
    /**
     * Set true on every resume and false on pause or when the update finishes; it decides whether
     * a disconnect starts a rescan or counts as a failure.
     */
    private boolean mAutoOTA;
    /**
     * Address of the peripheral first chosen, later compared with the colon-separated address
     * rebuilt from scan records.
     */
    private String mAddress;
    /**
     * Becomes true only when the reconnection succeeds; the five-second scan timeout checks it
     * before showing its dialog.
     */
    private boolean mTargetConnected;
    /**
     * Bound to the main looper; its only posted work is the scan timeout, which is cleared in
     * onPause and before each new scan.
     */
    private Handler mHandler;

    /**
     * Created anew on each successful reconnection in onConnected and null before the first one.
     */
    private OTAClient mOTAClient;

    private TextView mPercentText;
    private ProgressBar mProgressBar;
    private Button mUpdateButton;
    private TextView mCurrentView, mLatestView;
    private boolean mDialogShowed;

    private ProgressBar mLoading;
    private RelativeLayout mUpdateContent;

    /**
     * Body of the success dialog, taken from the intent extra or the default string when the extra
     * is absent.
     */
    private String mSuccessMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString("default_ota_activity"));
        // Keeps the display awake so the transfer is not interrupted by the screen turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        mSuccessMessage = intent.getStringExtra("success message");
        if (mSuccessMessage == null) {
            mSuccessMessage = getString("ota_success");
        }
        // Both versions default to 0 when the extras are missing and are only displayed, never
        // compared.
        int currentVersion = intent.getIntExtra("current version", 0);
        int latestVersion = intent.getIntExtra("latest version", 0);


        setContentView(getLayout("activity_default_ota"));

        mHandler = new Handler(getMainLooper());

        mUpdateButton = findViewById(getId("update"));
        mProgressBar = findViewById(getId("progressBar"));
        mPercentText = findViewById(getId("percent"));
        mUpdateContent = findViewById(getId("updateContent"));
        mLoading = findViewById(getId("loading"));

        // These two views are found through R.id directly, while the others are resolved by name
        // through getId.
        mCurrentView = findViewById(R.id.currentVersion);
        mLatestView = findViewById(R.id.latestVersion);

        mCurrentView.setText(getString("ota_current_version") + currentVersion);
        mLatestView.setText(getString("ota_new_version") + latestVersion);

        // Starts with the loading spinner shown and the update content hidden until the target
        // reconnects.
        setViewState(false);

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Matches the 0 to 100 percentage computed in onSendAUnit.
        mProgressBar.setMax(100);
    }

    /**
     * Looks the string up by name at runtime; getIdentifier returns 0 for an unknown name and
     * getString(0) throws Resources.NotFoundException, so every key passed here must exist.
     */
    private String getString(String key) {
        int id = getResources().getIdentifier(key, "string", getPackageName());
        return getResources().getString(id);
    }

    /**
     * Returns 0 when no layout with that name exists in the package.
     */
    private int getLayout(String key) {
        return getResources().getIdentifier(key, "layout", getPackageName());
    }

    /**
     * Returns 0 when no view id with that name exists, and findViewById then yields null.
     */
    private int getId(String id) {
        return getResources().getIdentifier(id, "id", getPackageName());
    }

    /**
     * True hides the spinner and shows the version and progress content; false does the reverse.
     */
    public void setViewState(boolean isReady) {
        if (isReady) {
            mLoading.setVisibility(View.GONE);
            mUpdateContent.setVisibility(View.VISIBLE);
        } else {
            mLoading.setVisibility(View.VISIBLE);
            mUpdateContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAutoOTA = true;
        Intent intent = new Intent(this, BluetoothLEService.class);
        // Each resume rebinds, so onServiceConnected runs again and restarts the whole sequence.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mOTAClient != null) {
            // Resets a transfer that is still running rather than leaving it half done while the
            // screen is away.
            if (mOTAClient.isOtaing()) {
                mOTAClient.otaImmediatelyReset();
            }
        }
        mAutoOTA = false;
        // Cancels a pending scan timeout so its dialog cannot appear after the pause.
        mHandler.removeCallbacksAndMessages(null);
        if (mPeripheral != null) {
            mPeripheral.setCallback(null);
        }
        if (mBluetoothLEService != null) {
            mBluetoothLEService.stopScan(mLeScanCallback);
        }
        // Pairs with the bindService call in onResume.
        unbindService(mServiceConnection);
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) service).getService();
            // With more than one connected peripheral, the first one reporting a pending update is
            // stored and the dialog ends the screen; if none reports one, control falls through
            // and the first peripheral is used.
            if (mBluetoothLEService.getConnectedPeripherals().size() > 1) {
                for (int i = 0; i < mBluetoothLEService.getConnectedPeripherals().size(); i++) {
                    Peripheral peripheral = mBluetoothLEService.getConnectedPeripherals().get(i);
                    if (peripheral.isHasOTAUpdate()) {
                        mPeripheral = peripheral;
                        showOnlyOneDeviceDialog();
                        return;
                    }
                }
            }
            // With exactly one peripheral (or the fall-through case), its address is saved for the
            // later scan match and the enter command is sent on the main thread.
            if (mBluetoothLEService.getConnectedPeripherals().size() > 0) {
                mPeripheral = mBluetoothLEService.getConnectedPeripherals().get(0);
                mPeripheral.setCallback(mPeripheralCallback);
                mAddress = mPeripheral.getAddress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDFU();
                    }
                });
            } else {
                showFailDialog(getString("ota_disconnected"));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLEService = null;
        }
    };

    PeripheralCallback mPeripheralCallback = new PeripheralCallback() {
        @Override
        public void onConnected(Peripheral peripheral) {
            super.onConnected(peripheral);
            Log.d(TAG, "connect to target device");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Setting this before anything else stops the pending scan timeout from
                    // showing its failure dialog.
                    mTargetConnected = true;
                    setViewState(true);
                    // A fresh client is tied to the reconnected peripheral and given the image
                    // saved at the OTAUpdate singleton's save location.
                    mOTAClient = new OTAClient(mPeripheral);
                    mOTAClient.setCallback(DefaultOTAActivity.this);
                    mOTAClient.otaLoadFMImageFromFile(new File(OTAUpdate.getInstance(DefaultOTAActivity.this)
                            .getSaveLocation()));
                }
            });
        }

        @Override
        public void onDisconnected(Peripheral peripheral) {
            super.onDisconnected(peripheral);
            // While automatic mode is on, a drop is treated as the expected step after startDFU
            // and triggers a scan for the device to come back; otherwise a failure dialog is shown
            // only if a transfer is still running.
            if (mAutoOTA) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTargetConnected = false;
                        setViewState(false);
                        scanDFUDevice();
                    }
                });
            } else {
                if (mOTAClient != null) {
                    if (mOTAClient.isOtaing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFailDialog(getString("ota_disconnected"));
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onConnecting(Peripheral peripheral) {
            super.onConnecting(peripheral);
        }

        @Override
        public void onServicesDiscovered(Peripheral peripheral, int status) {
            super.onServicesDiscovered(peripheral, status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Initialisation is deferred until services are discovered on the reconnected
                    // peripheral.
                    mOTAClient.otaInit();
                }
            });
        }

        @Override
        public void onCharacteristicRead(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(peripheral, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(peripheral, characteristic, status);
            Log.d(TAG, "onCharacteristicWrite");
            if (mOTAClient != null) {
                // Write completions are forwarded only while a transfer is running.
                if (mOTAClient.isOtaing()) {
                    mOTAClient.onCharacteristicWrite(peripheral, characteristic, status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(Peripheral peripheral, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(peripheral, characteristic);
            byte[] response = characteristic.getValue();
            Log.d(TAG, "onCharacteristicChanged: " + Arrays.toString(response));
            // Every notification is passed to the client as a control point response.
            mOTAClient.otaProcessControlPointResponse(response);

        }

        @Override
        public void onDescriptorWrite(Peripheral peripheral, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(peripheral, descriptor, status);
            // Only a successful write to the client characteristic configuration descriptor, that
            // is notifications being enabled, starts the transfer.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor.getUuid().equals(BluetoothDescriptorUUID.CLIENT_CHARACTERISTIC_CONFIG)) {
                    Log.d(TAG, "set notify success!");
                    mOTAClient.otaStartDFU();
                }
            }
        }
    };

    public void startDFU() {
        // A single byte of 1 written to the enter characteristic asks the peripheral to switch to
        // update mode, after which it is expected to disconnect.
        byte[] value = {1};
        mPeripheral.write(OTAClient.SERVICE_OTA_INTERFACE, OTAClient.CHAR_OTA_ENTER, value, false);
    }

    public void scanDFUDevice() {
        Log.d(TAG, "scan dfu devices");
        // Clearing earlier callbacks first leaves only one timeout pending even if this runs more
        // than once.
        mHandler.removeCallbacksAndMessages(null);
        mBluetoothLEService.startScan(mLeScanCallback);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 5000 ms without a reconnection the scan stops and the timeout dialog ends
                // the screen.
                if (!mTargetConnected) {
                    mBluetoothLEService.stopScan(mLeScanCallback);
                    showTimeoutDialog();
                }
            }
        }, 5000);
    }

    public void showTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString("ota_fail"));
        builder.setMessage(getString("ota_scan_fail"));
        builder.setPositiveButton(getString("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Records shorter than 30 bytes are ignored; bytes 25 to 30 hold the address that is
            // compared.
            if (scanRecord.length >= 30) {
                // compare address
                byte[] temp = new byte[6];
                System.arraycopy(scanRecord, 25, temp, 0, 6);
                String address = Bytes2HexString(temp);

                char[] before = address.toCharArray();
                char[] after = new char[before.length + 5];
                // Writes a colon at every index where (i + 1) is a multiple of 3 and copies hex
                // characters elsewhere, so twelve characters become seventeen: 112233445566
                // becomes 11:22:33:44:55:66, with the bytes kept in record order.
                for (int i = 0, j = i; i < after.length; i++) {
                    if ((i + 1) % 3 == 0) {
                        after[i] = ':';
                    } else {
                        after[i] = before[j];
                        j++;
                    }
                }
                Log.d(TAG, "address: " + String.valueOf(after));

                // The match is against mAddress, but the connection below uses the address the
                // scanner reports for the device.
                if (String.valueOf(after).equals(mAddress)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The new peripheral replaces the old one and gets the same callback
                            // before scanning stops.
                            mPeripheral = mBluetoothLEService.connect(device.getAddress());
                            mPeripheral.setCallback(mPeripheralCallback);
                            mBluetoothLEService.stopScan(mLeScanCallback);
                        }
                    });
                }
            }
        }
    };

    public static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF avoids sign extension: byte 0xAB would otherwise give ffffffab;
            // masked it gives ab, and a single digit such as 5 is padded to 05, so each byte
            // yields exactly two uppercase characters.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    public void showOnlyOneDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString("ota_only_one_title"));
        // The format string receives the selected peripheral's name.
        builder.setMessage(String.format(getString("ota_only_one"), mPeripheral.getName()));
        builder.setPositiveButton(getString("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    public void showFailDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString("ota_fail"));
        // With a null message the dialog shows only its title.
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(getString("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    public void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mSuccessMessage);
        builder.setTitle(getString("ota_success"));
        builder.setPositiveButton(getString("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onOTAFinishedWithStatus(final int error) {
        // Clearing the flag first means a disconnect after the update no longer triggers a rescan.
        mAutoOTA = false;
        if (error == OTAClient.ERROR_STATE_SUCCESS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSuccessDialog();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any status other than success is shown as its raw number.
                    showFailDialog(String.format("Error Code: %d", error));
                }
            });
        }
    }

    @Override
    public void onReadFWVersion(short version) {

    }

    @Override
    public void onSendAUnit(final int now, final int total) {
        // Computed in float, so 50 of 200 gives 25; when total is 0 the division gives NaN or
        // infinity, which the cast turns into 0 or Integer.MAX_VALUE.
        final int percent = (int) (((now * 1.0f)/(total * 1.0f)) * 100);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(percent);
                mPercentText.setText(percent + "%");
            }
        });
    }

    @Override
    public void onGetFileVersion(short fileVersion, int fileLength) {

    }
}
