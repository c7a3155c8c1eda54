/*
 * Custom view with only the constructor used when inflating from XML; it adds no drawing or touch
 * handling of its own.
 */
package com.privavio.jtlrobot.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RockerBtn extends View {

    public RockerBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
