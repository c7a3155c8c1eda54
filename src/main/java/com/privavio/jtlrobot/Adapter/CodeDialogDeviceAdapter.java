/*
 * Shows a list of Pattern objects as single text rows and reports the tapped row to one registered
 * Listener. The adapter keeps the caller's list and reads it on every getCount and getView, so
 * edits to that list appear after notifyDataSetChanged.
 */
package com.privavio.jtlrobot.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privavio.jtlrobot.models.Pattern;

import java.util.List;

public class CodeDialogDeviceAdapter extends BaseAdapter {

    private Context mContext;
    private List<Pattern> mPatterns;
    private Listener mListener;

    /**
     * Receives the position of the tapped row, which is also its index in the patterns list.
     */
    public interface Listener {
        void onSelected(int row);
    }

    public CodeDialogDeviceAdapter(Context context, List<Pattern> patterns) {
        mContext = context;
        mPatterns = patterns;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPatterns.size();
    }

    @Override
    public Object getItem(int position) {
        return mPatterns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a missing view is inflated; a recycled one is reused as it is. The root of the
            // built-in simple_list_item_1 layout is a TextView, which is why the cast below holds.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mPatterns.get(position).getString());
        // The handler calls mListener directly, so setListener must be called before any row can
        // be tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelected(position);
            }
        });
        return convertView;
    }
}
