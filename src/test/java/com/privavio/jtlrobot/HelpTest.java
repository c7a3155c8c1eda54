/*
 * Turns the help pages with the arrow buttons and with horizontal swipes, and checks each page's
 * two texts and background image. Turning wraps around in both directions, from the first page to
 * the twelfth and back. A swipe that is too short leaves the page as it is.
 */
package com.privavio.jtlrobot;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    HelpActivity help;

    private void assertPage(int title, int line, int image) {
        assertEquals(help.getString(title), ((TextView) help.findViewById(R.id.helptext1)).getText().toString());
        assertEquals(help.getString(line), ((TextView) help.findViewById(R.id.helptext2)).getText().toString());
        // The background drawable's resource id identifies the page image.
        assertEquals(image, shadowOf(((ImageView) help.findViewById(R.id.layoutbg)).getBackground()).getCreatedFromResId());
    }

    /**
     * A horizontal drag at y = 200 from fromX to toX, spread over 20 ms of event time.
     */
    private void swipe(float fromX, float toX) {
        View page = help.findViewById(R.id.layoutbg);
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void pagesTurnWithButtonsAndSwipesAndWrapAround() throws Exception {
        RobotHost.start();
        help = Robolectric.buildActivity(HelpActivity.class).setup().windowFocusChanged(true).get();
        help.findViewById(R.id.right_btn).performClick();
        // One step right from the first page gives page two.
        assertPage(R.string.helptext5, R.string.helptext6, R.mipmap.help2);
        help.findViewById(R.id.left_btn).performClick();
        help.findViewById(R.id.left_btn).performClick();
        // Two steps left from page two wrap round to the last page, help12.
        assertPage(R.string.helptext23, R.string.helptext24, R.mipmap.help12);
        // A 200-pixel swipe to the left moves forward, wrapping from the last page to the first.
        swipe(500, 300);
        assertPage(R.string.helptext1, R.string.helptext2, R.mipmap.help1);
        swipe(300, 500);
        assertPage(R.string.helptext23, R.string.helptext24, R.mipmap.help12);
        // A 50-pixel swipe is too short and must leave the page unchanged.
        swipe(300, 250);
        assertPage(R.string.helptext23, R.string.helptext24, R.mipmap.help12);
        help.findViewById(R.id.back_btn).performClick();
        assertEquals(true, help.isFinishing());
    }
}
