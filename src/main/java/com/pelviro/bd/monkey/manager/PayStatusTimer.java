/*
 * Polls a payment-status URL every three seconds until the order completes or 200 ticks have
 * passed. startTimer resets the count and schedules a PayTimeTask on a new Timer. Each tick calls
 * step, which counts, skips the request while the app is in the background or the screen is off,
 * and otherwise issues a GET. An orderStatus of 1 stops polling, marks the user as a member and
 * posts MESSAGE_PAY_BACK and MESSAGE_PAY_AWARD; an orderStatus of 2 posts MESSAGE_PAY_BACK with 2
 * while polling goes on.
 */
package com.pelviro.bd.monkey.manager;

import android.os.Bundle;
import android.util.Log;

import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CConstants;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayStatusTimer {
    /**
     * Delay in ms before the first poll and between polls; with mMaxCount this caps polling near
     * 200 × 3 s = 600 s.
     */
    private final int intervalTime = 3000;
    private Timer mTimer;
    private String mUrl;
    private int mMaxCount = 200;
    private int mCount = 0;

    /**
     * PayTimeTask holds this object only weakly, so the Timer thread does not keep it alive; once
     * it is collected, this cancels the Timer.
     */
    @Override
    protected void finalize() {
        stopTimer();
    }

    public void startTimer(String url) {
        mUrl = url;
        // The 200-tick limit is per order.
        mCount = 0;
        mTimer = new Timer();
        PayTimeTask payTimeTask = new PayTimeTask(this);
        mTimer.schedule(payTimeTask, intervalTime, intervalTime);
    }

    public void stopTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Ticks skipped in the background still count, so the 200 limit measures elapsed ticks, not
     * requests sent. The stop happens on the tick after the 200th.
     */
    public void step() {
        if (mCount >= mMaxCount) {
            stopTimer();
            return;
        }
        // 计数
        mCount++;

        if (com.pelviro.coll.app.util.CUtils.isApplicationInBackground() ||
                !com.pelviro.coll.app.util.CUtils.isApplicationScreenOn()) {
            Log.i("PayStatusTimer", "pay state query InBackground");
            return;
        }

        HttpRequest.getInstance().get(mUrl, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        // A reply without a "data" object throws here and is only printed. A
                        // missing orderStatus reads as 0, which matches neither branch, so polling
                        // continues.
                        JSONObject statusData = jsonObject.getJSONObject("data");
                        int status = statusData.optInt("orderStatus");
                        JSONArray array = statusData.optJSONArray("awards");
                        if (status == 1) {
                            // 停止计时器循环轮询
                            stopTimer();
                            UserInfo.getInstance().getUser().setIsMember(1);
                            // 支付完成
                            HandleManager.getInstance().postMessage(
                                CConstants.MESSAGE_PAY_BACK,
                                1
                            );
                            Bundle bundle = new Bundle();
                            // Awards are sent as the array's JSON text, or "[]" when absent, so
                            // receivers always get array text.
                            bundle.putString("awards", array != null ? array.toString() : "[]");
                            HandleManager.getInstance().postMessage(
                                CConstants.MESSAGE_PAY_AWARD,
                                    bundle
                            );
                        } else if (status == 2) {
                            // Status 2 is posted without stopping the timer, so each later tick
                            // that sees it posts again.
                            HandleManager.getInstance().postMessage(
                                    CConstants.MESSAGE_PAY_BACK,
                                    2
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The class is static so it carries no implicit reference to its owner, and the weak reference
     * lets the owner be collected while the Timer still runs this task; after that, run does
     * nothing.
     */
    static class PayTimeTask extends TimerTask {
        private final WeakReference<PayStatusTimer> mHolder;

        public PayTimeTask(PayStatusTimer holder) {
            mHolder = new WeakReference<>(holder);
        }

        public PayStatusTimer getHolder() {
            return mHolder.get();
        }


        @Override
        public void run() {
            if (null != mHolder && null != getHolder()) {
                getHolder().step();
            }
        }
    }
}
