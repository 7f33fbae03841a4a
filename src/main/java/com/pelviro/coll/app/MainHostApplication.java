package com.pelviro.coll.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.pelviro.coll.app.util.AudioPlayer;
import com.zz.virtual.ox.util.SystemServiceManager;

/**
 * The app's Application: it starts the shared audio and gives the app context to the rest of the
 * code.
 */
public class MainHostApplication extends Application {
    private static MainHostApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        SystemServiceManager.setAppContext(this);
        AudioPlayer.getInstance().init();
    }

    public static MainHostApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * The manifest's debuggable flag picks the games' debug servers.
     */
    public static boolean getIsDebug() {
        return (sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
