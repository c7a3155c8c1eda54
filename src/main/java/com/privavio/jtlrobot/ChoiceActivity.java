/*
 * Menu screen that opens one of three control screens: normal buttons, the gravity screen or
 * custom control. The back button finishes, returning to whichever screen started this one.
 */
package com.privavio.jtlrobot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privavio.jtlrobot.ble.BaseActivity;

public class ChoiceActivity extends BaseActivity implements View.OnClickListener {

    Button mback, mnormal, mgravity, mcustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the "uservalue" language saved by SettingsActivity, "auto" by default, before
        // the layout is inflated so its strings use that locale.
        changeAppLanguage(getSharedPreferences("user", MODE_PRIVATE).getString("uservalue", "auto"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);
        mback = (Button) findViewById(R.id.back_btn);
        mnormal = (Button) findViewById(R.id.normal_btn);
        mgravity = (Button) findViewById(R.id.gravity_btn);
        mcustom = (Button) findViewById(R.id.custom_btn);
        mback.setOnClickListener(this);
        mnormal.setOnClickListener(this);
        mgravity.setOnClickListener(this);
        mcustom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.normal_btn:
                startActivity(new Intent(this, NormolContorlActivity.class));
                break;
            case R.id.gravity_btn:
                startActivity(new Intent(this, GirtryActivity.class));
                break;
            case R.id.custom_btn:
                startActivity(new Intent(this, CustomControlActivity.class));
                break;
            default:
                break;
        }
    }
}
