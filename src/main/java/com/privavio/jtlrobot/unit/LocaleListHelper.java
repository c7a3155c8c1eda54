package com.privavio.jtlrobot.unit;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Helper class for holding the implementation for API 24-specific LocaleList introductions.
 */
public final class LocaleListHelper  {

    /**
     * LocaleList exists only from API 24, so call this only on API 24 or higher.
     */
    public static LocaleList create(Locale[] localesToAdd) {
        return new LocaleList(localesToAdd);
    }

    // Does nothing.
    public static void noop() {}

}
