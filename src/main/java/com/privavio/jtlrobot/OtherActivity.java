/*
 * Information screen that shows the connected robot's name and address, or a no-robot message,
 * plus buttons to the normal and custom control screens. The text is set in onResume rather than
 * onCreate, so it reflects a connection made or lost while another screen was in front.
 */
package com.privavio.jtlrobot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privavio.jtlrobot.ble.BaseActivity;
import com.privavio.jtlrobot.ble.BleSettings.CommondManger;

public class OtherActivity extends BaseActivity implements View.OnClickListener {

    Button mback, mControlbtn, msoftBtn;
    TextView mRobotInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before the layout is inflated.
        changeAppLanguage(getSharedPreferences("user", MODE_PRIVATE).getString("uservalue", "auto"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        mback = (Button) findViewById(R.id.back_btn);
        mControlbtn = (Button) findViewById(R.id.topbtn1);
        msoftBtn = (Button) findViewById(R.id.topbtn2);
        mRobotInfo = (TextView) findViewById(R.id.robot_info);
        mback.setOnClickListener(this);
        mControlbtn.setOnClickListener(this);
        msoftBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until some CommondManger has received onConnected, and null again after that
        // manager's disconnect.
        CommondManger commondManger = CommondManger.getCommondManger();
        if (commondManger == null) {
            mRobotInfo.setText(R.string.no_robot);
        } else {
            mRobotInfo.setText(getString(R.string.robot_info, commondManger.getPeripheral().getName(),
                    commondManger.getPeripheral().getAddress()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.topbtn1:
                startActivity(new Intent(this, NormolContorlActivity.class));
                break;
            case R.id.topbtn2:
                startActivity(new Intent(this, CustomControlActivity.class));
                break;
            default:
                break;
        }
    }
}
