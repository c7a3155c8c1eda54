/*
 * Static helpers with no shared state: hiding the soft keyboard, writing byte arrays as uppercase
 * hex with or without separators, checking whether GPS or network location is on, testing whether
 * this app's package owns the top running task, and zero-padding an hour and minute into HH:MM
 * text.
 */
package com.privavio.jtlrobot.unit;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.Locale;

public class CommonUtil {


    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null while the window has no decor yet, and then there is no token
        // to hide the keyboard from.
        View v = activity.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Example: {0x0A, 0xFF} gives "0A,  FF,  ", with a separator after the last byte as well; null
     * or empty input returns null.
     */
    public static String bytesToHexString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();

        if (data != null && data.length > 0) {
            for (byte datas : data) {
                // Masking stops sign extension, so byte -1 becomes 255 and prints as "ff", not
                // "ffffffff".
                int v = datas & 0xFF;
                String hexStr = Integer.toHexString(v);
                if (hexStr.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hexStr).append(",").append("  ");
            }
            return stringBuilder.toString().toUpperCase();
        } else {
            return null;
        }
    }

    /**
     * Same encoding with no separators, e.g. {0x0A, 0xFF} gives "0AFF"; null or empty returns
     * null.
     */
    public static String bytesToHexStringTrim(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();

        if (data != null && data.length > 0) {
            for (byte datas : data) {
                int v = datas & 0xFF;
                String hexStr = Integer.toHexString(v);
                if (hexStr.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hexStr);
            }
            return stringBuilder.toString().toUpperCase();
        } else {
            return null;
        }
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Compares the package of the top activity in the most recent running task with this context's
     * package; a null context gives false.
     */
    public static boolean isForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
            if (!TextUtils.isEmpty(tasksInfo.get(0).topActivity.getPackageName())) {
                if (tasksInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pads each part to two digits, e.g. (7, 5) gives "07:05"; values of 10 or more are used as
     * they are.
     */
    public static String getTimeStr(int hourOfDay, int minute) {
        String hourStr = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        return String.format(Locale.CHINA, "%s:%s", hourStr, minuteStr);
    }
}
