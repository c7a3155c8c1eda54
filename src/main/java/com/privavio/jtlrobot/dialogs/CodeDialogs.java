/*
 * Shows a centred dialog listing every stored pattern and, when the user picks one, turns that
 * pattern's slash-separated number text into a list of action codes plus a parallel list of
 * drawable resource ids. Both lists go to the hosting CustomControlActivity and the dialog then
 * closes. The adapter is filled from DBHelper.queryAllPattern, and onSelected runs the same query
 * again to find the chosen row, so a row index refers to the same pattern in both as long as the
 * table has not changed in between. The dialog registers itself as the adapter's listener to
 * receive the selection.
 */
package com.privavio.jtlrobot.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.privavio.jtlrobot.Adapter.CodeDialogDeviceAdapter;
import com.privavio.jtlrobot.CustomControlActivity;
import com.privavio.jtlrobot.R;
import com.privavio.jtlrobot.dbs.DBHelper;
import com.privavio.jtlrobot.models.Pattern;

import java.util.ArrayList;
import java.util.List;

public class CodeDialogs extends Dialog implements CodeDialogDeviceAdapter.Listener {
    private static final String TAG = "BuleToothDialog";
    private int mCurrentRow;

    ListView mListView;
    Button mClosebtn;
    /**
     * Only the single-argument constructor sets this, and reloadData and onSelected both need it;
     * it must also be a CustomControlActivity for onSelected's casts.
     */
    Context mContext;

    /**
     * Chains to the themed constructor first, then keeps the context.
     */
    public CodeDialogs(Context context) {
        this(context, R.style.PickerDialogTheme);
        mContext = context;
    }

    public CodeDialogs(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CodeDialogs(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.codedialog);
        // Changes made on the attributes object take effect on the window only once setAttributes
        // is called with it.
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(window.getAttributes());

        mListView = (ListView) this.findViewById(R.id.codelist);
        mClosebtn = (Button) this.findViewById(R.id.colsebtn);

        mClosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must follow the findViewById calls, since reloadData sets the adapter on mListView.
        reloadData();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Builds a fresh adapter from the current table each time, so calling it again shows rows
     * added or removed since.
     */
    public void reloadData() {
        CodeDialogDeviceAdapter adapter = new CodeDialogDeviceAdapter(mContext, DBHelper.getInstance(mContext).queryAllPattern());
        mListView.setAdapter(adapter);
        adapter.setListener(this);
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: text "3/12//5" splits into "3","12","","5"; the empty piece is skipped, giving
     * codes [3,12,5] and the drawables mapped for 3, 12 and 5. A non-numeric piece makes parseInt
     * throw NumberFormatException.
     */
    @Override
    public void onSelected(int row) {
        Pattern onepattern=DBHelper.getInstance(mContext).queryAllPattern().get(row);
        // A leading slash or two slashes in a row yield empty pieces, which the loop below skips.
        String es[]=onepattern.getString().split("/");
       List<Integer> codes=new ArrayList<Integer>();
       List<Integer> intetrrys=new ArrayList<Integer>();

        for (int m = 0; m <es.length; m++) {
            if (!es[m].isEmpty()){
                codes.add(Integer.parseInt(es[m]));
                // Keeps codes and resource ids at the same index so each code lines up with its
                // drawable.
                intetrrys.add(getridbycode(Integer.parseInt(es[m])));}
        }

        ((CustomControlActivity) mContext).setcode(codes);
        ((CustomControlActivity) mContext).setInterarry(intetrrys);
        // Closes only after both lists have been handed to the activity.
        this.dismiss();
    }
    /**
     * Maps action codes 1 to 58 to mipmap drawables, one case per code.
     */
    private int  getridbycode(int code)
    {
        switch (code){
            case 1:
                return R.mipmap.action_mid52;
            case 2:
                return R.mipmap.action_mid51;
            case 3:
                return R.mipmap.action_mid50;
            case 4:
                return R.mipmap.action_mid49;
            case 5:
                return R.mipmap.action_mid54;
            case 6:
                return R.mipmap.action_mid53;
            case 7:
                return R.mipmap.action_mid56;
            case 8:
                return R.mipmap.action_mid55;
            case 9:
                return R.mipmap.action_mid58;
            case 10:
                return R.mipmap.action_mid57;
            case 11:
                return R.mipmap.action_mid60;
            case 12:
                return R.mipmap.action_mid59;
            case 13:
                return R.mipmap.action_mid64;
            case 14:
                return R.mipmap.action_mid63;
            case 15:
                return R.mipmap.action_mid62;
            case 16:
                return R.mipmap.action_mid61;
            case 17:
                return R.mipmap.action_mid68;
            case 18:
                return R.mipmap.action_mid67;
            case 19:
                return R.mipmap.action_mid66;
            case 20:
                return R.mipmap.action_mid65;
            case 21:
                return R.mipmap.action_mid70;
            case 22:
                return R.mipmap.action_mid69;
            case 23:
                return R.mipmap.action_mid72;
            case 24:
                return R.mipmap.action_mid71;
            case 25:
                return R.mipmap.action_mid78;
            case 26:
                return R.mipmap.action_mid77;
            case 27:
                return R.mipmap.action_mid90;
            case 28:
                return R.mipmap.action_mid89;
            case 29:
                return R.mipmap.action_mid88;
            case 30:
                return R.mipmap.action_mid87;
            case 31:
                return R.mipmap.action_mid80;
            case 32:
                return R.mipmap.action_mid79;
            case 33:
                return R.mipmap.action_mid82;
            case 34:
                return R.mipmap.action_mid81;
            case 35:
                return R.mipmap.action_mid84;
            case 36:
                return R.mipmap.action_mid83;
            case 37:
                return R.mipmap.action_mid86;
            case 38:
                return R.mipmap.action_mid85;
            case 39:
                return R.mipmap.action_mid76;
            case 40:
                return R.mipmap.action_mid75;
            case 41:
                return R.mipmap.action_smile2;
            case 42:
                return R.mipmap.action_smile1;
            case 43:
                return R.mipmap.action_smile4;
            case 44:
                return R.mipmap.action_smile3;
            case 45:
                return R.mipmap.action_smile6;
            case 46:
                return R.mipmap.action_smile5;
            case 47:
                return R.mipmap.action_smlie8;
            case 48:
                return R.mipmap.action_smile7;
            case 49:
                return R.mipmap.action_mid74;
            case 50:
                return R.mipmap.action_mid73;
            case 51:
                return R.mipmap.action_music2;
            case 52:
                return R.mipmap.action_music1;
            case 53:
                return R.mipmap.action_music4;
            case 54:
                return R.mipmap.action_music3;
            case 55:
                return R.mipmap.action_music6;
            case 56:
                return R.mipmap.action_music5;
            case 57:
                return R.mipmap.action_music8;
            case 58:
                return R.mipmap.action_music7;
        }
        // Any code outside 1 to 58, including 0 and negatives, gets the same drawable as code 1.
        return R.mipmap.action_mid52;
    }


}
