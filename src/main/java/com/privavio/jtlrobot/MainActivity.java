/*
 * Home screen with buttons that open the choice, device, help and settings screens. It applies the
 * saved language and, until the user confirms once, covers everything with a privacy-policy page.
 * At startup it runs a chain: location services on, then Bluetooth permissions (Android 12 and
 * up), then location permissions, then a request to turn Bluetooth on. Permission results and the
 * return from location settings each re-enter this chain at the next step. Looping background
 * music is created in `onResume` and released in `onPause`, and a static scale is set from the
 * screen density.
 */
package com.privavio.jtlrobot;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.privavio.jtlrobot.ble.BaseActivity;
import com.privavio.jtlrobot.unit.CommonUtil;

import java.util.Locale;

public class MainActivity extends BaseActivity {

    ImageButton mSettings;
    Button mstartbtn,mconnect,mhelp;
    /**
     * Set by `getWindDisplay`: 0.8 below 300 dpi, otherwise 1.0.
     */
    public static float scale = 1;

    String userLanguage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences userPrefs = getSharedPreferences("user", MODE_PRIVATE);
        // Defaults to "auto" when nothing is stored. `initWebView` treats "auto" as following the
        // system language.
        userLanguage = userPrefs.getString("uservalue","auto"); // 获取语言代码
        Log.d("TAG", "onCreate: uservalue: "+ userLanguage );
        changeAppLanguage(userLanguage);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mSettings = (ImageButton) findViewById(R.id.settings_btn);
        mstartbtn = (Button) findViewById(R.id.startbtn);
        mconnect = (Button) findViewById(R.id.connect);
        mhelp = (Button)findViewById(R.id.help);
        mstartbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, ChoiceActivity.class));
                Playvoice(R.raw.edittouch2);
            }
        });
        mconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Proceeds only when `checkBlePermission()` returns true. If the adapter exists
                // but is off, the system enable-Bluetooth request is launched with code 102
                // instead of opening the device list.
                if(checkBlePermission()){
                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        //当手机蓝牙连接状态为断开状态时触发
                        Intent bluetooth = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        startActivityForResult(bluetooth, 102);
                    } else {
                        //蓝牙已经开启，直接打开设备列表界面
                        MainActivity.this.startActivity(new Intent(MainActivity.this, DeviceActivity.class));
                        Playvoice(R.raw.edittouch2);
                    }
                }

            }
        });
        mhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, HelpActivity.class));
                Playvoice(R.raw.edittouch2);
            }
        });
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                Playvoice(R.raw.edittouch2);
                // The home screen finishes after opening settings, so it is not left in the back
                // stack beneath it.
                MainActivity.this.finish();
            }
        });
        getWindDisplay();
        setmStartBleActivity(true);
        checkLocationServiceIsOpen();

        initWebView(userLanguage);
    }

    /**
     * Shows the privacy-policy overlay only while "isShow" in the "webView" preferences is still
     * false. Once OK stores true, later launches return at once.
     */
    private void initWebView(String userLanguage) {
        SharedPreferences webView = getSharedPreferences("webView", MODE_PRIVATE);
        boolean isShow = webView.getBoolean("isShow", false);
        if (isShow) return;
        SharedPreferences.Editor edit = webView.edit();
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch keeps the buttons under the overlay from reacting until it
                // is dismissed.
                return true;
            }
        });
        rl.setVisibility(View.VISIBLE);
        WebView webView1 = (WebView) findViewById(R.id.webView);

        String url;
        // The Chinese page is chosen when the saved language contains "zh", or is "auto" and the
        // system language contains "zh". For example, "auto" on an English system, or "en", loads
        // the English page.
        if (userLanguage.contains("zh") ||
                (userLanguage.contains("auto") &&
                        MyApplication.context.getResources().getConfiguration()
                                .locale.getLanguage().contains("zh")))
            url = "file:///android_asset/privacyPolicy.html";
        else url = "file:///android_asset/privacyPolicy_en.html";
        webView1.loadUrl(url);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `apply` writes the flag asynchronously; the overlay is hidden immediately either
                // way.
                edit.putBoolean("isShow", true);
                edit.apply();
                rl.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Asks the system to enable Bluetooth only when an adapter exists and is off; otherwise it
     * does nothing.
     */
    private void openBle(){
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            //当手机蓝牙连接状态为断开状态时触发
            Intent bluetooth = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(bluetooth, 2);
        }
    }


    /**
     * 检查定位服务是否开启
     */
    public void checkLocationServiceIsOpen(){
        // This is the entry to the permission chain. Location services must be on before any
        // permission is requested; otherwise the user is sent toward location settings.
        if(CommonUtil.isLocServiceEnable(this)){
            requestBlePermission();
        }else{
            showOpenLocationDialog();
        }
    }

    /**
     * 申请蓝牙扫描权限(Android 12)
     */
    private void requestBlePermission(){
        // On API 31 and up, all three Bluetooth permissions must be granted before the location
        // step. If any is missing, all three are requested with code 291, and
        // `onRequestPermissionsResult` continues only if none are denied. Older versions go
        // straight to location.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            final int PERMISSION_REQUEST_CODE = 291;
            //蓝牙权限未开启，去开启
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_ADMIN) !=
                    PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_CONNECT) !=
                    PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_SCAN) !=
                    PackageManager.PERMISSION_GRANTED){
                //申请权限
                ActivityCompat.requestPermissions(this,new String[]{
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                }, PERMISSION_REQUEST_CODE);
            }else{
                requestLocationPermission();
            }
        }else{
            requestLocationPermission();
        }
    }


    /**
     * 显示打开定位开关的对话框
     */
    private void showOpenLocationDialog(){
        // 292 must equal the constant checked in `onActivityResult`; that match is what resumes
        // the chain after settings.
        final int REQUEST_OPEN_LOCATION_CODE = 292;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Cancel only closes the dialog, so no permission is requested in that case.
        dialog.setTitle("Tip")
                .setMessage("Please open location services")
                .setPositiveButton("Setting" ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //前往设置界面设置定位
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(locationIntent, REQUEST_OPEN_LOCATION_CODE);

                    }
                })
                .setNegativeButton("Cancel",null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final int REQUEST_OPEN_LOCATION_CODE = 292;
        // Returning from location settings re-enters the chain whatever the result code.
        // `requestBlePermission` does not check the location service again.
        if(requestCode == REQUEST_OPEN_LOCATION_CODE){
            requestBlePermission();
        }
    }

    /**
     * 申请定位权限
     */
    private void requestLocationPermission() {
        // Both coarse and fine location must be granted before `openBle`. Otherwise both are
        // requested with code 1, handled in `onRequestPermissionsResult`.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            openBle();
        }else {
            //申请权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            },1);
        }
    }
    /**
     * 按屏幕密度设置缩放比例
     */
    public void getWindDisplay() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        // For example, 240 dpi gives 0.8, while 320 and 640 dpi both give 1.0; the last two
        // branches set the same value.
        if (density < 300) {
            scale = (float) 0.8;
        } else if (density < 500 && density >= 300) {
            scale = (float) 1.0;
        } else {
            scale = (float) 1.0;
        }
    }

    protected void hideBottomUIMenu() {
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |//
                View.SYSTEM_UI_FLAG_FULLSCREEN |//
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |//
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideBottomUIMenu();
        // A new background player is created on each resume; `onPause` releases it, so paired
        // calls keep at most one alive.
        Playbg();
    }
    MediaPlayer mMediaPlayer;
    MediaPlayer mMediaPlayer2;
    /**
     * The player is kept in `mMediaPlayer`, which the next call overwrites. On completion, the
     * listener stops and releases the finished player it is handed.
     */
    private void Playvoice(int id){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(streamVolume == 0)
        {
            //静音
        }
        else {
            mMediaPlayer = MediaPlayer.create(this,id);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if(mediaPlayer != null)
                    {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }
            });
            mMediaPlayer.start();

        }
    }
    /**
     * Loops by restarting the same player in its completion listener. It is skipped entirely when
     * the music volume is zero at resume time, in which case `mMediaPlayer2` stays null.
     */
    private void Playbg(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(streamVolume == 0)
        {
            //静音
        }
        else {
            mMediaPlayer2 = MediaPlayer.create(this,R.raw.mianbgm);
            mMediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if(mediaPlayer != null)
                    {
                        mediaPlayer.start();
                    }
                }
            });
            mMediaPlayer2.start();

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mMediaPlayer2 != null)
        {
            mMediaPlayer2.stop();
            mMediaPlayer2.release();
            // Setting the field to null keeps a later pause from touching a player that has
            // already been released.
            mMediaPlayer2 = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An interrupted request can return empty arrays; then nothing happens. Only the
                // first entry is checked, and it must be coarse location and granted to reach
                // `openBle`; otherwise a dialog with just a cancel button is shown.
                if (permissions.length > 0 && grantResults.length > 0) {
                    // 表示权限被允许
                    if(permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openBle();
                    }else{
                        ///权限被拒
                        new MaterialDialog.Builder(this)
                                .content(R.string.title)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback()
                                {
                                    @Override
                                    public void onNegative(MaterialDialog dialog)
                                    {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            } break;
            case 291: {
                // A single denial among the three Bluetooth permissions stops the chain here. If
                // all are granted, it continues to the location request.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        return;
                    }
                }
                requestLocationPermission();
            }
            default:
                break;
        }
    }
    public void changeAppLanguage(String method) {
        // An empty code leaves the current configuration and default locale unchanged.
        if (method.equals("")) return;

        Locale locale = SettingsActivity.getLocale(method);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
        Locale.setDefault(locale);
    }
}
