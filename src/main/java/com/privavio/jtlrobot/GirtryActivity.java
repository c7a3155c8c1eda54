/*
 * Sends control frames to a connected device from one screen. Swipes on two touch areas pick arm
 * moves, tilt from the orientation sensor picks a direction, and buttons set walk mode, sway and
 * stop. Every input writes into one shared nine-byte frame, arr, and sendcommand adds the header,
 * checksum and trailer before passing it to CommondManger. A Timer started in onResume and
 * cancelled in onPause resends the frame every senddelay milliseconds, but a frame goes out only
 * while mistoutch (a touch action is running) or misneddsend (the device is tilted) is set.
 */
package com.privavio.jtlrobot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privavio.jtlrobot.ble.BaseActivity;
import com.privavio.jtlrobot.ble.BleSettings.CommondManger;
import com.privavio.jtlrobot.customviews.RockerBtn;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GirtryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GirtryActivity";
    ImageView imageViewleft, imageViewright, imageViewfoot, imageViewfangxiang, imageViewbody;
    Button mback, mControlbtn, msoftBtn, mMessage;
    RelativeLayout mrelayout1;
    RelativeLayout rl1, rl2, rl3;
    RelativeLayout rlBack;
    ImageButton mYaobtn, mFootbtn, mPasuebtn;
    LinearLayout mainlayout;
    RockerBtn btn;
    /**
     * Walk-button state; it starts true while arr[2] is still 0, so the first click turns it false
     * and writes 1.
     */
    boolean mwlakbtn = true;
    boolean mlegbtn = false;
    boolean mpasuebtn = false;
    /**
     * Gate raised by touch handlers and cleared a few hundred milliseconds later; while it or
     * misneddsend is true, sendcommand actually transmits.
     */
    boolean mistoutch = false;
    private SensorManager mSensorManager;
    Sensor mOrientation;
    private static final int FLING_MIN_DISTANCE = 80;
    private static final int FLING_MIN_VELOCITY = 150;
    MySensorEventListener mySensorEventListener;
    public Timer mSendTimer;
    /**
     * Period of the resend timer in milliseconds; the pause-off delay in onClick is five of these
     * (500 ms).
     */
    public int senddelay = 100;
    /**
     * Command frame: [0..1] header, [2] walk mode, [3] never written here so it stays 0, [4] tilt
     * direction, [5] arm move, [6] sway/stop, [7] checksum, [8] trailer.
     */
    byte[] arr = new byte[9];
    /**
     * True whenever pitch or roll is beyond ±30 degrees, so the timer keeps streaming the
     * direction byte while the device is tilted.
     */
    boolean misneddsend = false;
    RelativeLayout mrelayout2;
    PowerManager pManager;
    PowerManager.WakeLock mWakeLock;


    /**
     * Returns the direction from the start point to the end point in whole degrees, clockwise from
     * straight up in screen coordinates (y grows downward): up 0, right 90, down 180, left 270; an
     * exactly horizontal move or no move at all falls through every branch and returns 0.
     */
    public static int getRotationBetweenLines(float centerX, float centerY, float xInView, float yInView) {
        double rotation = 0;
        // Both y terms cancel, so k1 is 0 and the angle below reduces to atan(|k2|), the slope's
        // angle from the horizontal, between 0 and 90.
        double k1 = (double) (centerY - centerY) / (centerX * 2 - centerX);
        double k2 = (double) (yInView - centerY) / (xInView - centerX);
        double tmpDegree = Math.atan((Math.abs(k1 - k2)) / (1 + k1 * k2)) / Math.PI * 180;
        // Example: start (100,100), end (150,50) gives k2 = -1, tmpDegree 45, and this up-right
        // branch returns 90 - 45 = 45.
        if ((xInView > centerX) && (yInView < centerY)) {  //第一象限
            rotation = 90 - tmpDegree;
        } else if ((xInView > centerX) && (yInView > centerY)) { //第二象限
            rotation = 90 + tmpDegree;
        } else if ((xInView < centerX) && (yInView > centerY)) { //第三象限
            rotation = 270 - tmpDegree;
        } else if ((xInView < centerX) && (yInView < centerY)) { //第四象限
            rotation = 270 + tmpDegree;
        } else if ((xInView == centerX) && (yInView < centerY)) {
            rotation = 0;
        } else if ((xInView == centerX) && (yInView > centerY)) {
            rotation = 180;
        }
        return (int) rotation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language, or the current one if none is stored, is applied before
        // super.onCreate and setContentView so that the layout inflates with that locale's
        // resources.
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        String language = preferences.getString("uservalue", getResources().getConfiguration().locale.getLanguage());
        changeAppLanguage(language);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girtry);
        mback = (Button) findViewById(R.id.back_btn);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);

        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);

        mControlbtn = (Button) findViewById(R.id.topbtn1);
        msoftBtn = (Button) findViewById(R.id.topbtn2);
        mMessage = (Button) findViewById(R.id.topbtn3);

        mYaobtn = (ImageButton) findViewById(R.id.legbtn);
        mFootbtn = (ImageButton) findViewById(R.id.walk_btn);
        mPasuebtn = (ImageButton) findViewById(R.id.pasue);

        btn = (RockerBtn) findViewById(R.id.rockbtn);

        imageViewleft = (ImageView) findViewById(R.id.lefthand);
        imageViewright = (ImageView) findViewById(R.id.rigthand);
        imageViewfoot = (ImageView) findViewById(R.id.foot);
        imageViewfangxiang = (ImageView) findViewById(R.id.fangxiang);
        imageViewbody = (ImageView) findViewById(R.id.body);

        mrelayout1 = (RelativeLayout) findViewById(R.id.touchid1);
        mrelayout2 = (RelativeLayout) findViewById(R.id.touchid2);

        mback.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        mControlbtn.setOnClickListener(this);
        msoftBtn.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mFootbtn.setOnClickListener(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports azimuth, pitch and roll in degrees, which MySensorEventListener
        // compares against ±30.
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mySensorEventListener = new MySensorEventListener();

        // Press-and-hold sway: down sets arr[6] to 1 and sends at once and again at 100 ms;
        // release clears it after 200 ms and drops the touch gate after 300 ms.
        mYaobtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mistoutch = true;
                    Playvoice(R.raw.edittouch2);
                    arr[6] = 1;//摇摆开

                    imageViewbody.setImageResource(R.mipmap.yaobai);

                    sendcommand();

                    // The periodic timer also repeats the frame every senddelay while mistoutch is
                    // true, so these direct sends only make the first frames go out without
                    // waiting for a tick.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendcommand();
                        }
                    }, 100);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // The zeroed sway byte is sent first, while mistoutch is still true, so the
                    // device receives the release frame.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arr[6] = 0;
                            sendcommand();
                        }
                    }, 200);
                    // mistoutch is cleared before this send, so this frame goes out only if the
                    // device is still tilted (misneddsend).
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mistoutch = false;
                            sendcommand();
                        }
                    }, 300);
                    imageViewbody.setImageResource(R.mipmap.body);

                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // and pressed state still run.
                return false;
            }
        });

        // Press-and-hold stop: same timing as the sway button, but arr[6] is 2 and releasing also
        // resets every body image.
        mPasuebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Playvoice(R.raw.edittouch2);
                    arr[6] = 2;//停止动作
                    mistoutch = true;
                    sendcommand();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendcommand();
                        }
                    }, 100);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setdefautImage();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arr[6] = 0;
                            sendcommand();
                        }
                    }, 200);
                    // Here the send comes before mistoutch is cleared, so unlike the sway release
                    // this frame always goes out.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendcommand();
                            mistoutch = false;
                        }
                    }, 300);
                }
                return false;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Each touch area forwards raw events to its own GestureDetector; because the listener
        // returns false, the view's long-clickable flag is what consumes the down event, so the
        // rest of the gesture keeps arriving and a fling can be detected.
        mrelayout1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mygesture.onTouchEvent(event);
                return false;
            }
        });
        mrelayout1.setLongClickable(true);

        mrelayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mygesture2.onTouchEvent(event);
                return false;
            }
        });
        mrelayout2.setLongClickable(true);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before dispatch, so every handled view clicks, including the back
        // controls that then finish the activity.
        Playvoice(R.raw.edittouch2);
        switch (v.getId()) {
            case R.id.rlBack:
                finish();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.topbtn1:
                startActivity(new Intent(GirtryActivity.this, NormolContorlActivity.class));
                break;
            case R.id.topbtn2:
                startActivity(new Intent(GirtryActivity.this, CustomControlActivity.class));
                break;
            case R.id.topbtn3:
                startActivity(new Intent(GirtryActivity.this, OtherActivity.class));
                break;
            case R.id.rl1:
                startActivity(new Intent(GirtryActivity.this, NormolContorlActivity.class));
                break;
            case R.id.rl2:
                startActivity(new Intent(GirtryActivity.this, CustomControlActivity.class));
                break;
            case R.id.rl3:
                startActivity(new Intent(GirtryActivity.this, OtherActivity.class));
                break;
            case R.id.walk_btn:
                // Toggles walk mode: selected writes 2 to arr[2], unselected writes 1, and each
                // change is pushed out as a touch burst so it is sent even when the device is
                // level.
                mwlakbtn = !mwlakbtn;
                if (mwlakbtn) {//表示选中
                    arr[2] = 2;
                    mFootbtn.setBackgroundResource(R.mipmap.leg_walk_select);
                    imageViewfoot.setImageResource(R.mipmap.huaxingicon);
                    sendtouchcommand();
                } else {
                    arr[2] = 1;
                    mFootbtn.setBackgroundResource(R.mipmap.leg_walk_btn);
                    imageViewfoot.setImageResource(R.mipmap.tabuicon);
                    sendtouchcommand();

                }
                break;
            case R.id.legbtn:
                mlegbtn = !mlegbtn;
                if (mlegbtn) {
                    arr[6] = 1;
                    mYaobtn.setBackgroundResource(R.mipmap.legbtn13);
                } else {
                    arr[6] = 2;
                    mYaobtn.setBackgroundResource(R.mipmap.legbtn14);
                }
                break;
            case R.id.pasue:
                mpasuebtn = !mpasuebtn;//默认这个false,停止
                if (mpasuebtn) {
                    arr[6] = 2;//停止摇摆
                    mistoutch = true;
                } else {
                    arr[6] = 0;//开启
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mistoutch = false;
                        }
                    }, senddelay * 5);

                }
                break;
            default:
                break;

        }

    }

    /**
     * Starting the timer here and cancelling it in onPause keeps frames from being sent while the
     * screen is not in front; the sensor listener is tied to the same pair of callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        timersendTask();
        // SENSOR_DELAY_GAME gives fairly frequent orientation updates, so the direction byte
        // follows tilt closely.
        mSensorManager.registerListener(mySensorEventListener, mOrientation, SensorManager
                .SENSOR_DELAY_GAME);
        hideBottomUIMenu();

    }

    @Override
    protected void onPause() {
        super.onPause();
        clancsendtimerTask();
        mSensorManager.unregisterListener(mySensorEventListener);
    }

    /**
     * Swipes on the first touch area choose a left-arm move: the fling direction from
     * getRotationBetweenLines is split into six 60-degree sectors, each writing one code to arr[5]
     * and updating the left-hand image.
     */
    GestureDetector mygesture = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only the start and end points are used; velocity is ignored, so any fling the
            // detector accepts counts regardless of its speed.
            int rotation = getRotationBetweenLines(e1.getX(), e1.getY(), e2.getX(), e2.getY());
            // The first sector wraps around 0 with strict bounds, so results of exactly 0 or 330
            // match no branch, arr[5] keeps its previous value and nothing is sent.
            if ((rotation > 330 && rotation < 360) || (rotation > 0 && rotation < 30)) {
                arr[5] = 1;//左手向左摆动
                sendtouchcommand();
                imageViewleft.setImageResource(R.mipmap.leftup);

            }
            if (rotation >= 30 && rotation < 90) {
                arr[5] = 9;//左手左上摆
                sendtouchcommand();
                imageViewleft.setImageResource(R.mipmap.leftqu);

            }
            if (rotation >= 90 && rotation < 150) {
                arr[5] = 10;//左手上前摆
                sendtouchcommand();
                imageViewleft.setImageResource(R.mipmap.lefthand1);

            }
            if (rotation >= 150 && rotation < 210) {
                arr[5] = 2;//左手前摆
                imageViewleft.setImageResource(R.mipmap.lefthand1);

                sendtouchcommand();

            }
            if (rotation >= 210 && rotation < 270) {
                arr[5] = 6;//左手后摆
                imageViewleft.setImageResource(R.mipmap.lefthand1);

                sendtouchcommand();

            }
            if (rotation >= 270 && rotation < 330) {
                arr[5] = 5;//左手后下摆动
                imageViewleft.setImageResource(R.mipmap.lefthand);
                sendtouchcommand();
            }
            // Logs arr[5] rather than the angle, so after an unmatched fling it shows the previous
            // code, normally 0 once a burst has finished.
            Log.d(TAG, "当前滑动度数" + arr[5]);


            return false;

        }

    });


    /**
     * Same six sectors as the first detector, but for the second touch area: it writes right-arm
     * codes to arr[5] and updates the right-hand image.
     */
    GestureDetector mygesture2 = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            int rotation = getRotationBetweenLines(e1.getX(), e1.getY(), e2.getX(), e2.getY());
            if ((rotation > 330 && rotation < 360) || (rotation > 0 && rotation < 30)) {
                arr[5] = 3;//右手向右前摆动
                imageViewright.setImageResource(R.mipmap.right_up);

                sendtouchcommand();

            }
            if (rotation >= 30 && rotation < 90) {
                arr[5] = 7;//右手向上右摆
                imageViewright.setImageResource(R.mipmap.rightkai);
                sendtouchcommand();

            }
            if (rotation >= 90 && rotation < 150) {
                arr[5] = 8;//右手向上后摆
                imageViewright.setImageResource(R.mipmap.rightxia);

                sendtouchcommand();

            }
            if (rotation >= 150 && rotation < 210) {
                arr[5] = 4;//右手向后摆动
                imageViewright.setImageResource(R.mipmap.rightxia);

                sendtouchcommand();

            }
            if (rotation >= 210 && rotation < 270) {
                arr[5] = 12;//右手向下后摆
                imageViewright.setImageResource(R.mipmap.rightxia);

                sendtouchcommand();

            }
            if (rotation >= 270 && rotation < 330) {
                arr[5] = 11;//右手向下前摆
                imageViewright.setImageResource(R.mipmap.rightqu);

                sendtouchcommand();
            }
            Log.d(TAG, "当前滑动度数" + arr[5]);

            return false;

        }

    });


    /**
     * Cancels any running timer first so at most one resend loop exists; a new Timer is created
     * every time because a cancelled Timer cannot be scheduled again.
     */
    public void timersendTask() {
        clancsendtimerTask();
        mSendTimer = new Timer();
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer fires on its own background thread, so the send is posted to mHandler
                // and arr is then read on that handler's thread, the same as the touch callbacks'
                // delayed sends.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendcommand();
                    }
                });

            }
        }, 0, senddelay);
    }

    /**
     * Safe to call before any timer exists; the cancelled timer is left in the field and replaced
     * by the next timersendTask.
     */
    public void clancsendtimerTask() {
        if (mSendTimer != null) {
            mSendTimer.cancel();
        }
    }

    /**
     * Requests full-screen immersive-sticky mode with hidden status and navigation bars; it is
     * called from onResume, so the bars are hidden again whenever the screen returns.
     */
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

    }


    /**
     * Maps tilt to the direction byte arr[4] and keeps the direction and foot images in step with
     * it.
     */
    class MySensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For the orientation sensor, values[1] is pitch and values[2] is roll in degrees;
            // azimuth (x) is read but not used.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Each branch updates arr[4] and the images only when the code actually changes, but
            // it sets misneddsend on every event outside the band.
            if (y > 30) {//向左旋转
                misneddsend = true;
                if (arr[4] != 1) {
                    arr[4] = 1;
                    Log.d(TAG, "动作左转");
                    imageViewfangxiang.setImageResource(R.mipmap.leftzhuanicon);
                    if (!mwlakbtn) {
                        imageViewfoot.setImageResource(R.mipmap.tabuicon);

                    } else {
                        imageViewfoot.setImageResource(R.mipmap.huaxingicon);

                    }
                }
            } else if (y < -30) {//向右旋转
                misneddsend = true;
                if (arr[4] != 2) {
                    arr[4] = 2;
                    imageViewfangxiang.setImageResource(R.mipmap.rightzhuan);

                    if (!mwlakbtn) {
                        imageViewfoot.setImageResource(R.mipmap.tabuicon);

                    } else {
                        imageViewfoot.setImageResource(R.mipmap.huaxingicon);

                    }
                }
            }

            // Roll is tested after pitch, so when both are beyond 30 degrees the roll code (3 or
            // 4) is what remains in arr[4] for that event.
            if (z > 30) {//向前旋转
                misneddsend = true;
                if (arr[4] != 4) {
                    arr[4] = 4;
                    imageViewfangxiang.setImageResource(R.mipmap.houtiicon);

                    if (!mwlakbtn) {
                        imageViewfoot.setImageResource(R.mipmap.tabuicon);

                    } else {
                        imageViewfoot.setImageResource(R.mipmap.huaxingicon);

                    }
                }
            } else if (z < -30) {//向后旋转
                misneddsend = true;
                if (arr[4] != 3) {
                    arr[4] = 3;
                    imageViewfangxiang.setImageResource(R.mipmap.goicon);

                    if (!mwlakbtn) {
                        imageViewfoot.setImageResource(R.mipmap.tabuicon);

                    } else {
                        imageViewfoot.setImageResource(R.mipmap.huaxingicon);

                    }
                }
            }

            // Only when both pitch and roll are within ±30 does the direction clear to 0 and
            // streaming stop, with the foot image reset to the standing picture.
            if (y >= -30 && y <= 30 && z >= -30 && z <= 30) {
                misneddsend = false;
                if (arr[4] != 0) {
                    arr[4] = 0;
                    imageViewfangxiang.setImageBitmap(null);
                    imageViewfoot.setImageResource(R.mipmap.zhanli);

                }
            }


        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Click feedback sound; it is skipped when music volume is 0, and otherwise each call creates
     * its own player that is released when playback completes.
     */
    private void Playvoice(int ring) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            return;
        }
        final MediaPlayer mp = MediaPlayer.create(GirtryActivity.this, ring);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
            }
        });
        mp.start();
    }

    /**
     * Applies the locale returned by SettingsActivity.getLocale to this activity's resources and
     * also makes it the JVM default, so locale-dependent formatting follows the chosen language.
     */
    public void changeAppLanguage(String language) {
        Locale locale = SettingsActivity.getLocale(language);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);

        Locale.setDefault(locale);
    }

    /**
     * Sends a one-shot action held in arr: it raises the touch gate and sends now and again at 50
     * and 100 ms. At 200 ms it sends a frame with arr[5] cleared, and at 400 ms it drops the gate.
     * With the timer also firing every 100 ms, the action code repeats for about 200 ms and then
     * returns to neutral.
     */
    private void sendtouchcommand() {
        mistoutch = true;
        sendcommand();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                sendcommand();
            }
        }, 50);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                sendcommand();
            }
        }, 100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Only the arm byte is cleared; the walk-mode byte set by walk_btn stays as it is.
                arr[5] = 0;
                sendcommand();
            }
        }, 200);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The gate is cleared before this final send, so it goes out only while the device
                // is tilted.
                mistoutch = false;
                sendcommand();
            }
        }, 400);

    }

    /**
     * Does nothing while mBluetoothLEService is null; otherwise it stamps the fixed bytes and
     * checksum each time, so callers only need to set bytes 2 to 6.
     */
    private void sendcommand() {
        if (mBluetoothLEService != null) {
            arr[0] = (byte) 0xB5;
            arr[1] = 0x05;
            // Checksum is the low byte of the sum of bytes 2 to 6; for example walk 2, direction
            // 1, arm 9, sway 0 gives 12 (0x0C). The values written here keep the sum at 20 or
            // less.
            arr[7] = (byte) (arr[2] + arr[3] + arr[4] + arr[5] + arr[6]);
            arr[8] = (byte) 0xAA;
            // The frame is built even when no flag is set, so arr[7] stays current, but it is
            // handed to CommondManger only while a touch action is running or the device is
            // tilted.
            if ((misneddsend || mistoutch)) {
                if (CommondManger.getCommondManger() != null) {
                    CommondManger.getCommondManger().sendCommond(arr);
                }
            }
        }
    }

    /**
     * Resets the hand, foot and direction images to their resting pictures; only the images
     * change, and arr is left as it is.
     */
    private void setdefautImage() {
        imageViewleft.setImageResource(R.mipmap.lefthand1);//手自动复原到原始状态
        imageViewright.setImageResource(R.mipmap.rightxia);//手自动复原到原始状态
        imageViewfoot.setImageResource(R.mipmap.zhanli);//脚自动复原到原始状态
        imageViewfangxiang.setImageBitmap(null);

    }


}
