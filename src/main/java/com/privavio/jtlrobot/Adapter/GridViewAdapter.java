/*
 * Grid adapter for a strip of action pictures, each item a drawable resource id, with one
 * highlighted selection and an optional delete badge on each item. Deleting an item also removes
 * the action code at the same index from the hosting CustomControlActivity. The picture list and
 * that code list must therefore keep the same order and length, and the adapter's context must be
 * that activity.
 */
package com.privavio.jtlrobot.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privavio.jtlrobot.CustomControlActivity;
import com.privavio.jtlrobot.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<Integer> mList;
    public boolean isdeletemode = false;                          //长按后进入删除模式
    public boolean isnormol = false;                              //动作选择栏的适配器
    public int mselectItem = -1;                                  //选中项，-1表示没有选中

    /**
     * The list is held, not copied, so a delete here changes the caller's list.
     */
    public GridViewAdapter(Context context, List<Integer> list) {
        mContext = context;
        mList = list;
    }

    public void setSelectedItem(int selectItem) {
        mselectItem = selectItem;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
        image.setImageResource(mList.get(position));
        // Every view sets its background on each bind, so a recycled view never keeps an old
        // yellow highlight.
        convertView.setBackgroundColor(position == mselectItem ? Color.YELLOW : Color.TRANSPARENT);
        // The badge shows only in delete mode, and never in the action choice adapter.
        delete.setVisibility(isdeletemode && !isnormol ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除动作图片和同一位置的动作码
                mList.remove(position);
                ((CustomControlActivity) mContext).getcode().remove(position);
                ((CustomControlActivity) mContext).clancetimerTask();
                // Keeps the highlight on the same picture after the shift. With item 3 selected,
                // deleting item 1 moves the selection to 2, and deleting item 3 itself moves it to
                // 2. When nothing is selected (-1) it stays -1, since no position is at or below
                // -1.
                if (position <= mselectItem) {
                    mselectItem--;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
