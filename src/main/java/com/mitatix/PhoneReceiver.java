/*
 * Reads the current call state from the telephony service whenever a broadcast arrives, then
 * prints whether the phone is idle, ringing or off-hook to standard output. No state is kept
 * between broadcasts.
 */
package com.mitatix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

// 来电广播接收器
public class PhoneReceiver extends BroadcastReceiver {
    TelephonyManager telephonyManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state comes from the service at the moment of handling, not from the intent.
        TelephonyManager tm = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
        
        // 判断电话状态
        switch (tm.getCallState()) {
        case TelephonyManager.CALL_STATE_IDLE:
            System.out.println("挂断");
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            System.out.println("响铃");
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            System.out.println("接听");
            break;
        }
    }

}
