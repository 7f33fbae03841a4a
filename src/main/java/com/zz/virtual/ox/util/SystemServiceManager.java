package com.zz.virtual.ox.util;

import android.content.Context;

/**
 * Holds the app context for code that has no context of its own (LocalMediaPlayer).
 * MainHostApplication sets it at start.
 */
public class SystemServiceManager {
    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
