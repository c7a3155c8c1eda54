package com.symezo.app.bluetoothlehelper;

import android.content.Context;

import java.io.File;

public class OTAUpdate {

    private final Context mContext;

    private OTAUpdate(Context context) {
        mContext = context;
    }

    public static OTAUpdate getInstance(Context context) {
        return new OTAUpdate(context);
    }

    /**
     * The firmware image file that DefaultOTAActivity sends, in the app's own files.
     */
    public String getSaveLocation() {
        return new File(mContext.getFilesDir(), "firmware.bin").getPath();
    }
}
