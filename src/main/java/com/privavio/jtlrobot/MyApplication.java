/*
 * Stores the application context statically at startup; it stays null until onCreate has run.
 */
package com.privavio.jtlrobot;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
