/*
 * Fragment that reports the outcome of a help-buy request and offers a confirm button that
 * finishes the activity held by PayConfig. The result code picks the text: 0 means success, 1
 * means the app is not supported, and any other value means failure. The code also goes into the
 * arguments, so a fragment recreated through the no-argument constructor restores it in
 * onCreateView. Text and button sizes are derived from the screen size.
 */
package app.pay.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.pay.model.PayConfig;

import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.utils.Utils;

public class HelpBuyNoticeFragment extends Fragment {

    public TextView notifyText;
    public Button confirmButton;
    public int result;

    /**
     * Finishes the activity held by PayConfig, which is not necessarily the one hosting this
     * fragment.
     */
    public final View.OnClickListener confirmClickListener = HelpBuyNoticeFragment::closeActivity;
    public Context context;
    public HelpBuyNoticeFragment(Context context, int result){
        this.result = 0;
        this.context = context;
        this.result = result;
        Bundle args = new Bundle();
        args.putInt("result", result);
        setArguments(args);
    }

    /** The system recreates the fragment through this one; result comes back from the arguments. */
    public HelpBuyNoticeFragment(){
    }

    public static void closeActivity(View v){
        PayConfig.getInstance().activity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.helpbuy_notify_fragment, container, false);
        // A null context means the system built this fragment with the no-argument constructor, so
        // both fields are restored from the host activity and the arguments.
        if (context == null) {
            context = requireActivity();
            result = getArguments().getInt("result");
        }
        notifyText = view.findViewById(R.id.tv_notify);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(confirmClickListener);
        Log.d("HPNoticeFragment", "onCreateView: ret = " + result);
        if (result == 0){
            notifyText.setText(R.string.help_buy_success);
        }else if (result == 1){
            notifyText.setText(R.string.help_buy_app_not_support);
        }else {
            notifyText.setText(R.string.help_buy_fail);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Point point = Utils.getScreenParams(context);
        int height = point.y;
        int width = point.x;
        // On a 1200-pixel-high screen the text gets 1200*2/3+5 = 805 pixels, and the button below
        // gets 1200/6 = 200.
        params.height = height * 2 / 3 + 5;

        notifyText.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(confirmButton.getLayoutParams());
        params.height = height / 6;
        params.topMargin = 5;
        // The button spans the screen width less 44 pixels, for example 676 on a 720-pixel-wide
        // screen.
        params.width = width - 44;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        confirmButton.setLayoutParams(params);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
