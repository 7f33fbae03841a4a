/*
 * Polls an order-status URL every 3 seconds from startTimer until the order is paid or 200 runs
 * have passed, roughly ten minutes. The Timer thread calls step through PayTimeTask, which holds
 * the poller only weakly. stopTimer cancels the timer, and it is called on a paid response, at the
 * cap and in finalize. step skips the request while the app is in the background or the screen is
 * off, but those runs still count toward the cap.
 */
package com.pelviro.bd.gourmet.manager;

import android.os.Bundle;
import android.util.Log;

import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//轮询查询支付状态
public class PayStatusTimer {
    static class PayTimeTask extends TimerTask {

        private final WeakReference<PayStatusTimer> mHolder;

        public PayTimeTask(PayStatusTimer holder) {
            // The weak reference lets the poller be collected while the Timer thread still holds
            // this task, and run then does nothing.
            mHolder = new WeakReference<PayStatusTimer>(holder);
        }

        public PayStatusTimer getHolder() {
            return mHolder.get();
        }

        @Override
        public void run() {
            PayStatusTimer thiz = getHolder();
            if (thiz != null) {
                thiz.step();
            }
        }
    }

    private Timer mTimer;
    private final int intervalTime = 3000;
    private String mUrl;

    private int mMaxCount = 100*2;

    private int mCount = 0;

    public void startTimer(String url) {
        mUrl = url;
        mCount = 0;
        mTimer = new Timer();
        // The first query comes one interval after start, then one every interval; resetting
        // mCount gives each start the full 200 runs.
        mTimer.schedule(new PayTimeTask(this), intervalTime, intervalTime);
    }

    protected void finalize() {
        stopTimer();
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void step() {
        // Reaching the cap cancels the timer and this run sends no query.
        if (mCount >= mMaxCount) {
            stopTimer();
            return;
        }

        mCount++;

        if (com.pelviro.coll.app.util.CUtils.isApplicationInBackground()
                || !com.pelviro.coll.app.util.CUtils.isApplicationScreenOn()) {
            Log.i("PayStatusTimer", "pay state query InBackground");
            return;
        }

        HttpRequest.getInstance().get(mUrl, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object obj) {
                if (obj instanceof JSONObject) {
                    JSONObject param = (JSONObject) obj;
                    try {
                        // getJSONObject throws when "data" is missing, and the catch then ignores
                        // that response.
                        JSONObject data = param.getJSONObject("data");
                        int orderStatus = data.optInt("orderStatus");
                        JSONArray awards = data.optJSONArray("awards");
                        // Status 1 stops polling, marks the user as a member, and posts 150 with 1
                        // and then 149 with the awards as a JSON array string, empty when absent;
                        // status 2 posts 150 with 2 and polling goes on; other values change
                        // nothing.
                        if (orderStatus == 1) {
                            stopTimer();
                            UserInfo.getInstance().getUser().setIsMember(1);
                            HandleManager.getInstance().postMessage(150, 1);
                            Bundle bundle = new Bundle();
                            bundle.putString("awards", awards != null ? awards.toString() : new JSONArray().toString());
                            HandleManager.getInstance().postMessage(149, bundle);
                        } else if (orderStatus == 2) {
                            HandleManager.getInstance().postMessage(150, 2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
