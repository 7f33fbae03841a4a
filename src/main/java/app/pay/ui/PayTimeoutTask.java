/*
 * Timer task fired when payment time runs out: it hides the QR container, dismisses the result
 * dialog, finishes the activity and clears the stored order code.
 */
package app.pay.ui;

import android.util.Log;
import android.view.View;

import app.pay.model.PayConfig;

import com.jalretro.sdk.xunpay.XunPayActivity;

import java.util.TimerTask;

public class PayTimeoutTask extends TimerTask {
    public final XunPayActivity activity;

    public PayTimeoutTask(XunPayActivity activity){
        this.activity = activity;
    }
    private void hideView(){
        activity.qrContainer.setVisibility(View.GONE);
    }

    @Override
    public void run() {
        if (activity == null){
            Log.e("XunPayActivity", "run: XunPayActivity = null");
            if (activity.timer != null){
                activity.timer.cancel();
            }
            return;
        }
        // A TimerTask runs on the timer's thread, so the view change is posted to the UI thread.
        activity.runOnUiThread(()->hideView());
        activity.resultDialog.dismiss();
        activity.finish();
        PayConfig.getInstance().orderCode = "";

    }
}
