/*
 * Static helpers shared across the app: click feedback with a time gate, coin count formatting,
 * permission, screen and process state queries, manifest metadata and stored long values, order
 * launch through the XunPay SDK, device ID lookup, and two global flags. All state lives in static
 * fields, so every caller in the process shares the click time, pay mode, preferences handle,
 * pause flag and back counter. Click sounds go through the shared AudioPlayer, so they interrupt
 * whatever it was playing.
 */
package com.pelviro.coll.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.jalretro.sdk.xunpay.XunPayTask;
import com.jalretro.sdk.xunpay.entity.GoodsInfo;
import com.jalretro.sdk.xunpay.entity.RequestEntity;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUtils {
    private static final String TAG = "CUtils";
    /**
     * Updated only when isFastClick() returns true, so rejected clicks do not extend the wait.
     */
    private static long lastClickTime = 0;
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static int payWay = -1;
    private static SharedPreferences sharedPreferences;
    private static boolean g_isPause = false;
    private static int g_backCount = 0;

    /**
     * Returns true when at least 500 ms have passed since the last accepted click. Example: last
     * accepted at 1000, a call at 1400 returns false and keeps 1000; a call at 1500 returns true
     * and stores 1500.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if ( now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * The animation and sound run on every call; only the returned value is gated by time.
     */
    public static boolean click(View view, boolean isSound){
        clickAnimate(view);
        if(isSound) clickSound();
        return isFastClick();
    }

    public static boolean click(View view){
        return click(view, true);
    }

    public static void clickAnimate(View v){
        if(v!=null) {
            // Shrinks to 95% around a point 30% in from the left and top edges over 100 ms, then
            // plays once in reverse, so the view dips and returns in about 200 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0.3f);
            scaleAnimation.setDuration(100);
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            v.startAnimation(scaleAnimation);
        }
    }

    /**
     * Uses the synchronous asset play, so the clip is prepared on the calling thread and does
     * nothing if AudioPlayer.init() has not run.
     */
    public static void clickSound(){
        try {
            AudioPlayer.getInstance().play(MainHostApplication.getInstance().getAssets().openFd("click.mp3"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getCoinUnit(int coins){
        // Delegates, with bit 3, to the getCoinUnit of the CUtils class in the other package.
        return com.pelviro.bd.gourmet.manager.CUtils.getCoinUnit(coins,3);
    }

    /**
     * The divisors stay 1000 and 10000 whatever bit is. With bit 3: 999 gives "999", 1500 gives
     * "1.5k", and 25000 gives "2.50w".
     */
    public static String getCoinUnit(int coins, int bit){
        if(coins>=Math.pow(10,bit) && coins<Math.pow(10,bit+1)) {
            return String.format("%.1fk", coins*1.0f/1000);
        }else if(coins>=Math.pow(10,bit+1)) {
            return String.format("%.2fw", coins*1.0f/10000);
        }else {
            return Integer.toString(coins);
        }
    }

    /**
     * Only checks and never requests; below API 23 permissions are granted at install, so the
     * result is true.
     */
    public static boolean hasPermission(Context context){
        Log.d("CUtils","hasPermission");
        if(Build.VERSION.SDK_INT >= 23){
            if(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    public static boolean isApplicationInBackground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        // True only when this app's own process is not at foreground importance.
        return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isApplicationScreenOn() {
        Context context = MainHostApplication.getContext();
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Tries the key as a string, then as an int: a stored int 5 yields "5", and a missing key
     * yields "0" because Bundle.getInt defaults to 0. Any exception leaves the result "", so
     * callers never get null.
     */
    public static String getMetaData(String key) {
        String ret = "";
        try {
            ApplicationInfo ai = MainHostApplication.getContext().getPackageManager().getApplicationInfo(MainHostApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if(ai == null) return ret;
            ret = ai.metaData.getString(key);
            if(ret==null || ret.length()<=0) {
                ret = String.valueOf(ai.metaData.getInt(key));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(ret == null) ret = "";
        return ret;
    }

    public static long getLongData(Context context, String key) {
        // The preferences file is opened once with the first context passed and then reused; a
        // missing key reads as 0.
        if(sharedPreferences==null)
            sharedPreferences = context.getSharedPreferences("virtualhost_config", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }

    public static void saveLongData(Context context, String key, long value) {
        if(sharedPreferences==null)
            sharedPreferences = context.getSharedPreferences("virtualhost_config", Context.MODE_PRIVATE);
        // apply() writes to disk in the background, while the in-memory value is visible to
        // readers at once.
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Every listed JSON key is required: a missing or mistyped one throws JSONException, no order
     * is sent, and "" is returned. Otherwise it returns baseUrl joined directly to the query path
     * and order code; for example, baseUrl "B" and order "42" give
     * "Bcif/order/api/queryPaySuccess?orderSn=42".
     */
    public static String startPay(Activity activity, String baseUrl, String json){
        String queryCode = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            RequestEntity entity = new RequestEntity();
            entity.appSecret = jsonObject.getString("appSecret");
            entity.appId = jsonObject.getString("appId");
            entity.checkCode = jsonObject.getString("checkCode");
            entity.goodsType = jsonObject.getInt("goodsType");
            entity.orderCode = jsonObject.getString("orderCode");
            entity.orderDescription = jsonObject.getString("orderDescription");
            // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 becomes exactly
            // 0.1 rather than its binary expansion.
            entity.orderPreferentialAmount = BigDecimal.valueOf(jsonObject.getDouble("orderPreferentialAmount"));
            entity.orderPrice = BigDecimal.valueOf(jsonObject.getDouble("orderPrice"));
            entity.privateKey = jsonObject.getString("privateKey");

            ArrayList<GoodsInfo> goodsInfos = new ArrayList<>();

            JSONArray jarray = jsonObject.getJSONArray("goodList");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsonObj = jarray.getJSONObject(i);
                GoodsInfo goodsInfo = new GoodsInfo();
                goodsInfo.setGoodsId(jsonObj.getString("goodsId"));
                goodsInfo.setGoodsName(jsonObj.getString("goodsName"));
                goodsInfo.setGoodsUnitPrice(BigDecimal.valueOf(jsonObj.getDouble("goodsUnitPrice")));
                goodsInfo.setQuantity(jsonObj.getInt("quantity"));
                goodsInfos.add(goodsInfo);
            }
            entity.goodsInfos = goodsInfos;

            queryCode = String.format("%s%s=%s",baseUrl,"cif/order/api/queryPaySuccess?orderSn",entity.orderCode);
            XunPayTask xunPayTask = new XunPayTask(activity, entity);
            //自定义下单dialog的logo
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            xunPayTask.setThumbImage(bitmap);
            xunPayTask.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return queryCode;
    }

    /**
     * Reaches the hidden ServiceManager.getService through reflection; the result is true only
     * when a service with that name is registered, and any reflection failure yields false.
     */
    public static boolean isXunPaySupport() {
        try
        {
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method method = c.getDeclaredMethod("getService", String.class);
            Object boundServiceObj = method.invoke(null, "xunpayservice");

            if(boundServiceObj != null) {
                Log.d(TAG, "isXunPaySupport true");
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only after setPayWay(1); payWay starts at -1.
     */
    public static boolean xunPay() { return payWay == 1; }

    public static int getPayWay() { return payWay; }
    public static void setPayWay(int way) { payWay = way; }

    public static String getDeviceId(Activity activity){
        return getIMEI(activity, false);
    }

    /**
     * With isAsk set and the permission missing, it starts the permission request with code 301
     * and returns "" at once; the answer arrives later in the activity's permission callback.
     * Without isAsk nothing is checked, and a thrown exception is caught and gives "".
     */
    public static String getIMEI(Activity activity, boolean isAsk) {
        String imei = "";
        try {
            if(isAsk && ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE)!= PermissionChecker.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_PHONE_STATE},301);
                return "";
            }
            TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            if(Build.VERSION.SDK_INT >= 26)
                imei = tm.getImei();
            else
                imei = tm.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(imei==null) imei = "";
        return imei;
    }

    public static boolean isSpecialScreen(Context context){
        // The context must be an Activity or the cast throws. The real metrics include system
        // bars, and only that exact width and height match.
        Activity currentVisibleActivity = (Activity)context;
        Window win = currentVisibleActivity.getWindow();
        WindowManager wm = win.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels == 368 && dm.heightPixels == 448;
    }

    /**
     * These only set the shared flag that isPause() reports; nothing else here reads it.
     */
    public static void pause() {
        g_isPause = true;
    }
    public static void resume() {
        g_isPause = false;
    }
    public static boolean isPause() { return g_isPause; }

    public static void addBackCount() { g_backCount++; }
    public static void delBackCount() { g_backCount--; }
    /**
     * Back is enabled only when the count is exactly 0, so each addBackCount() needs a matching
     * delBackCount(); an extra delete makes the count negative and keeps back disabled.
     */
    public static boolean isEnableBack() { return g_backCount == 0; }

    /**
     * Ignores the activity and always returns true.
     */
    public static boolean needPermission(Activity activity){
        return true;
    }
}
