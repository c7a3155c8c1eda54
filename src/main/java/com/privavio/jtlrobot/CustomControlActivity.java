/*
 * Lets the user build a sequence of robot actions from five paged picture grids, then preview it,
 * save it to the local database or send it as one framed command over the shared command manager.
 * Tapping a picture in the upper choice grid inserts its image into mListInter2 and its numeric
 * action code into sendcode at the same index, so the two lists stay parallel. The lower grid's
 * adapter renders mListInter2, and its selected item decides where the next insert lands. Save
 * joins the codes into a slash-separated string, and send wraps them in a header, length, checksum
 * and tail frame. A Timer plays the codes back as preview images, and every button plays a click
 * sound when the music volume is above zero.
 */
package com.privavio.jtlrobot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavio.jtlrobot.Adapter.GridViewAdapter;
import com.privavio.jtlrobot.ble.BaseActivity;
import com.privavio.jtlrobot.ble.BleSettings.CommondManger;
import com.privavio.jtlrobot.dbs.DBHelper;
import com.privavio.jtlrobot.dialogs.CodeDialogs;
import com.privavio.jtlrobot.models.Pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every top, bottom and arrow button itself, so onClick routes on
 * view id. The two adapters share state with the handlers here: mGrdViewAdapter2.mselectItem sets
 * the insert point and isdeletemode is cleared by most taps.
 */
public class CustomControlActivity extends BaseActivity implements View.OnClickListener {
    GridView mChoiceGridView;                                     //动作选择栏
    GridView mDoneGridView;                                       //完成动作组合后的GridView
    Button mBackBtn;                                              //返回按钮

    Button mContorlBtn;                                           //正常控制
    Button mMessageBtn;                                           //其它信息

    GridViewAdapter mGrdViewAdapter1;
    GridViewAdapter mGrdViewAdapter2;                             //两个不同的GridViewAdapter来处理动作选择GridView和动作展示的GridView的不同数据

    List<Integer> mListInter = new ArrayList<>();                 //动作选择栏显示图片资源的集合
    List<Integer> mListInter2 = new ArrayList<>();                //包含动作展示时显示的图片资源的集合
    /**
     * Playback cursor into sendcode for the preview timer; clancetimerTask resets it to 0, so each
     * new preview starts from the first action.
     */
    int showindex = 0;
    /**
     * Action codes in the same order as mListInter2, one per displayed picture; index i here must
     * describe picture i there, because preview reads codes while bounding by the picture count.
     */
    List<Integer> sendcode = new ArrayList<>();
    List<Integer> showcode = new ArrayList<>();

    /**
     * Holds the last joined save string, such as "1/13/25"; it is rebuilt from index 0 on every
     * save, so old content never leaks into a new one.
     */
    String codeString = "";
    /**
     * Current page of the choice grid, kept in the range 0 to 4 by the arrow handlers, which wrap
     * at both ends.
     */
    int mChocieindex = 0;
    LinearLayout mlinde;

    Button mShow;
    Button mSave;
    Button mOpen;
    Button mDone;
    MediaPlayer mMediaPlayer;

    ImageButton mLeft;
    ImageButton mRight;
    TextView mTextView;
    ImageView showimge;

    /**
     * The only preview timer; it is cancelled before a new one is made, so two previews never run
     * at once.
     */
    public Timer mTimer;

    /**
     * Applies the stored language before super.onCreate and setContentView, so the layout and
     * strings inflate in that locale. When nothing is stored, the device's current language is
     * used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
//根据用户设置切换语言
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The default here is the current locale's language code, unlike the no-argument
        // changeAppLanguage, which defaults to "auto".
        String lan = sp.getString("uservalue", getResources().getConfiguration().locale.getLanguage());
        changeAppLanguage(lan);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_control);

        mDoneGridView = ((GridView) findViewById(R.id.done_grid));
        mChoiceGridView = ((GridView) findViewById(R.id.choice_gridview));
        mlinde = ((LinearLayout) findViewById(R.id.mainlayout));

        mBackBtn = ((Button) findViewById(R.id.back_btn));
        mContorlBtn = ((Button) findViewById(R.id.topbtn1));
        mMessageBtn = ((Button) findViewById(R.id.topbtn3));
        mShow = ((Button) findViewById(R.id.down_btn1));
        mSave= ((Button) findViewById(R.id.down_btn2));
        mOpen= ((Button) findViewById(R.id.down_btn3));
        mDone= ((Button) findViewById(R.id.down_btn4));

        showimge = ((ImageView) findViewById(R.id.actionimage));
        mLeft = findViewById(R.id.left_touchbtn1);
        mRight= findViewById(R.id.right_touchbtn1);
        mBackBtn.setOnClickListener(this);
        mContorlBtn.setOnClickListener(this);
        mMessageBtn.setOnClickListener(this);
        mShow.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mOpen.setOnClickListener(this);
        mDone.setOnClickListener(this);
        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.texttitle);
        // Page 0 is shown first, and mChocieindex is set to match so the arrows step from the same
        // page.
        initGridView1(0);
        initGridView2();
        mChocieindex = 0;

        // Tapping the empty background only leaves delete mode on the lower grid; it does nothing
        // when delete mode is already off.
        mlinde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGrdViewAdapter2.isdeletemode) {
                 mGrdViewAdapter2.isdeletemode=false;
                 mGrdViewAdapter2.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Every handled button first drops the lower grid out of delete mode, so pressing any control
     * cancels a pending delete view before acting.
     */
    @Override
    public void onClick(View v) {
        mGrdViewAdapter2.isdeletemode=false;
        mGrdViewAdapter2.notifyDataSetChanged();

        switch (v.getId()) {
            case R.id.topbtn1:           //点击正常控制按钮跳转到正常控制界面
                startActivity(new Intent(this, NormolContorlActivity.class));
                Playvoice(R.raw.edittouch2);
                break;
            case R.id.topbtn3:            //点击其它按钮跳转到其它界面
                startActivity(new Intent(this, OtherActivity.class));
                Playvoice(R.raw.edittouch2);
                break;
            case R.id.back_btn:
                finish();                  //点击返回按钮调用finish方法回到上一界面
                Playvoice(R.raw.edittouch2);
                break;
            case R.id.down_btn1:                 //点击显示按钮
                // Starts or restarts the preview; timerTask cancels any running timer first.
                timerTask();
                Playvoice(R.raw.edittouch2);
                break;
            case R.id.down_btn2:                  //点击保存按钮的事件
                // Both save and send refuse an empty sequence and also stop a running preview. The
                // check counts pictures, but the data used is sendcode, which relies on the two
                // lists having equal length.
                if(mListInter2.size()<=0)
                {
                    showToast(R.string.please_add_action);
                    clancetimerTask();
                    break;
                }
                else {
                    // Joins codes with "/"; for sendcode [1, 13, 25], codeString becomes
                    // "1/13/25". A single code gives just that number with no separator.
                    for (int i = 0; i < sendcode.size(); i++) {
                        if (i == 0)
                            codeString = sendcode.get(i)+"";
                        else
                            codeString = codeString + "/" + sendcode.get(i);
                    }
                    // Looks for an identical saved string first, so the same sequence is stored
                    // only once; the title1 toast is shown when it already exists.
                    Pattern pt = DBHelper.getInstance(this).queryPatternBystring(codeString);
                    if (pt == null) {
                        Pattern pattern = new Pattern();
                        pattern.setString(codeString);
                        DBHelper.getInstance(this).insertPattern(pattern);
                        showToast(getResources().getString(R.string.title2));
                    } else {
                        showToast(getResources().getString(R.string.title1));
                    }
                    Playvoice(R.raw.edittouch2);
                    break;
                }

            case R.id.down_btn3:              //点击open按钮的事件；
                // Opens the code dialog for stored sequences. The dismiss listener re-applies
                // full-screen mode once the dialog closes.
                CodeDialogs dialog=new CodeDialogs(this);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideBottomUIMenu();
                    }
                });
                Playvoice(R.raw.edittouch2);
                break;
            case R.id.down_btn4:              //发送动作组合指令：头、长度、动作码、校验和、尾
                if(mListInter2.size()<=0)
                {
                    showToast(R.string.please_add_action);
                    clancetimerTask();
                    break;
                }
                // The frame is n + 4 bytes: 0xB2, n, the n codes, checksum, 0xAA. For codes [1,
                // 13, 25] it is B2 03 01 0D 19 27 AA, since 1 + 13 + 25 = 39 = 0x27.
                byte[] bytes = new byte[sendcode.size() + 4];
                bytes[0] = (byte) 0xb2;
                // The length is cast to one byte, so only counts up to 255 are represented
                // exactly. Counts above 127 appear negative as a signed Java byte.
                bytes[1] = (byte) sendcode.size();
                int sum = 0;
                for (int i = 0; i < sendcode.size(); i++) {
                    bytes[i + 2] = sendcode.get(i).byteValue();
                    // Sums the signed byte values, and the cast below keeps only the low eight
                    // bits. All codes here are 1 to 58, so each adds its plain value.
                    sum = sum + sendcode.get(i).byteValue();

                }
                bytes[sendcode.size() + 2] = (byte) sum;
                bytes[sendcode.size() + 3] = (byte) 0xaa;
                // With no command manager available, nothing is sent, yet the click sound still
                // plays and no message is shown.
                if (CommondManger.getCommondManger() != null) {
                    CommondManger.getCommondManger().sendCommond(bytes);
                }
                Playvoice(R.raw.edittouch2);
                break;
            case R.id.left_touchbtn1:
                // Steps back one page, wrapping from 0 to 4.
                mChocieindex--;
                Playvoice(R.raw.edittouch2);
                if (mChocieindex < 0) {
                    mChocieindex = 4;
                }

                initGridView1(mChocieindex);
                break;
            case R.id.right_touchbtn1:
                // Steps forward one page, wrapping from 4 to 0.
                mChocieindex++;
                Playvoice(R.raw.edittouch2);
                if (mChocieindex > 4) {
                    mChocieindex = 0;
                }
                initGridView1(mChocieindex);
                break;
        }
    }

    /**
     * @method 初始化动作网格视图控件；
     */
    private void initGridView1(int type) {
        // Rebuilds the choice grid for page type: it refills mListInter, sets the page title,
        // installs a fresh adapter and a click listener bound to this type. Types 0 to 4 map to
        // the legleft, legright, move, smlie and music titles.
        initByListView(type);
        if(type==1)
        {
            mTextView.setText(R.string.legright);
        }
        if(type==0)
        {
            mTextView.setText(R.string.legleft);
        }
        if(type==2)
        {
            mTextView.setText(R.string.move);
        }
        if(type==3)
        {
            mTextView.setText(R.string.smlie);
        }
        if(type==4)
        {
            mTextView.setText(R.string.music);
        }

        // A new adapter is made on every page change, so any selection highlight from the previous
        // page is not carried over.
        mGrdViewAdapter1 = new GridViewAdapter(this, mListInter);
        mChoiceGridView.setAdapter(mGrdViewAdapter1);
        mGrdViewAdapter1.notifyDataSetChanged();                               //刷新界面显示对应的子动作
        mGrdViewAdapter1.isnormol=true;
        // The anonymous listener captures the type argument, so each page change replaces it with
        // one that maps positions for the new page.
        mChoiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mGrdViewAdapter1.setSelectedItem(position);
                mGrdViewAdapter1.notifyDataSetChanged();
                Playvoice(R.raw.edittouch2);

                int selectedPosition;  // 新项插入的位置

                // With an empty sequence the insert goes at index 0. Otherwise it goes right after
                // the selected item: if item 1 is selected in [A, B, C], the new action lands at
                // index 2, giving [A, B, new, C].
                if (mListInter2.size() == 0) {
                    selectedPosition = 0;  // 列表为空时，将新项添加到第一个位置
                } else {
                    selectedPosition = mGrdViewAdapter2.mselectItem + 1;  // 将新项添加到选中位置的下一个位置
                }
                // Codes are numbered across pages: page 0 gives 1 to 12 and page 1 gives 13 to 24
                // (12 items each), page 2 gives 25 to 38 (14 items), page 3 gives 39 to 48 and
                // page 4 gives 49 to 58 (10 items each). Each image added equals mListInter's
                // image at the same position, so the lower grid shows exactly what was tapped.
                if (type == 0) {
                    switch (position) {
                        case 0:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid52);
                            sendcode.add(selectedPosition,1);
                            break;
                        case 1:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid51);
                            sendcode.add(selectedPosition,2);
                            break;
                        case 2:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid50);
                            sendcode.add(selectedPosition,3);
                            break;
                        case 3:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid49);
                            sendcode.add(selectedPosition,4);
                            break;
                        case 4:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid54);
                            sendcode.add(selectedPosition,5);
                            break;
                        case 5:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid53);
                            sendcode.add(selectedPosition,6);
                            break;
                        case 6:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid56);
                            sendcode.add(selectedPosition,7);
                            break;
                        case 7:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid55);
                            sendcode.add(selectedPosition,8);
                            break;
                        case 8:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid58);
                            sendcode.add(selectedPosition,9);
                            break;
                        case 9:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid57);
                            sendcode.add(selectedPosition,10);
                            break;
                        case 10:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid60);
                            sendcode.add(selectedPosition,11);
                            break;
                        case 11:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid59);
                            sendcode.add(selectedPosition,12);
                            break;
                    }

                }
                if (type == 1) {
                    switch (position) {
                        case 0:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid64);
                            sendcode.add(selectedPosition,13);
                            break;
                        case 1:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid63);
                            sendcode.add(selectedPosition,14);
                            break;
                        case 2:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid62);
                            sendcode.add(selectedPosition,15);
                            break;
                        case 3:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid61);
                            sendcode.add(selectedPosition,16);
                            break;
                        case 4:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid68);
                            sendcode.add(selectedPosition,17);
                            break;
                        case 5:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid67);
                            sendcode.add(selectedPosition,18);
                            break;
                        case 6:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid66);
                            sendcode.add(selectedPosition,19);
                            break;
                        case 7:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid65);
                            sendcode.add(selectedPosition,20);
                            break;
                        case 8:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid70);
                            sendcode.add(selectedPosition,21);
                            break;
                        case 9:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid69);
                            sendcode.add(selectedPosition,22);
                            break;
                        case 10:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid72);
                            sendcode.add(selectedPosition,23);
                            break;
                        case 11:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid71);
                            sendcode.add(selectedPosition,24);
                            break;
                    }
                }

                // Page 2 is the only page with 14 positions, matching the 14 images initByListView
                // loads for it.
                if (type == 2) {
                    switch (position) {
                        case 0:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid78);
                            sendcode.add(selectedPosition,25);
                            break;
                        case 1:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid77);
                            sendcode.add(selectedPosition,26);
                            break;
                        case 2:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid90);
                            sendcode.add(selectedPosition,27);
                            break;
                        case 3:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid89);
                            sendcode.add(selectedPosition,28);
                            break;
                        case 4:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid88);
                            sendcode.add(selectedPosition,29);
                            break;
                        case 5:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid87);
                            sendcode.add(selectedPosition,30);
                            break;
                        case 6:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid80);
                            sendcode.add(selectedPosition,31);
                            break;
                        case 7:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid79);
                            sendcode.add(selectedPosition,32);
                            break;
                        case 8:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid82);
                            sendcode.add(selectedPosition,33);
                            break;
                        case 9:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid81);
                            sendcode.add(selectedPosition,34);
                            break;
                        case 10:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid84);
                            sendcode.add(selectedPosition,35);
                            break;
                        case 11:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid83);
                            sendcode.add(selectedPosition,36);
                            break;
                        case 12:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid86);
                            sendcode.add(selectedPosition,37);
                            break;
                        case 13:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid85);
                            sendcode.add(selectedPosition,38);
                            break;
                    }
                }
                if (type == 3) {
                    switch (position) {
                        case 0:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid76);
                            sendcode.add(selectedPosition,39);
                            break;
                        case 1:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid75);
                            sendcode.add(selectedPosition,40);
                            break;
                        case 2:
                            mListInter2.add(selectedPosition,R.mipmap.action_smile2);
                            sendcode.add(selectedPosition,41);
                            break;
                        case 3:
                            mListInter2.add(selectedPosition,R.mipmap.action_smile1);
                            sendcode.add(selectedPosition,42);
                            break;
                        case 4:
                            mListInter2.add(selectedPosition,R.mipmap.action_smile4);
                            sendcode.add(selectedPosition,43);
                            break;
                        case 5:
                            mListInter2.add(selectedPosition,R.mipmap.action_smile3);
                            sendcode.add(selectedPosition,44);
                            break;
                        case 6:
                            mListInter2.add(selectedPosition,R.mipmap.action_smile6);
                            sendcode.add(selectedPosition,45);
                            break;
                        case 7:
                            mListInter2.add(selectedPosition,R.mipmap.action_smile5);
                            sendcode.add(selectedPosition,46);
                            break;
                        case 8:
                            mListInter2.add(selectedPosition,R.mipmap.action_smlie8);
                            sendcode.add(selectedPosition,47);
                            break;
                        case 9:
                            mListInter2.add(selectedPosition,R.mipmap.action_smile7);
                            sendcode.add(selectedPosition,48);
                            break;
                    }
                }
                if (type == 4) {
                    switch (position) {
                        case 0:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid74);
                            sendcode.add(selectedPosition,49);
                            break;
                        case 1:
                            mListInter2.add(selectedPosition,R.mipmap.action_mid73);
                            sendcode.add(selectedPosition,50);
                            break;
                        case 2:
                            mListInter2.add(selectedPosition,R.mipmap.action_music2);
                            sendcode.add(selectedPosition,51);
                            break;
                        case 3:
                            mListInter2.add(selectedPosition,R.mipmap.action_music1);
                            sendcode.add(selectedPosition,52);
                            break;
                        case 4:
                            mListInter2.add(selectedPosition,R.mipmap.action_music4);
                            sendcode.add(selectedPosition,53);
                            break;
                        case 5:
                            mListInter2.add(selectedPosition,R.mipmap.action_music3);
                            sendcode.add(selectedPosition,54);
                            break;
                        case 6:
                            mListInter2.add(selectedPosition,R.mipmap.action_music6);
                            sendcode.add(selectedPosition,55);
                            break;
                        case 7:
                            mListInter2.add(selectedPosition,R.mipmap.action_music5);
                            sendcode.add(selectedPosition,56);
                            break;
                        case 8:
                            mListInter2.add(selectedPosition,R.mipmap.action_music8);
                            sendcode.add(selectedPosition,57);
                            break;
                        case 9:
                            mListInter2.add(selectedPosition,R.mipmap.action_music7);
                            sendcode.add(selectedPosition,58);
                            break;
                    }
                }

                // Moves the selection one step on, so the next tap inserts after the action just
                // added. In the example above, the selection goes from 1 to 2 and the next insert
                // lands at 3.
                mGrdViewAdapter2.setSelectedItem(mGrdViewAdapter2.mselectItem+1);
                mGrdViewAdapter2.isdeletemode=false;
                mGrdViewAdapter2.notifyDataSetChanged();

            }
        });

    }

    /**
     * @method 设置动作组合网格视图内容的适配器；
     */
    private void initGridView2() {
        // Binds the lower grid to whatever list mListInter2 currently refers to; setInterarry
        // calls this again after swapping the list, so the grid follows the new object.
        mGrdViewAdapter2 = new GridViewAdapter(this, mListInter2);
        mDoneGridView.setAdapter(mGrdViewAdapter2);
        mGrdViewAdapter2.notifyDataSetChanged();
        mDoneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap only selects an item, which sets where the next inserted action
                // goes.
                mGrdViewAdapter2.setSelectedItem(position);
                mGrdViewAdapter2.notifyDataSetChanged();

            }
        });
        // A long press switches the adapter into delete mode for the whole grid. Returning false
        // reports the long press as not consumed.
        mDoneGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mGrdViewAdapter2.isdeletemode=true;
                mGrdViewAdapter2.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * @method 传递数据给mListInter;
     */
    private void initByListView(int type) {

        // Cleared in place rather than replaced, so the list object stays the one handed to
        // earlier adapters.
        mListInter.clear();

        // The order of images on each page fixes which position maps to which action code in the
        // click listener. Reordering here without changing those switch cases would send the wrong
        // codes.
        if (type == 0) {
            mListInter.add(R.mipmap.action_mid52);
            mListInter.add(R.mipmap.action_mid51);
            mListInter.add(R.mipmap.action_mid50);
            mListInter.add(R.mipmap.action_mid49);
            mListInter.add(R.mipmap.action_mid54);
            mListInter.add(R.mipmap.action_mid53);
            mListInter.add(R.mipmap.action_mid56);
            mListInter.add(R.mipmap.action_mid55);
            mListInter.add(R.mipmap.action_mid58);
            mListInter.add(R.mipmap.action_mid57);
            mListInter.add(R.mipmap.action_mid60);
            mListInter.add(R.mipmap.action_mid59);

        }
        if (type == 1) {
            mListInter.add(R.mipmap.action_mid64);
            mListInter.add(R.mipmap.action_mid63);
            mListInter.add(R.mipmap.action_mid62);
            mListInter.add(R.mipmap.action_mid61);
            mListInter.add(R.mipmap.action_mid68);
            mListInter.add(R.mipmap.action_mid67);
            mListInter.add(R.mipmap.action_mid66);
            mListInter.add(R.mipmap.action_mid65);
            mListInter.add(R.mipmap.action_mid70);
            mListInter.add(R.mipmap.action_mid69);
            mListInter.add(R.mipmap.action_mid72);
            mListInter.add(R.mipmap.action_mid71);

        }
        if (type == 2) {
            mListInter.add(R.mipmap.action_mid78);
            mListInter.add(R.mipmap.action_mid77);
            mListInter.add(R.mipmap.action_mid90);
            mListInter.add(R.mipmap.action_mid89);
            mListInter.add(R.mipmap.action_mid88);
            mListInter.add(R.mipmap.action_mid87);
            mListInter.add(R.mipmap.action_mid80);
            mListInter.add(R.mipmap.action_mid79);
            mListInter.add(R.mipmap.action_mid82);
            mListInter.add(R.mipmap.action_mid81);
            mListInter.add(R.mipmap.action_mid84);
            mListInter.add(R.mipmap.action_mid83);
            mListInter.add(R.mipmap.action_mid86);
            mListInter.add(R.mipmap.action_mid85);

        }
        if (type == 3) {
            mListInter.add(R.mipmap.action_mid76);
            mListInter.add(R.mipmap.action_mid75);
            mListInter.add(R.mipmap.action_smile2);
            mListInter.add(R.mipmap.action_smile1);
            mListInter.add(R.mipmap.action_smile4);
            mListInter.add(R.mipmap.action_smile3);
            mListInter.add(R.mipmap.action_smile6);
            mListInter.add(R.mipmap.action_smile5);
            mListInter.add(R.mipmap.action_smlie8);

            mListInter.add(R.mipmap.action_smile7);

        }
        if (type == 4) {
            mListInter.add(R.mipmap.action_mid74);
            mListInter.add(R.mipmap.action_mid73);
            mListInter.add(R.mipmap.action_music2);
            mListInter.add(R.mipmap.action_music1);
            mListInter.add(R.mipmap.action_music4);
            mListInter.add(R.mipmap.action_music3);
            mListInter.add(R.mipmap.action_music6);
            mListInter.add(R.mipmap.action_music5);
            mListInter.add(R.mipmap.action_music8);
            mListInter.add(R.mipmap.action_music7);
        }
    }

    /**
     * Previews the sequence by showing one image every 400 ms, beginning at once. The image is
     * chosen from the action code, not from the grid picture. After the last item it stops itself
     * and rewinds to the start.
     */
    public void timerTask() {
        clancetimerTask();
        mTimer = new Timer();
        // The TimerTask runs on the timer's own thread, so each tick posts its UI work through
        // mHandler instead of touching views directly.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked on every tick, so a preview started on an empty list, or one
                        // emptied while playing, shows the prompt and stops.
                        if(mListInter2.size()<=0){
                            showToast(R.string.please_add_action);
                            clancetimerTask();
                            return;
                        }
                        // For sendcode [13, 25, 49], the ticks at 0, 400 and 800 ms show right4,
                        // action_yao and music1.
                        showimge.setImageResource(getmresuoce(sendcode.get(showindex)));
                        showindex++;
                        // After showing the last index, the cursor wraps to 0 and the timer is
                        // cancelled, so a preview plays once and does not loop.
                        if (showindex > mListInter2.size()-1) {
                            showindex = 0;
                            clancetimerTask();
                        }
                    }
                });
            }
        }, 0, 400);
    }

    /**
     * Resets the cursor even when no timer exists, so the next preview always starts from the
     * first action.
     */
    public void clancetimerTask() {
        showindex =0;
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Replaces the picture list and rebinds the lower grid to it. A caller must also pass the
     * matching codes through setcode, in the same order, or preview and send will not match the
     * shown pictures.
     */
    public void setInterarry(List<Integer> list) {
        this.mListInter2 = list;
        initGridView2();

    }
    /**
     * Swaps the code list without refreshing any view, so it should be paired with setInterarry.
     */
    public void setcode(List<Integer> code) {
        this.sendcode = code;
    }
    /**
     * Returns the live list itself, not a copy, so a caller's changes affect what save and send
     * use.
     */
    public List<Integer> getcode() {
        return sendcode;
    }

    /**
     * Maps an action code to its preview image. Consecutive pairs share one image: codes 1 and 2
     * both give left4, and 57 and 58 both give music5.
     */
    private int getmresuoce(int num)
    {
        switch (num)
        {
            case 1:  return R.mipmap.left4;
            case 2:  return R.mipmap.left4;
            case 3:  return R.mipmap.left3;
            case 4:  return R.mipmap.left3;
            case 5:  return R.mipmap.left2;
            case 6:  return R.mipmap.left2;
            case 7:  return R.mipmap.left1;
            case 8:  return R.mipmap.left1;
            case 9:  return R.mipmap.left6;
            case 10: return R.mipmap.left6;
            case 11: return R.mipmap.left5;
            case 12: return R.mipmap.left5;

            case 13: return R.mipmap.right4;
            case 14: return R.mipmap.right4;
            case 15: return R.mipmap.right3;
            case 16: return R.mipmap.right3;
            case 17: return R.mipmap.right2;
            case 18: return R.mipmap.right2;
            case 19: return R.mipmap.right1;
            case 20: return R.mipmap.right1;
            case 21: return R.mipmap.right6;
            case 22: return R.mipmap.right6;
            case 23: return R.mipmap.right5;
            case 24: return R.mipmap.right5;

            case 25: return R.mipmap.action_yao;
            case 26: return R.mipmap.action_yao;
            case 27: return R.mipmap.left7;
            case 28: return R.mipmap.left7;
            case 29: return R.mipmap.rightpress;
            case 30: return R.mipmap.rightpress;

            case 31: return R.mipmap.qianhuabu2;
            case 32: return R.mipmap.qianhuabu2;
            case 33: return R.mipmap.houhuabu2;
            case 34: return R.mipmap.houhuabu2;
            case 35: return R.mipmap.qianhuabu1;
            case 36: return R.mipmap.qianhuabu1;
            case 37: return R.mipmap.houhuabu1;
            case 38: return R.mipmap.houhuabu1;

            case 39: return R.mipmap.smile1;
            case 40: return R.mipmap.smile1;
            case 41: return R.mipmap.smlie2;
            case 42: return R.mipmap.smlie2;
            case 43: return R.mipmap.smile3;
            case 44: return R.mipmap.smile3;
            case 45: return R.mipmap.smile4;
            case 46: return R.mipmap.smile4;
            case 47: return R.mipmap.smile5;
            case 48: return R.mipmap.smile5;

            case 49: return R.mipmap.music1;
            case 50: return R.mipmap.music1;
            case 51: return R.mipmap.music2;
            case 52: return R.mipmap.music2;
            case 53: return R.mipmap.music3;
            case 54: return R.mipmap.music3;
            case 55: return R.mipmap.music4;
            case 56: return R.mipmap.music4;
            case 57: return R.mipmap.music5;
            case 58: return R.mipmap.music5;

            // Any code outside 1 to 58 falls back to left1, so preview never fails on an unknown
            // code.
            default:return R.mipmap.left1;

        }
    }
    /**
     * Hides the navigation and status bars and requests sticky immersive mode, so swiping the bars
     * in shows them only for a moment. It runs on resume and after the code dialog closes.
     */
    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // 导航栏半透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }


    /**
     * Full-screen mode and the language are re-applied each time the screen returns to the front,
     * so changes made on another screen apply here too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
        changeAppLanguage();
    }
    /**
     * Reads the stored language with "auto" as the default and applies it to this activity's
     * resources and to the process-wide default locale.
     */
    public void changeAppLanguage(){
        String lan = this.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uservalue","auto");
        // An empty stored value leaves the current locale unchanged.
        if(lan.equals("")){
            return;
        }
        // Turning the stored value into a Locale is left to SettingsActivity.getLocale, so the
        // value's format must match what that method accepts.
        Locale myLocale= SettingsActivity.getLocale(lan);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        // Changing the default locale also affects locale-sensitive formatting elsewhere in the
        // process, not only this activity's resources.
        Locale.setDefault(myLocale);
    }

    /**
     * Plays a short sound once, but only when the music stream volume is above zero; a muted
     * stream skips creating a player at all.
     */
    private void Playvoice(int id){
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 使用 STREAM_MUSIC 为音乐流
        if(currentVolume!=0) {
            // A new player is created on every click, and mMediaPlayer keeps only the newest.
            // Older players are still released by their own completion listener.
            mMediaPlayer = MediaPlayer.create(CustomControlActivity.this, id);
            // Stops and releases each player when its sound ends, so rapid clicks do not keep
            // finished players alive.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }
            });
            mMediaPlayer.start();
        }
    }

    /**
     * Same as the no-argument version, but it takes the language directly and has no empty-string
     * check. onCreate calls it with the stored value or the device language.
     */
    public void changeAppLanguage(String lan){
        Locale myLocale= SettingsActivity.getLocale(lan);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        Locale.setDefault(myLocale);
    }

}
