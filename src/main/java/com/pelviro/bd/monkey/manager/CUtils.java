/*
 * Static helpers shared by the game screens: click feedback with a 500 ms throttle, sounds and
 * toasts, resource and server URL building, MD5 hex hashing, and a play-time limiter. The limiter
 * keeps a 600-second budget in the "monkey_config" preferences. enterApp reads the stored window
 * start and used seconds, then does one of three things: it resets the budget, posts
 * MESSAGE_TIME_VIEW at once, or resumes a one-second countdown through loadTimer. The countdown
 * saves the used seconds once a minute and posts MESSAGE_TIME_VIEW when it reaches zero. All state
 * is static, so every caller shares one throttle clock, one preferences handle and one countdown.
 */
package com.pelviro.bd.monkey.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.pelviro.bd.monkey.PurchaseActivity;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CConstants;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.util.AudioPlayer;
import com.zz.virtual.ox.core.media.LocalMediaPlayer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CUtils {
    /**
     * Opened lazily by getLongData or saveLongData on first use and reused after that.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Time in ms of the last click isFastClick let through; it starts at 0, so the first call
     * passes.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * Returns true only when at least MIN_CLICK_DELAY_TIME ms have passed since the last accepted
     * click, and only then moves lastClickTime. Example: with a click accepted at 1000, calls at
     * 1300 and 1500 give false (300 < 500) and then true, and the rejected call does not push the
     * window back.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean flag = false;
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
            lastClickTime = curClickTime;
        }
        return flag;
    }

    /**
     * Plays the press animation and the optional sound before the throttle check, so feedback
     * shows even when a rapid repeat gets false back; callers act only on true.
     */
    public static boolean click(View view, boolean sound) {
        clickAnimate(view);
        if (sound) {
            clickSound();
        }
        return isFastClick();
    }

    public static boolean click(View view) {
        return click(view, true);
    }

    /**
     * Shrinks the view to 95% around a pivot at 30% of its width and height for 100 ms, then the
     * single reversed repeat grows it back, 200 ms in all, ending at full size. A null view is
     * ignored.
     */
    public static void clickAnimate(View v) {
        if (v != null) {
            ScaleAnimation sa = new ScaleAnimation(1f, 0.95f, 1f, 0.95f,
                    Animation.RELATIVE_TO_SELF,
                    0.3f,
                    Animation.RELATIVE_TO_SELF,
                    0.3f);
            sa.setDuration(100);
            sa.setRepeatCount(1);
            sa.setRepeatMode(Animation.REVERSE);
            v.startAnimation(sa);
        }
    }

    /**
     * Failures opening or playing the bundled asset are printed and swallowed, so a missing sound
     * never interrupts the click.
     */
    public static void clickSound() {
        try {
            AudioPlayer.getInstance().play(MainHostApplication.getInstance().getAssets().openFd("monkey_click.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context must be an Activity, because it is cast before its decor view is searched; true
     * means a view carrying the tag is currently in that window.
     */
    public static boolean isStayView(Context context, String tag) {
        View view = ((Activity) context)
                .getWindow().getDecorView()
                .findViewWithTag(tag);
        return view != null;
    }

    public static void hitSound() {
        try {
            AudioPlayer.getInstance().play(MainHostApplication.getInstance().getAssets().openFd("monkey_hit.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the address from RES_URL, the given path and ".mp3", so SOUND_REWARD ends in
     * "/sound/reward.mp3", and hands it to playAsync.
     */
    public static void playSound(String url) {
        AudioPlayer.getInstance().playAsync(String.format("%s%s.mp3", CConstants.RES_URL, url), "", 0);
    }

    public static String getResUrl(String urlNo) {
        return String.format("%s%s", CConstants.RES_URL, urlNo);
    }

    /**
     * Starts PurchaseActivity from the application context, which is not an Activity, so
     * FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
     */
    public static void startShop() {
        Intent intent = new Intent();
        intent.setClass(MainHostApplication.getContext(), PurchaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainHostApplication.getContext().startActivity(intent);
    }

    public static void showToast(String message) {
        Toast toast = Toast.makeText(MainHostApplication.getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * String转MD5
     *
     * @param str 类型String的原文
     *            return 返回类型：String：MD5加密密文
     */
    public static String stringToMD5(String str) {
        // str must be non-null. The method returns null only if UTF-8 or MD5 is unavailable;
        // otherwise it returns 32 lowercase hex digits.
        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("utf-8"));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            return null;
        }
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int i;
            // Maps the signed byte to 0..255; for example, -1 becomes 255 and prints "ff".
            if (b < 0) {
                i = 256 + b;
            } else {
                i = b;
            }
            // toHexString drops leading zeros, so values below 16 get one zero added: 10 prints
            // "0a", keeping two digits per byte.
            if (i< 16){
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(i));
        }
        return hexString.toString();
    }

    /**
     * Chooses the debug server when the host application reports debug mode.
     */
    public static String getServerUrl() {
        return MainHostApplication.getIsDebug() ?
                CConstants.SERVER_DEBUG_URL :
                CConstants.SERVER_URL;

    }

    /**
     * Reads the "voice" object. optString yields "" for absent fields, which the other overload
     * treats as nothing to show or play.
     */
    public static void showMsgVoice(JSONObject jsonObject) {
        JSONObject message = jsonObject.optJSONObject("voice");
        if (message != null) {
            showMsgVoice(message.optString("content"), message.optString("voiceUrl"));
        }
    }

    /**
     * The two parts are independent: a non-empty content shows a short toast, and a non-empty
     * voiceUrl stops the shared LocalMediaPlayer before the new clip is played.
     */
    public static void showMsgVoice(String content, String voiceUrl) {
        if (content != null && content.length() > 0) {
            Toast toast = Toast.makeText(MainHostApplication.getContext(), content, Toast.LENGTH_SHORT);
            toast.show();
        }
        if (voiceUrl != null && voiceUrl.length() > 0) {
            LocalMediaPlayer.getInstance().stop();
            LocalMediaPlayer.getInstance().play(voiceUrl);
        }
    }

    /**
     * Returns 0 for keys never saved, which gives enterApp its first-launch case.
     */
    public static long getLongData(String key) {
        if (sharedPreferences == null) {
            sharedPreferences = MainHostApplication.getContext().getSharedPreferences("monkey_config", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getLong(key, 0);
    }

    public static void saveLongData(String key, long value) {
        if (sharedPreferences == null) {
            sharedPreferences = MainHostApplication.getContext().getSharedPreferences("monkey_config", Context.MODE_PRIVATE);
        }
        // apply writes to disk in the background, and the new value is visible to getLongData at
        // once.
        sharedPreferences.edit().putLong(key, value).apply();
    }

    private static long sStartTime;

    /**
     * Play budget in seconds (10 minutes); every stored time in this limiter is in seconds.
     */
    private static final long sMaxUseTime = 10 * 60;

    /**
     * Seconds left in the current budget; enterApp sets it and the countdown lowers it, down to
     * -30.
     */
    private static long sLeftUseTime = sMaxUseTime;

    /**
     * The window check subtracts used seconds from the time since the window began, so the budget
     * refills after 600 seconds not spent playing. Example with lastStartTime 1000 and useTime
     * 600: at 2200, 2200 - 600 - 1000 = 600 resets and restarts. At 2100 the result is 500, and
     * because useTime is full, MESSAGE_TIME_VIEW is posted with no countdown. With useTime 240 at
     * 1300 the result is 60, so 360 seconds are resumed. A first launch reads 0 for both keys and
     * resets.
     */
    public static void enterApp() {
        long lastStartTime = getLongData("lastStartTime");
        long useTime = getLongData("useTime");
        long currentTime = System.currentTimeMillis() / 1000;
        sStartTime = currentTime;
        if (currentTime - useTime - lastStartTime >= sMaxUseTime) {
            saveLongData("useTime", 0);
            saveLongData("lastStartTime", currentTime);
            sLeftUseTime = sMaxUseTime;
            loadTimer();
        } else if (useTime >= sMaxUseTime) {
            HandleManager.getInstance().postMessage(
                    CConstants.MESSAGE_TIME_VIEW);
        } else {
            sLeftUseTime = sMaxUseTime - useTime;
            loadTimer();
        }

    }

    /**
     * One Timer thread is shared by every countdown; only tasks are cancelled, never the Timer, so
     * it can take a new task on each entry. A cancelled TimerTask cannot be scheduled again, which
     * is why loadTimer builds a fresh one.
     */
    private static Timer sTimer = new Timer();

    /** The running countdown; an entry replaces it, so the game's time is counted once. */
    private static TimerTask sTimerTask;

    /**
     * The first tick comes one second after scheduling, then every second on the Timer's own
     * thread.
     */
    private static void loadTimer() {
        if (sTimerTask != null) {
            sTimerTask.cancel();
        }
        sTimerTask = new TimerTask() {
            @Override
            public void run() {
                sLeftUseTime--;
                // Saves progress on whole minutes only, including zero: with 540 left it stores 60
                // used, and at 0 it stores 600. Negative values are skipped, so the stored use
                // never goes above 600.
                if (sLeftUseTime >= 0 && sLeftUseTime % 60 == 0) {
                    Log.d("CUtils", "剩余使用时间" + sLeftUseTime + "秒");
                    saveLongData("useTime", sMaxUseTime - sLeftUseTime);
                }
                // Keeps ticking 30 s past zero, then stops; the timer stays for the next entry.
                if (sLeftUseTime <= -30) {
                    cancel();
                } else if (sLeftUseTime == 0) {
                    HandleManager.getInstance().postMessage(
                            CConstants.MESSAGE_TIME_VIEW);
                }
            }
        };
        sTimer.schedule(sTimerTask, 1000, 1000);
    }
}
