/*
 * Shows an order screen with the product logo, description and price, and lets the user pick a
 * payment way that opens a QR or list fragment in one container. onCreate shows a loading dialog
 * unless the static typesLoaded flag is set, then sends an asynchronous pay-type query whose
 * callback is given the shared handler. By its cases, the handler takes message 3 as the JSON
 * array of pay types, 8 as a raw order-status string and 2 as a request to close the screen.
 * Status replies are rewrapped and passed to the callback held in PayConfig. A result dialog
 * appears only when the reply's order code matches the one stored there. onDestroy and release
 * both clear the handler and unregister the lib manager.
 */
package com.jalretro.sdk.xunpay;

import app.pay.ui.PayListFragment;
import app.pay.ui.PayTimeoutTask;
import app.pay.ui.QRFragment;
import app.pay.model.PayConfig;
import app.pay.network.PayNetwork;
import app.pay.network.PaySupportWayCallback;
import app.pay.service.XunPayLibManager;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalretro.sdk.xunpay.base.BaseResponse;
import com.jalretro.sdk.xunpay.callback.IPayResponseCallback;
import com.jalretro.sdk.xunpay.entity.RequestEntity;
import com.jalretro.sdk.xunpay.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunPayActivity extends AppCompatActivity implements View.OnClickListener, XunPayLibManager.PayServiceHost {

    /**
     * Resource array indexed by payType - 1, so payType 2 uses index 1; resetView recycles it and
     * sets it to null, so it serves only one resetView pass per instance.
     */
    public TypedArray paymentIcons;
    public TextView priceText, contentText;
    public FrameLayout qrContainer;
    public LinearLayout paymentWaysLayout;
    public ImageView paymentIcon1, paymentIcon2;
    public Button selectButton;

    public RequestEntity requestEntity;
    public ImageView productLogo;
    public Bitmap productIcon;
    public ScrollView orderScroll;

    public XunPayLibManager payLibManager;

    public Dialog loadingDialog;
    public Dialog resultDialog;
    public Timer timer;

    /**
     * Set to the array length in resetView; it stays 0 if parsing throws before that assignment,
     * which then takes the unsupported-payment branch.
     */
    public int paymentCount;
    /**
     * Keeps the server's order; onClick reads indexes 0 and 1, which are the same entries
     * resetView puts on the two icons.
     */
    public ArrayList<Integer> payTypes = new ArrayList<>();

    public static boolean setTypesLoaded(boolean types) {
        typesLoaded = types;
        return typesLoaded;
    }

    /**
     * Static, so it is shared by every instance; when true, onCreate skips the loading dialog, and
     * onDestroy clears it again.
     */
    public static boolean typesLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_layout);

        if (!typesLoaded){
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this, R.style.XunDialog);
            }
            loadingDialog.setContentView(R.layout.xxun_pay_loading_layout);
            loadingDialog.show();
        }

        // 拉取支持的支付方式
        PayNetwork network = PayNetwork.getInstance();
        IPayResponseCallback payCallback = PayConfig.getInstance().payCallback;
        Request request = new Request.Builder().get().url("https://pay-gateway.example/sys/queryAllPayType").build();
        // The handler was created while the activity was built on the main thread, so messages
        // posted to it are handled there only after onCreate returns and the views below have been
        // found.
        network.client.newCall(request).enqueue(new PaySupportWayCallback(network, payCallback, handler));

        qrContainer = findViewById(R.id.qr_fragment);
        orderScroll = findViewById(R.id.sub_order_layout);
        paymentIcons = getResources().obtainTypedArray(R.array.payment_icon);

        productLogo = findViewById(R.id.product_logo);
        paymentIcon1 = findViewById(R.id.payment_ways_1);
        paymentIcon2 = findViewById(R.id.payment_ways_2);
        contentText = findViewById(R.id.product_content);
        priceText = findViewById(R.id.product_price);
        paymentWaysLayout = findViewById(R.id.payment_ways);
        selectButton = findViewById(R.id.select_payments);
        selectButton.setOnClickListener(this);
        paymentIcon1.setOnClickListener(this);
        paymentIcon2.setOnClickListener(this);


        // On notched screens the logo is centred and pushed down 50 pixels.
        if (Utils.isNotchScreen()) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = 50;
            productLogo.setLayoutParams(lp);
        }

        // Put here by XunPayTask.commit; the order description and price are read from it below,
        // so the extra must be present.
        requestEntity = (RequestEntity) getIntent().getSerializableExtra("request");
        productIcon = getIntent().getParcelableExtra("icon");

        // 禁止转场动画重叠
        if (Build.VERSION.SDK_INT >= 21) {
            Log.d("XunPayActivity", "onCreate:  set enter transition overlap false");
            getWindow().setAllowEnterTransitionOverlap(false);
            Log.d("XunPayActivity", "onCreate:  set return transition overlap false");
            getWindow().setAllowReturnTransitionOverlap(false);
        }

        if (productIcon != null) {
            productLogo.setImageBitmap(productIcon);
        }

        contentText.setText(requestEntity.orderDescription);
        priceText.setText("¥" + requestEntity.orderPrice);

        // Publishes this activity and the device IP through the PayConfig singleton before the lib
        // manager is registered.
        PayConfig.getInstance().activity = this;
        PayConfig.getInstance().ipAddress = Utils.getIPAddress(this);
        payLibManager = new XunPayLibManager(this);
        payLibManager.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("XunPayActivity", "onDestroy: ");

        // Reset so the next launch shows the loading dialog again.
        typesLoaded = false;
        if (timer != null)
            timer.cancel();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Dropping pending messages keeps queued status or type replies from touching a destroyed
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (payLibManager != null)
            payLibManager.unregister();
    }

    // 处理支付方式列表、订单状态和结束页面的消息
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.d("XunPayActivity", "handleMessage: " + msg.what);
            // 关闭加载框
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            switch (msg.what) {
                case 3: // 支付方式列表
                    setTypesLoaded(true);
                    resetView((JSONArray) msg.obj);
                    break;
                case 8: // 订单状态
                    // A null status returns early, so release in the finally block below is
                    // skipped and the handler stays live.
                    if (msg.obj == null) {
                        Log.d("XunPayActivity", "handleMessage: null");
                        return;
                    }

                    String resp = (String) msg.obj;
                    Log.d("XunPayActivity", "handleMessage: onResponse: " + resp);
                    try {
                        // 解析订单状态并回调给主控
                        String outerOrderCode;
                        int status;
                        boolean isPaidSuccess = false;

                        // Expects an outer object whose string field PL holds JSON text, e.g.
                        // {"PL":"{\"orderCode\":\"A1\",\"tradeStatus\":1}"} gives orderCode A1 and
                        // status 1.
                        JSONObject data = new JSONObject(resp);
                        String PL = data.getString("PL");

                        JSONObject payload = new JSONObject(PL);
                        outerOrderCode = payload.getString("orderCode");
                        status = payload.getInt("tradeStatus");

                        // The callback always gets code 0000 with orderCode and orderStatus;
                        // orderStatusDesc is added only when tradeStatus is 1, and any other
                        // status counts as not paid.
                        JSONObject response = new JSONObject();
                        response.put("code", "0000");
                        response.put("msg", "success");
                        JSONObject data_in_json = new JSONObject();
                        data_in_json.put("orderCode", outerOrderCode);
                        data_in_json.put("orderStatus", status);

                        if (status == 1){
                            //支付成功
                            isPaidSuccess = true;
                            data_in_json.put("orderStatusDesc", "支付成功");
                        } else {
                            //支付失败
                            isPaidSuccess = false;
                        }

                        response.put("data", data_in_json);

                        BaseResponse baseResponse = new BaseResponse();
                        baseResponse.responseCode = response.toString();

                        // 回调订单支付状态
                        PayConfig.getInstance().payCallback.onResponse(baseResponse);

                        final boolean finalIsPaidSuccess = isPaidSuccess;
                        Log.d("XunPayActivity", "onResponse: ---------" + PayConfig.getInstance().orderCode + ", " +  outerOrderCode);
                        //主控 order code 不相等 拒绝
                        boolean validCode1 = (PayConfig.getInstance().orderCode != null);
                        boolean isBlankCode = validCode1 && PayConfig.getInstance().orderCode.equals("");
                        boolean validCode3 = validCode1 && PayConfig.getInstance().orderCode.equals(outerOrderCode);
                        Log.d("XunPayActivity", "onResponse: is not null?: " + validCode1 + ", blank: " + isBlankCode + ", equalCode: " + validCode3);
                        if (validCode1 && !isBlankCode && validCode3) {
                            if (XunPayActivity.this != null) {
                                XunPayActivity.this.runOnUiThread(() -> showResultDialog(finalIsPaidSuccess));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        Log.d("XunPayActivity", "End yourself now!");
                        // Runs whether parsing succeeded or threw, so after one non-null status
                        // message the handler is cleared and later messages to it are lost.
                        release(XunPayActivity.this);
                    }
                    break;
                case 2: // 结束支付页面
                    finish();
                    break;
                default:
                    break;
            }
        }

        // 显示支付结果弹窗
        private void showResultDialog(boolean isPaidSuccess) {
            Log.d("XunPayActivity", "showDialog: ");
            if (resultDialog == null) {
                resultDialog = new Dialog(XunPayActivity.this, R.style.XunNoticeDialog);
            }
            resultDialog.setContentView(R.layout.xxun_pay_result_layout);
            ImageView imageView = resultDialog.findViewById(R.id.show_result);
            TextView textView = resultDialog.findViewById(R.id.result_text);

            int strId;
            if (isPaidSuccess) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.general_icon_win));
                strId = R.string.pay_success;
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.binding_icon_fail));
                strId = R.string.pay_fail;
            }
            textView.setText(getText(strId));

            //设置点击事件外不消失
            resultDialog.setCanceledOnTouchOutside(false);
            if (!XunPayActivity.this.isFinishing() && !resultDialog.isShowing()) {
                resultDialog.show();
                Log.d("XunPayActivity", "showDialog: show");
                // Created on first show and cancelled in onDestroy.
                if (null == timer) {
                    timer = new Timer();
                }
                timer.schedule(new PayTimeoutTask(XunPayActivity.this), 3000);
            }
        }
    };

    // 根据支持的支付方式更新界面
    private void resetView(JSONArray data){
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject msg = data.getJSONObject(i);
                // The cast requires payType to be stored as an Integer; a long or string value
                // throws a ClassCastException, which the JSONException catch does not take.
                int type = (int) msg.get("payType");
                payTypes.add(type);
            }

            paymentCount = data.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Count 0 shows a toast and closes the screen, 1 shows only the first icon, 2 shows both
        // icons, and 3 or more hides the icons and shows the button that opens the list fragment.
        if (paymentCount <= 0) {
            Toast.makeText(this, getString(R.string.unsupport_payment), Toast.LENGTH_SHORT).show();
            Log.d("XunPayActivity", "resetView: 不支持");
            finish();
        } else if (paymentCount == 1) {
            selectButton.setVisibility(View.GONE);
            paymentWaysLayout.setVisibility(View.VISIBLE);
            paymentIcon2.setVisibility(View.GONE);
            // With types [3], the first icon takes the resource at index 2, or 0 if that entry is
            // not a resource.
            int type = payTypes.get(paymentCount - 1);
            paymentIcon1.setImageResource(paymentIcons.getResourceId(type - 1, 0));
        } else if (paymentCount == 2){
            selectButton.setVisibility(View.GONE);
            paymentIcon2.setVisibility(View.VISIBLE);
            paymentWaysLayout.setVisibility(View.VISIBLE);
            int type = payTypes.get(paymentCount - 2);
            paymentIcon1.setImageResource(paymentIcons.getResourceId(type - 1, 0));
            int type2 = payTypes.get(paymentCount - 1);
            paymentIcon2.setImageResource(paymentIcons.getResourceId(type2 - 1, 0));
        } else {
            selectButton.setVisibility(View.VISIBLE);
            paymentWaysLayout.setVisibility(View.GONE);
        }
        // Recycled in every branch, including the finishing one, so paymentIcons is null after the
        // first call.
        paymentIcons.recycle();
        paymentIcons = null;
    }

    /**
     * Static so the handler's finally block can clear the owning activity's handler field and
     * unregister its manager.
     */
    public static void release(XunPayActivity xunPayActivity) {
        if (xunPayActivity.handler != null) {
            xunPayActivity.handler.removeCallbacksAndMessages(null);
            xunPayActivity.handler = null;
        }

        if (xunPayActivity.payLibManager != null) {
            xunPayActivity.payLibManager.unregister();
        }
    }

    //显示支付界面
    public void showQrPayment(int type){
        orderScroll.setVisibility(View.GONE);
        qrContainer.setVisibility(View.VISIBLE);
        Log.d("XunPayActivity", "showQRView: replace");
        replaceFragment(new QRFragment(this, requestEntity, type));
    }


    /**
     * Replaces whatever fragment the qr_fragment container holds, with no transition; commit
     * applies the change asynchronously.
     */
    public final void replaceFragment(Fragment fragment) {
        Log.d("XunPayActivity", "replaceFragment: start transaction");
        if (getSupportFragmentManager() == null) return;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(R.id.qr_fragment, fragment);
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        Log.d("XunPayActivity", "finish: ");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.payment_ways_1) { //推荐支付方式1
            Log.d("XunPayActivity", "onClick: " + String.valueOf(payTypes.get(0)));
            //显示二维码
            showQrPayment(payTypes.get(0));
        } else if (id == R.id.payment_ways_2) { //推荐支付方式2
            Log.d("XunPayActivity", "onClick: " + String.valueOf(payTypes.get(1)));
            //显示二维码
            showQrPayment(payTypes.get(1));
        } else if (id == R.id.select_payments) {
            orderScroll.setVisibility(View.GONE);
            qrContainer.setVisibility(View.VISIBLE);
            replaceFragment(new PayListFragment(payTypes, this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XunPayActivity", "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("XunPayActivity", "onStop: ");
    }
}
