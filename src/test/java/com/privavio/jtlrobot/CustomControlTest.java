/*
 * Exercises the action-group editor: picking actions by category, inserting after the selection,
 * deleting, previewing with the Show timer, and saving, reopening and sending groups. The
 * activity's code list and the grid adapter must stay in step throughout. The DBHelper table of
 * saved patterns is also checked directly. Each test starts from a freshly built
 * CustomControlActivity.
 */
package com.privavio.jtlrobot;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.jtlrobot.Adapter.GridViewAdapter;
import com.privavio.jtlrobot.dbs.DBHelper;
import com.privavio.jtlrobot.models.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomControlTest {

    /**
     * Replaced by setUpEmptyScreen when a test needs an editor with no group loaded.
     */
    CustomControlActivity screen;

    @Before
    public void setUp() throws Exception {
        RobotHost.start();
        screen = Robolectric.buildActivity(CustomControlActivity.class).setup().get();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** Taps the action at the given place of the category shown. */
    private void choose(int position) {
        ((GridView) screen.findViewById(R.id.choice_gridview)).performItemClick(null, position, position);
    }

    /**
     * The grid of the group being built, as opposed to the choice grid of the current category.
     */
    private GridView group() {
        return (GridView) screen.findViewById(R.id.done_grid);
    }

    private GridViewAdapter groupAdapter() {
        return (GridViewAdapter) group().getAdapter();
    }

    private void select(int position) {
        group().performItemClick(null, position, position);
    }

    /**
     * A long press puts the adapter into delete mode. The item view is then rebuilt through
     * getView, and its delete mark must be visible before it is clicked.
     */
    private void delete(int position) {
        group().getOnItemLongClickListener().onItemLongClick(group(), null, position, position);
        View mark = groupAdapter().getView(position, null, group()).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
    }

    private void assertGroup(Integer... codes) {
        // The activity's codes and the adapter's item count must match. An empty call checks that
        // both are empty.
        assertEquals(Arrays.asList(codes), screen.getcode());
        assertEquals(codes.length, groupAdapter().getCount());
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.texttitle)).getText().toString();
    }

    /** Waits, up to 2 seconds, for the Show timer to put another image than the one shown in the preview. */
    private int nextPreview(int shown) throws InterruptedException {
        // Polls up to 40 times at 50 ms and runs the looper each time. If the image never changes,
        // it returns the same image after about 2 seconds.
        for (int i = 0; i < 40 && preview() == shown; i++) {
            Thread.sleep(50);
            RobotHost.idle(0);
        }
        return preview();
    }

    private int preview() {
        Drawable image = ((ImageView) screen.findViewById(R.id.actionimage)).getDrawable();
        // An ImageView with no drawable reads as 0, which is the starting value nextPreview waits
        // away from.
        return image == null ? 0 : shadowOf(image).getCreatedFromResId();
    }

    @Test
    public void buildShowSaveOpenAndSendAGroup() throws Exception {
        RobotHost.connectRobot();
        // The editor opens on the left-arm category.
        assertEquals("Left arm", title());
        // The first action of each category gives code 1 for the left arm, 13 for the right arm
        // and 25 for Move.
        choose(0);
        click(R.id.right_touchbtn1);
        assertEquals("Right arm", title());
        choose(0);
        click(R.id.right_touchbtn1);
        assertEquals("Move", title());
        choose(0);
        // Three left taps from Move end on Music, and one more ends on Expressions.
        click(R.id.left_touchbtn1);
        click(R.id.left_touchbtn1);
        click(R.id.left_touchbtn1);
        assertEquals("Music", title());
        click(R.id.left_touchbtn1);
        assertEquals("Expressions", title());
        // The ninth expression has code 47 and its own image, which the grid must show in fourth
        // place.
        choose(8);
        assertGroup(1, 13, 25, 47);
        assertEquals(Integer.valueOf(R.mipmap.action_smlie8), groupAdapter().getItem(3));

        // Show previews the actions one after another. The first two images must be left4 and then
        // right4.
        click(R.id.down_btn1);
        assertEquals(R.mipmap.left4, nextPreview(0));
        assertEquals(R.mipmap.right4, nextPreview(R.mipmap.left4));

        click(R.id.down_btn2);
        assertEquals("Action group saved", ShadowToast.getTextOfLatestToast());
        // A second save of the same codes is refused, so exactly one row exists, with the codes
        // joined by slashes.
        click(R.id.down_btn2);
        assertEquals("This action group is already saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DBHelper.getInstance(screen).count());
        assertEquals("1/13/25/47", DBHelper.getInstance(screen).queryAllPattern().get(0).getString());

        click(R.id.down_btn4);
        // The send frame is 0xB2, the count 4, the four codes, then their sum 1+13+25+47 = 86 (the
        // count is not included), then 0xAA.
        assertArrayEquals(new byte[]{(byte) 0xB2, 4, 1, 13, 25, 47, 86, (byte) 0xAA},
                shadowOf(RobotHost.gatt()).getLatestWrittenBytes());

        // A new editor has no group, so loading from the saved list is what fills it.
        setUpEmptyScreen();
        click(R.id.down_btn3);
        Dialog open = ShadowDialog.getLatestDialog();
        ListView saved = (ListView) open.findViewById(R.id.codelist);
        assertEquals(1, saved.getAdapter().getCount());
        // Clicking a saved row must close the dialog and restore both the codes and their images.
        saved.getAdapter().getView(0, null, saved).performClick();
        assertFalse(open.isShowing());
        assertGroup(1, 13, 25, 47);
        assertEquals(Integer.valueOf(R.mipmap.action_smlie8), groupAdapter().getItem(3));
    }

    private void setUpEmptyScreen() {
        screen = Robolectric.buildActivity(CustomControlActivity.class).setup().get();
    }

    @Test
    public void deletingStopsTheShow() throws Exception {
        // Picks the actions at positions 0, 2, 4 and 6, which give codes 1, 3, 5 and 7.
        for (int position = 0; position < 8; position += 2) {
            choose(position);
        }
        click(R.id.down_btn1);
        // The second preview image is left3.
        assertEquals(R.mipmap.left3, nextPreview(nextPreview(0)));
        delete(0);
        delete(0);
        // After two deletions at the front, only codes 5 and 7 remain.
        assertGroup(5, 7);
        // The preview staying on left3 for the whole 2-second wait shows that deleting stopped the
        // Show timer.
        assertEquals(R.mipmap.left3, nextPreview(R.mipmap.left3));
        // Restarting the show previews the remaining group, left2 and then left1.
        click(R.id.down_btn1);
        assertEquals(R.mipmap.left2, nextPreview(R.mipmap.left3));
        assertEquals(R.mipmap.left1, nextPreview(R.mipmap.left2));
    }

    @Test
    public void anEmptyGroupAsksForAnAction() throws Exception {
        // Save, send and show are each tried on the empty group.
        for (int button : new int[]{R.id.down_btn2, R.id.down_btn4, R.id.down_btn1}) {
            ShadowToast.reset();
            click(button);
            // Waits for the toast, since show may report on a later looper pass.
            for (int i = 0; i < 40 && ShadowToast.shownToastCount() == 0; i++) {
                Thread.sleep(50);
                RobotHost.idle(0);
            }
            assertEquals("Please add an action first", ShadowToast.getTextOfLatestToast());
        }
        // None of the three attempts may have written a row.
        assertEquals(0, DBHelper.getInstance(screen).count());
    }

    @Test
    public void newActionsGoAfterTheSelectedOne() {
        choose(0);
        choose(1);
        assertGroup(1, 2);
        select(0);
        // With item 0 selected, code 3 goes in right after it, and the selection moves onto the
        // new item, so code 4 follows it.
        choose(2);
        assertGroup(1, 3, 2);
        assertEquals(1, groupAdapter().mselectItem);
        choose(3);
        assertGroup(1, 3, 4, 2);
    }

    @Test
    public void deletingKeepsImagesCodesAndSelectionInStep() {
        choose(0);
        choose(1);
        choose(2);
        select(1);
        // Deleting an item before the selection shifts the selection from 1 to 0, and the image
        // list shifts with the codes.
        delete(0);
        assertGroup(2, 3);
        assertEquals(Integer.valueOf(R.mipmap.action_mid51), groupAdapter().getItem(0));
        assertEquals(0, groupAdapter().mselectItem);
        choose(4);
        // Code 5 goes after the still-selected code 2.
        assertGroup(2, 5, 3);
        delete(2);
        delete(1);
        delete(0);
        // Deleting down to nothing must leave both lists empty and still accept a new action.
        assertGroup();
        choose(5);
        assertGroup(6);
        // A tap on the main layout leaves delete mode and hides the delete marks of rebuilt item
        // views.
        screen.findViewById(R.id.mainlayout).performClick();
        assertFalse(groupAdapter().isdeletemode);
        assertTrue(groupAdapter().getView(0, null, group()).findViewById(R.id.delete).getVisibility() == View.GONE);
    }

    @Test
    public void savedGroupsInsertAtAPlaceAndReset() {
        DBHelper db = DBHelper.getInstance(screen);
        for (String codes : new String[]{"1", "2", "3"}) {
            db.insertPattern(pattern(0, codes));
        }
        // Inserting at position 1 puts "4" second. The stored ids are renumbered 1 to 4, whatever
        // id the Pattern carried.
        db.insertPatternAtPosition(1, pattern(2, "4"));
        List<Pattern> saved = db.queryAllPattern();
        assertEquals(4, saved.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, saved.get(i).getMid());
            assertEquals(new String[]{"1", "4", "2", "3"}[i], saved.get(i).getString());
        }
        // reset empties the table, and a later insert must still work.
        db.reset();
        assertEquals(0, db.count());
        db.insertPattern(pattern(0, "5"));
        assertEquals("5", db.queryAllPattern().get(0).getString());
    }

    private static Pattern pattern(int id, String codes) {
        Pattern pattern = new Pattern();
        pattern.setMid(id);
        pattern.setString(codes);
        return pattern;
    }
}
