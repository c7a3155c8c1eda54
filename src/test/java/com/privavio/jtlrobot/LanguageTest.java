/*
 * Checks the language setting. A button on SettingsActivity chooses Chinese, English or the
 * phone's language, finishes settings and restarts MainActivity. Screens built afterwards must
 * show strings in that language. The privacy page is privacyPolicy.html for Chinese, and the
 * automatic choice and the unset case must follow a Chinese phone locale.
 */
package com.privavio.jtlrobot;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Before
    public void setUp() throws Exception {
        RobotHost.start();
    }

    private String text(Class<? extends Activity> screen, int id) {
        // Builds the screen, reads the text and destroys the screen, so each read reflects the
        // setting in force when that screen was created.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        String text = ((TextView) controller.get().findViewById(id)).getText().toString();
        controller.pause().stop().destroy();
        return text;
    }

    private void choose(int button) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(button).performClick();
        // Each language button must finish settings and start MainActivity.
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chineseThenEnglish() {
        choose(R.id.zh_btn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("开始", ((TextView) main.findViewById(R.id.startbtn)).getText().toString());
        // Chinese loads the privacy page without the _en suffix.
        assertEquals("file:///android_asset/privacyPolicy.html",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("连接机器人", text(HelpActivity.class, R.id.helptext1));
        assertEquals("左手", text(CustomControlActivity.class, R.id.texttitle));
        assertEquals("正常控制", text(GirtryActivity.class, R.id.topbtn1));

        choose(R.id.en_btn);
        // back_btn also restarts MainActivity, and the English choice made just before must stay
        // in effect.
        choose(R.id.back_btn);
        assertEquals("Start", text(MainActivity.class, R.id.startbtn));
        assertEquals("Connect the robot", text(HelpActivity.class, R.id.helptext1));
    }

    @Test
    @Config(qualifiers = "zh")
    public void automaticFollowsThePhone() {
        // With the phone set to Chinese, the automatic choice must give Chinese text.
        choose(R.id.auto_btn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("开始", ((TextView) main.findViewById(R.id.startbtn)).getText().toString());
        assertEquals("file:///android_asset/privacyPolicy.html",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh")
    public void nothingChosenFollowsThePhoneInTheActionGroups() {
        // No language has been chosen here, so the Chinese phone locale must decide the strings.
        CustomControlActivity custom = Robolectric.buildActivity(CustomControlActivity.class).setup().get();
        custom.findViewById(R.id.right_touchbtn1).performClick();
        assertEquals("右手", ((TextView) custom.findViewById(R.id.texttitle)).getText().toString());
        assertEquals("连接机器人", text(HelpActivity.class, R.id.helptext1));
    }
}
