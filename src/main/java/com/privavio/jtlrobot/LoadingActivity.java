/*
 * Splash screen: it runs a frame animation, plays a start sound when the music volume is not zero,
 * and hides the system bars. After 4000 ms it opens `MainActivity` and finishes itself, so going
 * back does not return to it.
 */
package com.privavio.jtlrobot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class LoadingActivity extends AppCompatActivity {

    ImageView imageView;
    Handler mhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        imageView = (ImageView) findViewById(R.id.loading_bg);
        // The cast requires `R.drawable.loadingbg` to be a frame animation; any other drawable
        // type throws `ClassCastException` here.
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loadingbg);
        imageView.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
        mhandler = new Handler();
        // Posted on a handler created on the main thread, so it runs there once, 4000 ms later.
        mhandler.postDelayed(new Runnable() {
            public void run() {
                LoadingActivity.this.startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                // Finishing removes the splash from the back stack once the main screen is opened.
                LoadingActivity.this.finish();
            }
        },4000 );
        Playvoice(R.raw.icon1);
        hideBottomUIMenu();
    }

    MediaPlayer mMediaPlayer;
    /**
     * The player is kept in `mMediaPlayer`. Its completion listener stops and releases whichever
     * player the field holds at that moment.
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
                    if(mMediaPlayer != null)
                    {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                    }
                }
            });
            mMediaPlayer.start();

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Hides the status and navigation bars in sticky immersive mode, letting the layout extend
     * under them.
     */
    protected void hideBottomUIMenu() {
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |//
                View.SYSTEM_UI_FLAG_FULLSCREEN |//
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |//
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
