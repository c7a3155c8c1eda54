/*
 * Shows a twelve-page help carousel in which two full-width images take turns sliding across the
 * screen. The left and right buttons, and horizontal flings on either image, step a wrapping page
 * index `count`; `animationChange` then slides the two images and `ChangePictrue` loads that
 * page's texts and picture. Before the layout is inflated, the language saved in the "user"
 * preferences is applied, falling back to the system language. On the first window focus, the
 * second image is parked one width to the left and touch listeners are attached, which feed the
 * gesture detector whose `onFling` picks the direction.
 */
package com.privavio.jtlrobot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class HelpActivity extends AppCompatActivity  implements GestureDetector.OnGestureListener ,
        View.OnTouchListener {

    Button mback;

    public static   ImageView iv_bg_big, iv_bg_big2;
    boolean isfirst = true;
    private static final int FLING_MIN_DISTANCE = 80; //移动最小距离
    private static final int FLING_MIN_VELOCITY = 150; //移动最小速度
    private int nowtype = 1;
    TextView mtitletex1,mtitletex2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before `super.onCreate` and `setContentView`, so strings inflated from the
        // layout already resolve in the chosen locale.
        SharedPreferences userPrefs = getSharedPreferences("user", MODE_PRIVATE);
        Configuration config = getResources().getConfiguration();// 获取系统配置信息
        // When no "uservalue" has been stored, the current system language code is used instead.
        String language = userPrefs.getString("uservalue",config.locale.getLanguage()); // 获取语言代码
        changeAppLanguage(language);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mback = (Button) findViewById(R.id.back_btn);
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Playvoice(R.raw.edittouch2);

            }
        });
        iv_bg_big = (ImageView)findViewById(R.id.layoutbg);
        iv_bg_big2 = (ImageView)findViewById(R.id.layoutbg2);
        mtitletex1 = (TextView)findViewById(R.id.helptext1);
        mtitletex2 = (TextView)findViewById(R.id.helptext2);

        ImageButton leftbtn,rightbtn;
        leftbtn = (ImageButton)findViewById(R.id.left_btn);
        rightbtn = (ImageButton)findViewById(R.id.right_btn);
        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playvoice(R.raw.edittouch2);
                // Stepping back from the first page wraps to the last: count 0 becomes -1, which
                // is reset to 11, the highest case handled by `ChangePictrue`.
                count--;
                if(count<0){
                    count = 11;
                }
                // A direction of true slides both images to the right, so the earlier page enters
                // from the left.
                animationChange(true);

            }
        });
        rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playvoice(R.raw.edittouch2);
                // Stepping forward from 11 wraps to 0, mirroring the left button; false slides the
                // images to the left.
                count++;
                if(count>11){
                    count = 0;
                }
                animationChange(false);
            }
        });
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, with layout flags that let
     * the content draw under where the bars were. It is called from `onResume`, so the mode is
     * applied again each time the screen comes back.
     */
    protected void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |//
                View.SYSTEM_UI_FLAG_FULLSCREEN |//
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |//
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
    }
    /**
     * Plays a one-shot sound only when the music stream volume is above zero. Each call creates
     * its own player, which stops and releases itself on completion, so no field holds it.
     */
    private void Playvoice(int id){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(streamVolume == 0)
        {
            //静音
        }
        else {
            MediaPlayer player = MediaPlayer.create(this,id);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if(mediaPlayer != null)
                    {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }
            });
            player.start();

        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false lets the view's own touch handling run as well. Because the images are
        // made long-clickable, that handling claims the gesture, so the later move and up events
        // still arrive for fling detection.
        mygesture.onTouchEvent(event);
        return false;
    }
    /**
     * Built with this activity as its listener, so detected gestures call the `OnGestureListener`
     * methods below. Of these, only `onFling` does anything.
     */
    GestureDetector mygesture = new GestureDetector(this);
    /**
     * Index of the page shown, kept in 0..11. It is shared by both buttons and `onFling`, and read
     * by `ChangePictrue`.
     */
    int count = 0;



    /**
     * Consuming nothing here keeps the views' own touch handling in charge; the detector still
     * tracks the gesture for `onFling`.
     */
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
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A leftward swipe, where the start x exceeds the end x by more than 80 px at over 150
        // px/s horizontally, goes to the next page. For example, 500 to 350 at 900 px/s gives a
        // distance of 150, so it counts. The two distance tests have opposite signs, so at most
        // one branch runs per fling.
        if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
            count++;
            if(count>11){
                count = 0;
            }
            animationChange(false);
        }
        if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
            count--;
            if(count<0){
                count = 11;
            }
            animationChange(true);


        }
        return false;
    }

    /**
     * Moves the image now on screen from x 0 off by its measured width while placing the other
     * image one width beyond the opposite edge and sliding it to 0, both over 500 ms. Then
     * `nowtype` is flipped so the next call moves the other pair. For example, with width 1080,
     * false and `nowtype` 1, `iv_bg_big` goes from 0 to -1080 while `iv_bg_big2` goes from 1080 to
     * 0.
     */
    private void animationChange(boolean direction) {
        // The incoming image is made visible before its slide starts.
        iv_bg_big2.setVisibility(View.VISIBLE);
        if(nowtype == 1){
            if(direction){
                iv_bg_big.setX(0);


                iv_bg_big.animate().translationX(iv_bg_big.getMeasuredWidth()).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();

                iv_bg_big2.setX(0-iv_bg_big2.getMeasuredWidth());
                iv_bg_big2.animate().translationX(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
            }else{
                iv_bg_big.setX(0);
                iv_bg_big.animate().translationX(0-iv_bg_big.getMeasuredWidth()).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();

                iv_bg_big2.setX(iv_bg_big2.getMeasuredWidth());
                iv_bg_big2.animate().translationX(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
            }
            nowtype = 2;
        }else if(nowtype == 2){
            if(direction){
                iv_bg_big2.setX(0);

                iv_bg_big2.animate().translationX(iv_bg_big2.getMeasuredWidth()).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();

                iv_bg_big.setX(0-iv_bg_big.getMeasuredWidth());
                iv_bg_big.animate().translationX(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
            }else{
                iv_bg_big2.setX(0);
                iv_bg_big2.animate().translationX(0-iv_bg_big2.getMeasuredWidth()).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();

                iv_bg_big.setX(iv_bg_big.getMeasuredWidth());
                iv_bg_big.animate().translationX(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
            }
            nowtype = 1;
        }
        // Runs just after both animations start and gives both images the same new picture, so the
        // outgoing image also shows the new page while it slides away.
        ChangePictrue();
    }

    /**
     * Maps `count` to two help strings and one picture set on both images. The string order is not
     * sequential: page 1 uses helptext5/6 and page 2 uses helptext3/4. Any value outside 0..11
     * falls to `default` and changes nothing.
     */
    private void ChangePictrue() {
        String  country = getResources().getConfiguration().locale.getCountry();
        boolean cn = false;
        if(country.equals("CN")){
            cn = true;
        }

        switch (count){
            case 0:
                mtitletex1.setText(R.string.helptext1);
                mtitletex2.setText(R.string.helptext2);
                iv_bg_big.setBackgroundResource(R.mipmap.help1);
                iv_bg_big2.setBackgroundResource(R.mipmap.help1);
                break;
            case 1:
                mtitletex1.setText(R.string.helptext5);
                mtitletex2.setText(R.string.helptext6);
                iv_bg_big.setBackgroundResource(R.mipmap.help2);
                iv_bg_big2.setBackgroundResource(R.mipmap.help2);
                break;
            case 2:
                mtitletex1.setText(R.string.helptext3);
                mtitletex2.setText(R.string.helptext4);
                iv_bg_big.setBackgroundResource(R.mipmap.help3);
                iv_bg_big2.setBackgroundResource(R.mipmap.help3);
                break;
            case 3:
                mtitletex1.setText(R.string.helptext7);
                mtitletex2.setText(R.string.helptext8);
                iv_bg_big.setBackgroundResource(R.mipmap.help4);
                iv_bg_big2.setBackgroundResource(R.mipmap.help4);
                break;
            case 4:
                mtitletex1.setText(R.string.helptext9);
                mtitletex2.setText(R.string.helptext10);
                iv_bg_big.setBackgroundResource(R.mipmap.help5);
                iv_bg_big2.setBackgroundResource(R.mipmap.help5);
                break;
            case 5:
                mtitletex1.setText(R.string.helptext11);
                mtitletex2.setText(R.string.helptext12);
                iv_bg_big.setBackgroundResource(R.mipmap.help6);
                iv_bg_big2.setBackgroundResource(R.mipmap.help6);
                break;
            case 6:
                mtitletex1.setText(R.string.helptext13);
                mtitletex2.setText(R.string.helptext14);
                iv_bg_big.setBackgroundResource(R.mipmap.help7);
                iv_bg_big2.setBackgroundResource(R.mipmap.help7);
                break;
            case 7:
                mtitletex1.setText(R.string.helptext15);
                mtitletex2.setText(R.string.helptext16);
                iv_bg_big.setBackgroundResource(R.mipmap.help8);
                iv_bg_big2.setBackgroundResource(R.mipmap.help8);
                break;
            case 8:
                mtitletex1.setText(R.string.helptext17);
                mtitletex2.setText(R.string.helptext18);
                iv_bg_big.setBackgroundResource(R.mipmap.help9);
                iv_bg_big2.setBackgroundResource(R.mipmap.help9);
                break;
            case 9:
                mtitletex1.setText(R.string.helptext19);
                mtitletex2.setText(R.string.helptext20);
                iv_bg_big.setBackgroundResource(R.mipmap.help10);
                iv_bg_big2.setBackgroundResource(R.mipmap.help10);
                break;
            case 10:
                mtitletex1.setText(R.string.helptext21);
                mtitletex2.setText(R.string.helptext22);
                iv_bg_big.setBackgroundResource(R.mipmap.help11);
                iv_bg_big2.setBackgroundResource(R.mipmap.help11);
                break;
            case 11:
                mtitletex1.setText(R.string.helptext23);
                mtitletex2.setText(R.string.helptext24);
                iv_bg_big.setBackgroundResource(R.mipmap.help12);
                iv_bg_big2.setBackgroundResource(R.mipmap.help12);
                break;
            default:
                break;

        }
    }

    /**
     * Measured widths are only known once the view is laid out, so the initial parking happens on
     * window focus rather than in `onCreate`.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 刚开始屏幕显示之后,立即将iv_bg_big2移动到左侧
        if(isfirst)
        {
            // Cleared after the first focus so that later focus changes, such as closing a dialog,
            // do not move `iv_bg_big2` again.
            isfirst = false;
            iv_bg_big2.setX(0-iv_bg_big2.getMeasuredWidth());
        }

        // 设置屏幕触摸监听事件
        iv_bg_big.setOnTouchListener(this);
        iv_bg_big2.setOnTouchListener(this);
        // Long-clickable views accept the down event, which keeps the rest of each swipe flowing
        // to `onTouch`.
        iv_bg_big.setLongClickable(true);
        iv_bg_big2.setLongClickable(true);

    }
    /**
     * `SettingsActivity.getLocale` turns the stored code into a `Locale`. That locale is then
     * written into the resource configuration and also made the process-wide default.
     */
    public void changeAppLanguage(String method) {

        Locale locale = SettingsActivity.getLocale(method);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
        Locale.setDefault(locale);
    }
}
