/*
 * Holds a static SaveValue taking a key list and Context.
 */
package com.privavio.jtlrobot.jsons;

import android.content.Context;

import java.util.List;

public class JsonUnit {

    public static void SaveValue(List<String> keys, Context mContext) {
    }

}
