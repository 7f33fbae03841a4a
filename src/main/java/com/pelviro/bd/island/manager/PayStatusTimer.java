/*
 * Polls a payment status URL every 3 seconds on a java.util.Timer thread for at most 200 ticks. A
 * tick sends the request only while the app is in the foreground and the screen is on. Order
 * status 1 stops the timer, marks the user as a member and posts messages 152 and 151; status 2
 * posts 152 with 2. startTimer sets the URL and resets the count; stopTimer cancels the timer; the
 * scheduled task reaches step through a weak reference.
 */
package com.pelviro.bd.island.manager;

import android.os.Bundle;
import android.util.Log;

import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayStatusTimer {
    private final int intervalTime = 3000;
    private String mUrl;
    /**
     * 200 ticks × 3000 ms = 600 s, i.e. 10 minutes.
     */
    private int mMaxCount = 200; //10分钟，最多抓的验证支付结果
    private int mCount = 0;
    private Timer mTimer;

    @Override
    protected void finalize() {
        stopTimer();
    }

    public void startTimer(String url) {
        this.mUrl = url;
        mCount = 0;

        // Each call creates a new Timer and its thread; the first tick comes 3 s after the start.
        mTimer = new Timer();
        mTimer.schedule(new PayTimeTask(this), intervalTime, intervalTime);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void step() {
        // After 200 counted ticks, the next tick cancels the timer instead of polling.
        if (mCount >= mMaxCount) {
            stopTimer();
            return;
        }
        // The count also goes up on ticks skipped in the background, so time spent hidden uses up
        // the 10-minute budget.
        mCount++;

        //检查App处于显示状态，且Android系统处于开屏状态
        if (!com.pelviro.coll.app.util.CUtils.isApplicationInBackground()
                && com.pelviro.coll.app.util.CUtils.isApplicationScreenOn()) {
            HttpRequest.getInstance().get(mUrl, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object response) {
                    // Responses that are not a JSONObject are ignored; a missing "data" object
                    // throws JSONException, which is caught below.
                    if(response instanceof JSONObject){
                        JSONObject json = (JSONObject) response;
                        try {
                            JSONObject data = json.getJSONObject("data");
                            // A missing orderStatus gives 0, which matches neither branch, so
                            // polling goes on.
                            int orderStatus = data.optInt("orderStatus");  //1=交易完成 2=支付关闭
                            JSONArray awardArray = data.optJSONArray("awards");

                            if (orderStatus == 1) {  //支付成功，停止定时器 && 发支付成功消息
                                // Cancelling first means no further polls are scheduled after
                                // success.
                                stopTimer();
                                UserInfo.getInstance().getUser().setIsMember(1);
                                HandleManager.getInstance().postMessage(152, 1);

                                Bundle bundle = new Bundle();
                                // Awards travel as a JSON array string, "[]" when absent.
                                bundle.putString("awards", awardArray != null ? awardArray.toString() : "[]");
                                HandleManager.getInstance().postMessage(151, bundle);
                            } else if (orderStatus == 2) {  //支付关闭
                                // The timer is not stopped here, so polling continues until the
                                // count runs out or stopTimer is called.
                                HandleManager.getInstance().postMessage(152, 2);
                            }
                        }catch (JSONException e) { e.printStackTrace(); }
                    }
                }
            });
        } else {
            Log.i("PayStatusTimer", "pay state query InBackground");
        }
    }

    static class PayTimeTask extends TimerTask {
        /**
         * A weak reference, so a pending task does not keep the PayStatusTimer reachable; once it
         * is collected, finalize cancels the timer.
         */
        private final WeakReference<PayStatusTimer> mHolder;

        public PayTimeTask(PayStatusTimer timer) {
            mHolder = new WeakReference<PayStatusTimer>(timer);
        }

        public PayStatusTimer getHolder() {
            return mHolder.get();
        }

        @Override
        public void run() {
            // Does nothing once the holder has been collected.
            if ( getHolder() != null) {
                getHolder().step();
            }
        }
    }
}
