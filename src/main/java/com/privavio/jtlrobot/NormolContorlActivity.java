/*
 * Drives the robot with four direction buttons by sending nine-byte command frames through the
 * current CommondManger. Pressing a button writes its direction code into the shared frame arr and
 * starts a loop on mHandler. The loop sends the frame at once and again every 100 ms. Releasing or
 * cancelling stops the loop and sends one frame with direction 0. The top buttons switch to the
 * custom control and other screens.
 */
package com.privavio.jtlrobot;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.privavio.jtlrobot.ble.BaseActivity;
import com.privavio.jtlrobot.ble.BleSettings.CommondManger;

public class NormolContorlActivity extends BaseActivity implements View.OnClickListener {

    Button mback, msoftBtn, mMessage;
    Button mForward, mBackward, mLeft, mRight;
    /**
     * The single frame buffer shared by the touch handler and sendcommand. This class writes only
     * byte 4 besides the fixed header, checksum and tail, so bytes 2, 3, 5 and 6 stay 0 here.
     */
    byte[] arr = new byte[9];

    //按住方向按钮时每100毫秒发送一次指令
    Runnable mSendRunnable = new Runnable() {
        @Override
        public void run() {
            sendcommand();
            // Reposting itself keeps the loop alive until removeCallbacks: each run sends the
            // frame, then schedules the next one.
            mHandler.postDelayed(this, 100);
        }
    };

    View.OnTouchListener mDirectionListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.forward_btn:
                        arr[4] = 3;
                        break;
                    case R.id.backward_btn:
                        arr[4] = 4;
                        break;
                    case R.id.turnleft_btn:
                        arr[4] = 1;
                        break;
                    case R.id.turnright_btn:
                        arr[4] = 2;
                        break;
                    default:
                        break;
                }
                // Any pending repeat is removed first, so a second press never starts a second
                // loop. Calling run() directly sends the first frame without the 100 ms wait.
                mHandler.removeCallbacks(mSendRunnable);
                mSendRunnable.run();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The loop stops before the stop frame is sent, so no queued repeat can resend the
                // old direction after it.
                mHandler.removeCallbacks(mSendRunnable);
                arr[4] = 0;
                sendcommand();
            }
            // Returning false leaves the event unconsumed, so the Button still handles it itself,
            // for example to show its pressed state.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeAppLanguage(getSharedPreferences("user", MODE_PRIVATE).getString("uservalue", "auto"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normol_contorl);
        mback = (Button) findViewById(R.id.back_btn);
        msoftBtn = (Button) findViewById(R.id.topbtn2);
        mMessage = (Button) findViewById(R.id.topbtn3);
        mForward = (Button) findViewById(R.id.forward_btn);
        mBackward = (Button) findViewById(R.id.backward_btn);
        mLeft = (Button) findViewById(R.id.turnleft_btn);
        mRight = (Button) findViewById(R.id.turnright_btn);
        mback.setOnClickListener(this);
        msoftBtn.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mForward.setOnTouchListener(mDirectionListener);
        mBackward.setOnTouchListener(mDirectionListener);
        mLeft.setOnTouchListener(mDirectionListener);
        mRight.setOnTouchListener(mDirectionListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Repeats stop when the screen leaves the foreground, even if a finger is still down.
        mHandler.removeCallbacks(mSendRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.topbtn2:
                startActivity(new Intent(this, CustomControlActivity.class));
                break;
            case R.id.topbtn3:
                startActivity(new Intent(this, OtherActivity.class));
                break;
            default:
                break;
        }
    }

    //指令：头、长度、行走模式、0、方向、手臂、摇摆、校验和、尾
    private void sendcommand() {
        arr[0] = (byte) 0xB5;
        arr[1] = 0x05;
        // The checksum is the low 8 bits of the sum of bytes 2 to 6. Holding forward gives
        // 0+0+3+0+0 = 3, so the frame is B5 05 00 00 03 00 00 03 AA.
        arr[7] = (byte) (arr[2] + arr[3] + arr[4] + arr[5] + arr[6]);
        arr[8] = (byte) 0xAA;
        // With no connected robot, the frame is built but not sent.
        if (CommondManger.getCommondManger() != null) {
            CommondManger.getCommondManger().sendCommond(arr);
        }
    }
}
