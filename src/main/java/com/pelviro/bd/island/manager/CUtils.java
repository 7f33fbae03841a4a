/*
 * Static helpers shared by the island screens. They pick the API base by the debug flag, throttle
 * taps with one static timestamp, and give tap feedback through a scale animation and a click
 * sound. They also build media URLs, play sounds and voice prompts, show toasts, open the purchase
 * screen, make MD5 hex digests, decode and mirror bitmaps, and keep a per-player CRiskRecord as
 * Gson JSON in SharedPreferences. The record helpers build their key from the player id in the
 * UserInfo singleton, so they are meant to run once an account is set there.
 */
package com.pelviro.bd.island.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelviro.bd.island.PurchaseActivity;
import com.pelviro.bd.island.model.CRiskRecord;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.util.AudioPlayer;
import com.zz.virtual.ox.core.media.LocalMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class CUtils {
    /**
     * 获取服务器
     */
    public static String getServerUrl()
    {
        // Both bases end with a slash, so a relative API path can be appended directly.
        if (MainHostApplication.getIsDebug()) {
            return String.format("http://api3.test-server.example/");
        }
        return String.format("https://api.main-server.example/");
    }

    /**
     * One static timestamp for the whole process, so a tap on any view counts against every other
     * view's throttle.
     */
    private static long lastClickTime = 0;
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * 防重复点击检测
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Returns true only when at least 500 ms have passed since the last accepted tap, and only
        // then moves the timestamp. Rejected taps do not extend the window. For example, with an
        // accepted tap at 1000 ms, a call at 1300 returns false and leaves 1000 stored, and a call
        // at 1500 returns true.
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
            lastClickTime = curClickTime;
        }
        return flag;
    }

    /**
     * 按钮点击事件判断
     * @param view ：View
     * @param bPlay : true 播放音乐 、false不播放音乐
     * @return
     */
    public static boolean click(View view, boolean bPlay) {
        // The animation and sound run on every call, even when the throttle returns false; only
        // the return value is throttled.
        clickAnimate(view);
        if (bPlay) {
            clickSound();
        }
        return isFastClick();
    }

    public static boolean click(View view) {
        return click(view, true);
    }

    /**
     * 点击动画
     */
    public static void clickAnimate(View view) {
        if (view != null) {
            // Shrinks to 95% around a pivot 30% in from the top-left, then reverses once: 100 ms
            // each way, about 200 ms in total.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.95f,1,0.95f,Animation.RELATIVE_TO_SELF,0.3f,Animation.RELATIVE_TO_SELF,0.3f);
            scaleAnimation.setDuration(100);
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            view.startAnimation(scaleAnimation);
        }
    }

    /**
     * 是否在一个view里面
     * @param context 上下文对象
     * @param tag 所要判断处于哪个view
     * @return
     */
    public static boolean isStayView(Context context, String tag) {
        // The context must be an Activity or the cast throws ClassCastException. The tag is
        // searched for in the whole window's view tree.
        Activity activity = (Activity) context;
        View curView = activity.getWindow().getDecorView();
        View targetView = curView.findViewWithTag(tag);
        return (targetView != null);
    }

    /**
     * 获取图片的URL
     * @param path 图片名称
     * @eg: confettis/018_vehicles.png, avatars/031_dog.png等
     * @return
     */
    public static String getImageUrl(String path) {
        // Plain concatenation with no separator added, so the path is joined to the base exactly
        // as given.
        return String.format("%s%s", "https://media-bucket.example", path);
    }

    /** 点击事件 · 播放 */
    public static void clickSound() {
        try {
            // Any failure, such as a missing asset, is printed and swallowed, so the tap goes
            // silent instead of crashing.
            AssetFileDescriptor afd = MainHostApplication.getInstance().getAssets().openFd("island_click.mp3");
            AudioPlayer.getInstance().play(afd);
        } catch (Exception e) {e.printStackTrace();}
    }

    /** Toast提示框 */
    public static void showToast(String msg) {
        Toast.makeText(MainHostApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** 碰撞 · 播放 */
    public static void hitSound(){
        try {
            AssetFileDescriptor afd = MainHostApplication.getInstance().getAssets().openFd("island_hit.mp3");
            AudioPlayer.getInstance().play(afd);
        } catch (Exception e) {e.printStackTrace();}
    }

    /** 播放指定音频文件 · name ： 如 island_answer ... */
    public static void playSound(String name) {
        // The empty prefix makes the format yield name + ".mp3", e.g. "island_answer" becomes the
        // media base + "island_answer.mp3".
        AudioPlayer.getInstance().playAsync(CUtils.getImageUrl(String.format("%s%s.mp3","", name)), "", 0);
    }

    /** 播放指定音频文件 · Release模式 */
    public static void playSoundRelease(String name) {
        // Stops any voice prompt on LocalMediaPlayer first, so the two players do not overlap.
        LocalMediaPlayer.getInstance().stop();
        // A name starting with "http" is played as a full URL; any other name is mapped to base +
        // name + ".mp3" as in playSound.
        if (name.startsWith("http")) {
            AudioPlayer.getInstance().playAsync(name, "", 0);
        } else {
            AudioPlayer.getInstance().playAsync(CUtils.getImageUrl(String.format("%s%s.mp3","", name)), "", 0);
        }
    }

    /** 点击商店按钮。打开商店页面 */
    public static void startShop() {
        Intent intent = new Intent(MainHostApplication.getContext(), PurchaseActivity.class);
        // An application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainHostApplication.getContext().startActivity(intent);
    }

    /** 字符串加密MD5 */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            // The input must not be null; only the two checked exceptions are caught, and they
            // return null.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10 to two digits, e.g. 0x0A becomes "0a", so the result is always
            // 32 lowercase hex characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 语音/文字提示
     * @param content 语音内容
     */
    public static void showMsgVoice(String content) {
        if (content != null) {
            // Passes the text as the second argument, which the two-argument overload plays
            // through LocalMediaPlayer. The empty first argument means no toast is shown.
            CUtils.showMsgVoice("", content);
        }
    }

    /**
     * 语音/文字提示
     * @param json {"voice":{"content":"吧啦吧啦爸爸"}}
     */
    public static void showMsgVoice(JSONObject json) {
        JSONObject voice = json.optJSONObject("voice");
        if (voice != null) {
            // optString gives "" for absent keys, and the length checks below then skip that part.
            CUtils.showMsgVoice(voice.optString("content"), voice.optString("voiceUrl"));
        }
    }

    public static void showMsgVoice(String content, String content2) {
        // The first argument is shown as a toast, and the second is stopped-then-played on
        // LocalMediaPlayer; each is skipped when null or empty.
        if (content != null && content.length() > 0) {    //文字
            Toast.makeText(MainHostApplication.getContext(), content, Toast.LENGTH_SHORT).show();
        }
        if (content2 != null && content2.length() > 0) {    //语音
            LocalMediaPlayer.getInstance().stop();
            LocalMediaPlayer.getInstance().play(content2);
        }
    }

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and has no alpha channel, halving memory compared with
        // ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                // Runs in finally, so the resource stream is closed even if decoding throws.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 使Bitmap以镜子的形式显示
     * @param scaleX
     * 1.表原图
     * -1.表镜像翻转
     * 小于的绝对值必须大于1,1., 2., 5. 等，不能是 0.9
     * @return
     */
    public static Bitmap convertBitmap(Bitmap bitmap,  int scaleX) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // With scaleX -1 the bitmap is mirrored horizontally; with 1 it is copied unchanged. The
        // int parameter allows only whole-number factors.
        matrix.setScale(scaleX, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * The prefix plus the player id forms both the preferences file name and the key inside it, so
     * each player's record lives in its own file.
     */
    private static final String RISK_RECORD_USER = "RISK_RECORD_USER";

    /**
     * 获取当前账号用户上传的训练记录
     */
    public static CRiskRecord getLocalRiskRecord() {
        try{
            // Any failure, including a missing account, is printed and yields null.
            String str_key =  RISK_RECORD_USER + UserInfo.getInstance().getAccount().getPlayerId();
            Gson gson = new Gson();
            SharedPreferences spf_user = MainHostApplication.getContext().getSharedPreferences(str_key, Context.MODE_PRIVATE);
            String json= null;
            if (spf_user != null) {
                json= spf_user.getString(str_key,null);
            }
            // A null or empty stored string means no record, which matches the "" written for a
            // null record in saveRiskRecord.
            if (json != null && json.length() > 0) {
                return gson.fromJson(json, CRiskRecord.class);
            }
        }catch (Exception e) {e.printStackTrace();}
        return null;
    }

    /**
     * 保存用户上传的训练记录
     */
    public static void saveRiskRecord(CRiskRecord risk) {
        try{
            String str_key =  RISK_RECORD_USER + UserInfo.getInstance().getAccount().getPlayerId();
            // A null record is stored as "", which getLocalRiskRecord reads back as null.
            String json= "";
            if(risk != null) {
                json= new Gson().toJson(risk);
            }
            SharedPreferences spf_user = MainHostApplication.getContext().getSharedPreferences(str_key, Context.MODE_PRIVATE);
            if (spf_user != null) {
                // commit writes synchronously, so a read right after sees the new value.
                spf_user.edit().putString(str_key, json).commit();
            }
        }catch (Exception e) {e.printStackTrace();}
    }
}
