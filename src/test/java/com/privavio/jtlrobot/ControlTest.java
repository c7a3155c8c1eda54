/*
 * Drives the gravity, normal and information screens against a robot connected through RobotHost
 * and checks each command frame written to the GATT shadow. Sensor events, flings, clicks and held
 * touches stand in for the user. Each assertion reads only the latest written frame, so the order
 * of actions and idles decides which frame is compared.
 */
package com.privavio.jtlrobot;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    @Before
    public void setUp() throws Exception {
        RobotHost.start();
    }

    /** The 0xB5 frame with walk mode, direction, arm and swing, as the robot receives it. */
    private static void assertFrame(int walk, int direction, int arm, int swing) {
        // The frame is 0xB5, 0x05, walk, 0, direction, arm, swing, then a checksum equal to the
        // sum of the four values, then 0xAA. For example, walk 2 with swing 1 gives a checksum of
        // 3.
        byte[] frame = {(byte) 0xB5, 0x05, (byte) walk, 0, (byte) direction, (byte) arm, (byte) swing,
                (byte) (walk + direction + arm + swing), (byte) 0xAA};
        // Only the last write counts, so a frame sent and then overwritten before this call goes
        // unchecked.
        assertArrayEquals(frame, shadowOf(RobotHost.gatt()).getLatestWrittenBytes());
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Down time and event time are the same, with meta state 0, which is enough for a single
        // press or release.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /**
     * Starts at (100, 300), passes the halfway point and ends at the full offset within 20 ms of
     * event time, so the gesture reads as a quick swipe.
     */
    private static void fling(View area, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 100 + dx / 2, 300 + dy / 2, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 100 + dx, 300 + dy, 0));
    }

    private static int image(GirtryActivity screen, int id) {
        // Returns the resource id that the ImageView's drawable was built from, so it can be
        // compared with R.mipmap ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gravityControlSendsTiltFlingsWalkAndSwing() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered before the screen is built, so the orientation sensor is present during the
        // activity's setup.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        RobotHost.connectRobot();
        ActivityController<GirtryActivity> controller = Robolectric.buildActivity(GirtryActivity.class).setup()
                .windowFocusChanged(true);
        GirtryActivity screen = controller.get();

        // Values are azimuth, pitch and roll. A pitch of 45 must give direction 1 and the
        // left-turn image.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{0, 45, 0}).build());
        // Waits real time and then runs the pending looper tasks before checking, so the tilt
        // frame does not have to be written at once.
        Thread.sleep(300);
        RobotHost.idle(0);
        assertFrame(0, 1, 0, 0);
        assertEquals(R.mipmap.leftzhuanicon, image(screen, R.id.fangxiang));
        // A roll of -45 must give direction 3.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{0, 0, -45}).build());
        Thread.sleep(300);
        RobotHost.idle(0);
        assertFrame(0, 3, 0, 0);
        // Levels the phone again before the flings, so their frames are checked with direction 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{0, 0, 0}).build());

        // An upward fling on the first touch area must give arm 1 and the raised left-arm image. A
        // downward fling on the second area gives arm 4.
        fling(screen.findViewById(R.id.touchid1), 10, -200);
        assertFrame(0, 0, 1, 0);
        assertEquals(R.mipmap.leftup, image(screen, R.id.lefthand));
        RobotHost.idle(500);
        fling(screen.findViewById(R.id.touchid2), -10, 200);
        assertFrame(0, 0, 4, 0);
        RobotHost.idle(500);

        // Each click steps the walk mode, 1 and then 2. The mode then stays in every later frame,
        // as the swing frames show.
        screen.findViewById(R.id.walk_btn).performClick();
        assertFrame(1, 0, 0, 0);
        assertEquals(R.mipmap.tabuicon, image(screen, R.id.foot));
        screen.findViewById(R.id.walk_btn).performClick();
        assertFrame(2, 0, 0, 0);

        View swing = screen.findViewById(R.id.legbtn);
        // Holding legbtn must send swing 1 and show the swing image. Release plus 500 ms returns
        // swing to 0, and pressing pasue sends swing 2.
        touch(swing, MotionEvent.ACTION_DOWN, 5, 5, SystemClock.uptimeMillis());
        assertFrame(2, 0, 0, 1);
        assertEquals(R.mipmap.yaobai, image(screen, R.id.body));
        touch(swing, MotionEvent.ACTION_UP, 5, 5, SystemClock.uptimeMillis());
        RobotHost.idle(500);
        assertFrame(2, 0, 0, 0);
        touch(screen.findViewById(R.id.pasue), MotionEvent.ACTION_DOWN, 5, 5, SystemClock.uptimeMillis());
        assertFrame(2, 0, 0, 2);
        // Tears the screen down so its sensor listener and timers do not carry into other tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void normalControlSendsEachDirectionWhileHeld() {
        RobotHost.connectRobot();
        NormolContorlActivity screen = Robolectric.buildActivity(NormolContorlActivity.class).setup().get();
        int[] buttons = {R.id.forward_btn, R.id.backward_btn, R.id.turnleft_btn, R.id.turnright_btn};
        // The expected direction for forward, backward, left and right, matched by index to the
        // buttons.
        int[] directions = {3, 4, 1, 2};
        for (int i = 0; i < buttons.length; i++) {
            View button = screen.findViewById(buttons[i]);
            // A press must send the direction, and the same frame must still be latest after 300
            // ms. Release must send the all-zero frame.
            touch(button, MotionEvent.ACTION_DOWN, 5, 5, SystemClock.uptimeMillis());
            assertFrame(0, directions[i], 0, 0);
            RobotHost.idle(300);
            assertFrame(0, directions[i], 0, 0);
            touch(button, MotionEvent.ACTION_UP, 5, 5, SystemClock.uptimeMillis());
            assertFrame(0, 0, 0, 0);
        }
    }

    @Test
    public void otherInformationShowsTheConnectedRobot() {
        // Built before any connection, so the info text must report that no robot is connected.
        OtherActivity screen = Robolectric.buildActivity(OtherActivity.class).setup().get();
        assertEquals("No robot is connected", ((TextView) screen.findViewById(R.id.robot_info)).getText().toString());
        RobotHost.connectRobot();
        // A fresh screen is built after connecting, and it must show the robot's name and
        // RobotHost.ROBOT as the address.
        screen = Robolectric.buildActivity(OtherActivity.class).setup().get();
        assertEquals("Robot: JTL-Robot\nAddress: " + RobotHost.ROBOT,
                ((TextView) screen.findViewById(R.id.robot_info)).getText().toString());
        // topbtn1 opens the normal control screen.
        screen.findViewById(R.id.topbtn1).performClick();
        assertEquals(NormolContorlActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
