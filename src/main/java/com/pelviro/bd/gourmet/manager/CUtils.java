/*
 * Static helpers for click feedback, sound and voice playback, toasts, opening the purchase
 * screen, MD5 hex digests, compact number and duration text, and the stored guide step. click runs
 * the press animation, then the optional click sound, then the debounce check whose result tells
 * the caller whether to act. The debounce keeps one static timestamp shared by every caller, so a
 * tap on any view blocks taps on all views for 500 ms. getGuideId and saveGuide share one private
 * SharedPreferences file.
 */
package com.pelviro.bd.gourmet.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.pelviro.bd.gourmet.PurchaseActivity;
import com.pelviro.bd.gourmet.model.CConstants;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.util.AudioPlayer;
import com.zz.virtual.ox.core.media.LocalMediaPlayer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class CUtils {
    /**
     * Both base URLs end in a slash, so callers append relative paths.
     */
    public static String getServerUrl() {
        return MainHostApplication.getIsDebug()?"http://api-debug.gourmet-server.example/":"https://api.gourmet-server.example/";
    }

    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * True only when at least MIN_CLICK_DELAY_TIME ms have passed since the last accepted click,
     * and only then does lastClickTime move; taps at 0, 300 and 600 ms give true, false, true,
     * because the rejected tap does not reset the window.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
            lastClickTime = curClickTime;
        }
        return flag;
    }

    public static boolean click(View v, boolean sound) {
        clickAnimate(v);
        if (sound) {
            clickSound();
        }
        return isFastClick();
    }

    public static boolean click(View v) {
        return click(v, true);
    }

    public static void clickAnimate(View v) {
        if (v != null) {
            // Shrinks to 95% around a point 30% in from the left and top, and the single reversed
            // repeat scales it back, so the press lasts 200 ms and ends at full size.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1F, 0.95f, 1F, 0.95f, ScaleAnimation.RELATIVE_TO_SELF, 0.3F, ScaleAnimation.RELATIVE_TO_SELF, 0.3F);
            scaleAnimation.setDuration(100);
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
            v.startAnimation(scaleAnimation);
        }
    }

    public static void clickSound() {
        try {
            // Errors opening or playing the asset are only logged, so the click goes on without
            // sound.
            AudioPlayer.getInstance().play(MainHostApplication.getInstance().getAssets().openFd("gourmet_click.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isStayView(Context context, String tag) {
        // The context must be an Activity or the cast throws; the result is true when any view in
        // its window carries the tag.
        Activity activity = (Activity) context;
        View mView = activity.getWindow().getDecorView().findViewWithTag(tag);
        return mView != null;
    }

    public static void playSound(String path) {
        // The path goes straight after the host, so it must start with a slash: "/coin" becomes
        // the host followed by "/coin.mp3".
        String url = String.format("%s%s.mp3", "https://sound-assets.gourmet-server.example", path);
        AudioPlayer.getInstance().playAsync(url, "", 0);
    }

    public static void startShop(Context context) {
        Intent intent = new Intent(MainHostApplication.getContext(), PurchaseActivity.class);
        // The application context is not an Activity, so NEW_TASK is needed to start an Activity
        // from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainHostApplication.getContext().startActivity(intent);
    }

    public static void showToast(String msg) {
        Toast toast = Toast.makeText(MainHostApplication.getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static String stringToMD5(String text) {
        byte[] digest;
        try {
            // Returns null if UTF-8 or MD5 is unavailable.
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder(2 * digest.length);
        for (final byte b : digest) {
            // Masking turns the signed byte into 0..255, and values below 16 get a leading zero so
            // each byte gives two characters, e.g. 0x0a becomes "0a", for 32 lowercase hex
            // characters in all.
            int i = b & 255;
            if (i < 16) {
                stringBuilder.append("0");
                stringBuilder.append(Integer.toHexString(i));
            } else {
                stringBuilder.append(Integer.toHexString(i));
            }
        }
        return stringBuilder.toString();
    }

    public static void showMsgVoice(String vioceUrl) {
        if (vioceUrl != null) {
            showMsgVoice("", vioceUrl);
        }
    }

    public static void showMsgVoice(JSONObject jsonObject) {
        // jsonObject must not be null; a missing "content" or "voiceUrl" comes back as an empty
        // string, and that part is skipped.
        JSONObject voiceObj = jsonObject.optJSONObject("voice");
        if (voiceObj != null) {
            String content = voiceObj.optString("content");
            String voiceUrl = voiceObj.optString("voiceUrl");
            showMsgVoice(content, voiceUrl);
        }
    }

    public static void showMsgVoice(String content, String voiceUrl) {
        if (content != null && content.length() > 0) {
            Toast toast = Toast.makeText(MainHostApplication.getContext(), content, Toast.LENGTH_SHORT);
            toast.show();
        }
        if (voiceUrl != null && voiceUrl.length() > 0) {
            // Stopping first ends any clip still playing before the new one starts.
            LocalMediaPlayer.getInstance().stop();
            LocalMediaPlayer.getInstance().play(voiceUrl);
        }
    }

    public static String getCoinUnit(int count) {
        return getCoinUnit(count, 3);
    }

    public static String getCoinUnit(int count, int mi) {
        String rs = "";

        // With the default mi of 3, 2500 gives "2.5k", 123456 gives "12.35w" and 999 stays "999".
        if (count >= Math.pow(10, mi) && count < Math.pow(10, mi + 1)) {
            rs = String.format("%.1fk", (float) count / 1000);
        } else if (count >= Math.pow(10, mi + 1)) {
            rs = String.format("%.2fw", (float) count / 10000);
        } else {
            rs = Integer.toString(count);
        }
        return rs;
    }

    public static int getGuideId() {
        int guideId = CConstants.GUIDE_NONE;

        try {
            SharedPreferences sps = MainHostApplication.getContext().getSharedPreferences("gourmet_guide", Context.MODE_PRIVATE);
            if (sps != null) {
                // GUIDE_NONE is returned when nothing is stored or reading fails.
                guideId = sps.getInt("gourmet_guide", CConstants.GUIDE_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return guideId;
    }

    public static void saveGuide(int _guideId) {
        try {
            SharedPreferences sps = MainHostApplication.getContext().getSharedPreferences("gourmet_guide", Context.MODE_PRIVATE);
            if (sps != null) {
                // commit writes synchronously, so a getGuideId call right after it sees the new
                // value.
                sps.edit().putInt("gourmet_guide", _guideId).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String stampToTimer(int mSecond) {
        String rs = "";
        // Uses the largest fitting unit and at most one smaller one: 90 gives 1 minute 30 seconds,
        // 3725 gives 1 hour 2 minutes with seconds dropped, and 90000 gives 1 day only.
        if (mSecond < 60) {
            rs = String.format("%d秒", mSecond);
        } else if (mSecond < 3600) {
            rs = String.format("%d分%d秒", mSecond / 60, mSecond % 60);
        } else if (mSecond < 86400) {
            rs = String.format("%d时%d分", mSecond / 3600, mSecond % 3600 / 60);
        } else {
            rs = String.format("%d天", mSecond / 3600 / 24);
        }
        return rs;
    }
}
