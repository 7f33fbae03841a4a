/*
 * Serves as the common base for the app's screens. Before the window is created it may switch to
 * an alternate theme. It pauses and resumes a shared local player, CUtils playback and each
 * MediaPlayer handed out by getPlayer in step with the activity lifecycle. A player stays in the
 * tracked list from getPlayer until it is passed to dropPlayer. Back key events are swallowed
 * while CUtils.isEnableBack() is false, and any toast stored in _toast is cancelled on destroy.
 */
package com.pelviro.coll.app;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelviro.coll.app.util.CUtils;
import com.zz.virtual.ox.core.media.LocalMediaPlayer;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {
    private ArrayList<MediaPlayer> activePlayers = new ArrayList<>();
    protected Toast _toast = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the window. Either the
        // global setting equal to 1 or CUtils.isSpecialScreen being true picks it.
        if(Settings.Global.getInt(getContentResolver(), "com.xxun.is_special_screen", 0) == 1 || CUtils.isSpecialScreen(this))
            setTheme(R.style.AppBSDTheme);
        super.onCreate(savedInstanceState);
    }

    protected void hideToast() {
        if (_toast != null) {
            _toast.cancel();
            _toast = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideToast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalMediaPlayer.getInstance().pause();
        CUtils.pause();
        for (int i = 0; i < activePlayers.size(); i ++) {
            activePlayers.get(i).pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalMediaPlayer.getInstance().resume();
        CUtils.resume();
        for (int i = 0; i < activePlayers.size(); i ++) {
            activePlayers.get(i).start();
        }

    }

    public MediaPlayer getPlayer() {
        MediaPlayer player = new MediaPlayer();
        activePlayers.add(player);
        return player;
    }

    public void dropPlayer(MediaPlayer player) {
        activePlayers.remove(player);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                !CUtils.isEnableBack()) {
            // 直接返回true，不让后续事件处理器处理
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
