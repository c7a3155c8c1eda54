/*
 * Lets the user pick the app language: automatic, Chinese or English. The choice is stored under
 * "uservalue" in the "user" preferences, which each screen passes to changeAppLanguage in its
 * onCreate. MainActivity is then started and this screen finished, so a fresh screen is built in
 * the new language.
 */
package com.privavio.jtlrobot;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privavio.jtlrobot.ble.BaseActivity;

import java.util.Locale;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    Button mback, mauto, mzh, men;

    /**
     * "auto" 跟随手机系统语言，其它值为语言代码
     */
    public static Locale getLocale(String language) {
        // "auto" returns the device's system locale from Resources.getSystem(), unaffected by the
        // app's own override. Any other string becomes a language-only Locale; for example, "en"
        // gives new Locale("en").
        if (language.equals("auto")) {
            return Resources.getSystem().getConfiguration().locale;
        }
        return new Locale(language);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeAppLanguage(getSharedPreferences("user", MODE_PRIVATE).getString("uservalue", "auto"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mback = (Button) findViewById(R.id.back_btn);
        mauto = (Button) findViewById(R.id.auto_btn);
        mzh = (Button) findViewById(R.id.zh_btn);
        men = (Button) findViewById(R.id.en_btn);
        mback.setOnClickListener(this);
        mauto.setOnClickListener(this);
        mzh.setOnClickListener(this);
        men.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button has no case here, so it saves nothing but still restarts MainActivity
        // below.
        switch (v.getId()) {
            case R.id.auto_btn:
                saveLanguage("auto");
                break;
            case R.id.zh_btn:
                saveLanguage("zh");
                break;
            case R.id.en_btn:
                saveLanguage("en");
                break;
            default:
                break;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void saveLanguage(String language) {
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so the
        // restarted screen already reads the new language.
        getSharedPreferences("user", MODE_PRIVATE).edit().putString("uservalue", language).apply();
    }
}
