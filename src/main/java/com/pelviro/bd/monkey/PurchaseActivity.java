/*
 * Shows up to three purchasable goods, lets the user pick one and pay through a QR-code layer, and
 * handles collecting awards. onCreate binds the views and registers the handler, then the
 * checkPayWay reply triggers purchaseList, which fills mPurchaseList and calls updateView,
 * updateBtn and selectAward in that order. Pay buttons go through buyVip's consent layer to
 * createOrder, whose server reply returns as message 149 to onPayBuy; award collection returns as
 * message 151 to onPayAward. mCurrentView and mCurrentGoodId carry the selection from click to
 * order, and onDestroy nulls the lists so late network callbacks that check them return early.
 */
package com.pelviro.bd.monkey;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.monkey.layer.AwardLayer;
import com.pelviro.bd.monkey.layer.PayQrcodeLayer;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.PayStatusTimer;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.model.CPayData;
import com.pelviro.bd.monkey.model.CPurchase;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;
import com.pelviro.coll.app.layer.VipTipLayer;
import com.pelviro.coll.app.util.AudioPlayer;
import com.jalretro.sdk.xunpay.base.BaseRequest;
import com.jalretro.sdk.xunpay.base.BaseResponse;
import com.jalretro.sdk.xunpay.callback.IPayResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity implements IPayResponseCallback, View.OnClickListener {

    private Context mContext;
    /**
     * Goods from the latest takeAward reply; cleared and refilled on every reply, and nulled in
     * onDestroy so a reply arriving after close returns without work.
     */
    private List<CGoods> mAwardGoodsList = null;
    /**
     * Filled in the purchase-list network callback and read by updateView's UI runnable and
     * findPurchaseWithId; the copy-on-write list lets those reads iterate without locking against
     * a refill.
     */
    private CopyOnWriteArrayList<CPurchase> mPurchaseList;
    /**
     * Id of the selected goods, copied from the selected box's tag (the CPurchase id stored by
     * updateView); stays 0 until a tagged box is read, and onPayBuy uses it to find the CPurchase
     * shown in the QR layer.
     */
    private long mCurrentGoodId;
    private LinearLayout mViewBuyBox;
    private LinearLayout mViewGetBox;
    private LinearLayout mViewPayBox;
    private LinearLayout mViewBox1;
    private LinearLayout mViewBox2;
    private LinearLayout mViewBox3;
    private ImageView mImg1;
    private ImageView mImg2;
    private ImageView mImg3;
    /**
     * Starts as mViewBox1 (set in initView), so the first item is highlighted once the list loads.
     */
    private LinearLayout mCurrentView;//选择框

    /**
     * Restarted with a new status URL for each order in onPayBuy; onDestroy stops and nulls it,
     * and onPayBuy skips it when null.
     */
    PayStatusTimer mPayStatusTimer = new PayStatusTimer();

    /**
     * Holds the activity only weakly through WeakHandler, and drops any message once the holder is
     * gone or finishing, so posts that arrive after close never touch views.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T t) {
            super(t);
        }
        @Override
        public void handleMessage(Message msg) {
            PurchaseActivity activity = (PurchaseActivity) getHolder();
            if (null == activity)
                return;
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
            // Bundle key "payload" holds the CPayData JSON built in createOrder's callback.
            case 149: {//extra中携带支付信息
                activity.onPayBuy(msg.getData());
                break;
            }
            // arg1 == 1 shows the success toast, anything else the failure toast asking to close
            // the QR layer and order again; either way the player info is refetched.
            case 150: {
                if (msg.arg1 == 1) {
                    CUtils.showToast("支付成功");
                }else {
                    CUtils.showToast("支付失败，请关闭二维码界面，重新下单");
                }
                HttpRequest.getInstance().getPlayerInfo();
                break;
            }
            // Bundle key "awards" holds the CGoods list JSON built in the takeAward callback.
            case 151: {
                activity.onPayAward(msg.getData());
                break;
            }
            }
        }
    }

    /**
     * Created with this activity as the weak holder; onCreate passes the activity to
     * HandleManager.paste and onDestroy to HandleManager.free.
     */
    @Handle(name = "PurchaseActivity")
    public MyHandler<Activity> handler = new MyHandler<>(PurchaseActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.monkey_purchase_layout);
        initView();
        try {
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        mPurchaseList = new CopyOnWriteArrayList<>();
        mAwardGoodsList = new ArrayList<>();

        // The reply object is ignored, so the goods list is requested whatever checkPayWay
        // returns.
        HttpRequest.getInstance().checkPayWay(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object o) {
                purchaseList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null!=mPayStatusTimer){
            mPayStatusTimer.stopTimer();
            mPayStatusTimer = null;
        }
        HandleManager.getInstance().free(this, getClass());
        if (mPurchaseList != null) {
            mPurchaseList.clear();
            mPurchaseList = null;
        }
        if (mAwardGoodsList != null) {
            mAwardGoodsList.clear();
            mAwardGoodsList = null;
        }
        HttpRequest.getInstance().getPlayerInfo();
    }

    /**
     * The pay buttons, the get button and all three goods boxes share this activity's onClick;
     * tv_buy_box, tv_get_box and tv_pay_box are alternative button rows that updateView,
     * selectAward and the takeAward callback show or hide.
     */
    private void initView() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_buy_wechat).setOnClickListener(this);
        findViewById(R.id.tv_buy_alipay).setOnClickListener(this);
        findViewById(R.id.tv_get).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        this.mViewBuyBox = findViewById(R.id.tv_buy_box);
        this.mViewGetBox = findViewById(R.id.tv_get_box);
        this.mViewPayBox = findViewById(R.id.tv_pay_box);

        mImg1 = findViewById(R.id.purchase_1_img);
        mViewBox1 = findViewById(R.id.purchase_1_box);
        mViewBox1.setOnClickListener(this);
        mImg2 = findViewById(R.id.purchase_2_img);
        mViewBox2 = findViewById(R.id.purchase_2_box);
        mViewBox2.setOnClickListener(this);
        mImg3 = findViewById(R.id.purchase_3_img);
        mViewBox3 = findViewById(R.id.purchase_3_box);
        mViewBox3.setOnClickListener(this);

        mCurrentView = mViewBox1;
    }

    /**
     * Decodes the payload, restarts the status timer on the new status URL, then opens a
     * PayQrcodeLayer tagged "PayQrcodeLayer" only when CUtils.isStayView finds no view with that
     * tag, so a second order while the layer is up restarts polling but opens no second layer.
     */
    public void onPayBuy(Bundle bundle) {
        String payload = bundle.getString("payload");
        if (null != payload){
            CPayData payData = new Gson().fromJson(payload, CPayData.class);
            if(null != payData){
                if(null!= mPayStatusTimer){
                    mPayStatusTimer.stopTimer();
                    mPayStatusTimer.startTimer(payData.getPayStatusUrl());
                }
            }
            // May be null when the selected id is not in the list; setPayData is called with it
            // either way.
            CPurchase pCurrent = findPurchaseWithId(mCurrentGoodId);

            if(!CUtils.isStayView(mContext, "PayQrcodeLayer")) {
                PayQrcodeLayer layer = new PayQrcodeLayer(mContext);
                layer.setTag("PayQrcodeLayer");
                layer.showWithScale();
                layer.setPayData(pCurrent, payData);
            }
        }
    }

    /**
     * The TypeToken supplies the full List<CGoods> type, which a plain class literal cannot carry
     * because of erasure; the reward sound plays on every call, while the AwardLayer opens only if
     * none with the same tag is already shown.
     */
    public void onPayAward(Bundle bundle) {
        String awardJson = bundle.getString("awards");
        if (null != awardJson){
            List<CGoods> goodslist = new Gson().fromJson(awardJson, new TypeToken<List<CGoods>>(){}.getType());
            CUtils.playSound("/sound/reward");

            if(!CUtils.isStayView(mContext, "AwardLayer")) {
                AwardLayer layer = new AwardLayer(mContext);
                layer.setTag("AwardLayer");
                layer.setGoodList(goodslist);
                layer.showWithScale();
            }
        }
    }

    /**
     * Posts to the UI thread because it is called from a network callback. Rows: a channel
     * meta-data containing "union_sjtc" shows the pay row, any other the buy row, and the get row
     * is hidden until selectAward reveals it. Items 0, 1 and 2 go to boxes 1, 2 and 3; with two
     * items, box 3 keeps no tag and no image.
     */
    public void updateView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPurchaseList == null)
                    return;

                String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                mViewGetBox.setVisibility(View.GONE);;
                if (channel.contains("union_sjtc")) {
                    mViewBuyBox.setVisibility(View.GONE);
                    mViewPayBox.setVisibility(View.VISIBLE);
                }else {
                    mViewBuyBox.setVisibility(View.VISIBLE);
                    mViewPayBox.setVisibility(View.GONE);
                }

                int size = mPurchaseList.size();
                ImageView img = mImg1;
                View view = mViewBox1;
                findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        img = mImg1;
                        view = mViewBox1;
                    } else if (i == 1) {
                        img = mImg2;
                        view = mViewBox2;
                    } else if (i == 2) {
                        img = mImg3;
                        view = mViewBox3;
                    }

                    CPurchase vo = mPurchaseList.get(i);
                    if (img != null) {
                        try {
                            // The tag is set before the image load, so the box stays selectable by
                            // id even if Glide throws.
                            view.setTag(vo.getId());
                            // SIZE_ORIGINAL on both axes makes Glide keep the image's own pixel
                            // size instead of scaling it to the view.
                            Glide.with(mContext).load(vo.getBigPic()).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(img);
                        } catch (IllegalArgumentException e) {//mContext可能已经被杀掉，无需处理
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void updateBtn() {
        // 高亮当前选中的商品，并记录其商品ID
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                if (channel.contains("union_sjtc"))
                    return;

                try {
                    Drawable drawable;
                    drawable = (mCurrentView==mViewBox1? getResources().getDrawable(R.drawable.monkey_shape_content_ffed23): null);
                    mImg1.setBackground(drawable);

                    drawable = (mCurrentView==mViewBox2? getResources().getDrawable(R.drawable.monkey_shape_content_ffed23): null);
                    mImg2.setBackground(drawable);

                    drawable = (mCurrentView==mViewBox3? getResources().getDrawable(R.drawable.monkey_shape_content_ffed23): null);
                    mImg3.setBackground(drawable);

                    if(mCurrentView !=null && mCurrentView.getTag() != null) {
                        mCurrentGoodId = (long) mCurrentView.getTag();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Linear scan returning the first CPurchase whose id matches, or null when the list is gone or
     * holds no match.
     */
    public CPurchase findPurchaseWithId(long id){
        if (mPurchaseList != null) {
            for(int i = 0; i<mPurchaseList.size(); i++){
                if(mPurchaseList.get(i).getId() == id){
                    return mPurchaseList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Does nothing unless the selected box has a tag. Alipay button: payType 1 under xunPay or 6
     * otherwise, channel 1, model 3. WeChat button: payType 2 under xunPay or 1 otherwise, channel
     * 2, model 2. Any other view, such as tv_pay, sends only userId, goodsId and storeOpenTime.
     */
    public void createOrder(final View view) {
        if (mCurrentView != null && mCurrentView.getTag() != null) {
            mCurrentGoodId = (long) mCurrentView.getTag();
            // Captured as final because the reply callback needs to know which button placed the
            // order.
            final boolean bPayWechat = (view.getId() == R.id.tv_buy_wechat);

            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("userId", UserInfo.getInstance().getAccount().getUserId());
                jsonobj.put("goodsId", mCurrentGoodId);
                if (view.getId() == R.id.tv_buy_alipay) {
                    jsonobj.put("payType", com.pelviro.coll.app.util.CUtils.xunPay()? 1 : 6);
                    jsonobj.put("payChannel", 1);
                    jsonobj.put("payModel", 3);
                }else if (view.getId() == R.id.tv_buy_wechat) {
                    jsonobj.put("wxAppId", "YOUR_WX_APP_ID");
                    jsonobj.put("payType", com.pelviro.coll.app.util.CUtils.xunPay()? 2 : 1);
                    jsonobj.put("payChannel", 2);
                    jsonobj.put("payModel", 2);
                }
                // Local device time in "yyyy-MM-dd HH:mm:ss" form; a JSONException is only logged
                // and the request is still sent.
                String storeOpenTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                jsonobj.put("storeOpenTime", storeOpenTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().createOrder(jsonobj, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object o) {
                    // The URL key is "url" under xunPay and "codeUrl" otherwise. For a non-WeChat
                    // order without xunPay the code URL is replaced by the server's H5 page:
                    // server URL S and orderSn 42 give S + "cif/aliPay/h5Pay?orderSn=42". The
                    // status URL is built the same way for queryPaySuccess.
                    if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;
                        int payModel;
                        String orderSn = jsonObject.optString("orderSn");
                        String codeUrl = jsonObject.optString(com.pelviro.coll.app.util.CUtils.xunPay()? "url" : "codeUrl");
                        if(bPayWechat){
                            payModel = 2;
                        }else{
                            codeUrl = com.pelviro.coll.app.util.CUtils.xunPay()? codeUrl : String.format("%s%s=%s", CUtils.getServerUrl(), "cif/aliPay/h5Pay?orderSn", orderSn);
                            payModel = 1;
                        }
                        String queryUrl = String.format("%s%s=%s", CUtils.getServerUrl(), "cif/order/api/queryPaySuccess?orderSn", orderSn);
                        Gson gson = new Gson();
                        CPayData pData = new CPayData(codeUrl, queryUrl,payModel);
                        Bundle data = new Bundle();
                        data.putString("payload", gson.toJson(pData));

                        // The result reaches onPayBuy through message 149 rather than a direct
                        // call from this callback.
                        HandleManager.getInstance().postMessage(149, data);
                    }
                }
            });
        }
    }

    /**
     * Opens the parental-consent layer and plays the configured VIP voice, if any; only leave code
     * 1 continues. payType 1 places an order via createOrder with the clicked view; any other
     * value fetches a "vip" QR code and shows its redirectUrl.
     */
    public void buyVip(View view, int payType) {
        VipTipLayer.Builder builder = new VipTipLayer.Builder(this, "该内容为付费内容，必须经过家长同意才能开通");
        VipTipLayer tipLayer = builder.create();
        tipLayer.setLeaveListener(new VipTipLayer.LeaveListen() {
            @Override
            public void onLeave(int code) {
                switch (code) {
                case 1: {
                    if (payType == 1) {
                        createOrder(view);
                    }else {
                        // This path gives the layer no CPurchase and an empty status URL, and
                        // never starts mPayStatusTimer.
                        HttpRequest.getInstance().qrCode("vip", new HttpCallback.HttpClientListener() {
                            @Override
                            public void onCallback(Object o) {
                                if (o instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) o;
                                    final String qrCodeUrl = jsonObject.optString("redirectUrl");

                                    PurchaseActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!CUtils.isStayView(mContext, "PayQrcodeLayer")) {
                                                PayQrcodeLayer layer = new PayQrcodeLayer(mContext);
                                                layer.setTag("PayQrcodeLayer");
                                                layer.showWithScale();
                                                CPayData payData = new CPayData(qrCodeUrl, "", 2);
                                                layer.setPayData(null, payData);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
                }
            }
        });
        tipLayer.show();

        String vipVoice = UserInfo.getInstance().getVipVoice();
        if (vipVoice != null && !vipVoice.isEmpty()) {
            AudioPlayer.getInstance().playAsync(vipVoice, "vipTip", 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (!CUtils.click(null)) {
            return;
        }
        switch (v.getId()) {
        case R.id.purchase_1_box:
        case R.id.purchase_2_box:
        case R.id.purchase_3_box:
            mCurrentView = (LinearLayout) v;
            updateBtn();
            break;
        case R.id.tv_buy_wechat:
        case R.id.tv_buy_alipay:
            buyVip(v, 1);
            break;
        case R.id.tv_get:
            // Only a negative coin value is applied here: coin -50 with 200 current leaves 150,
            // then message 153 is posted so the coin display updates. The award list is rebuilt
            // from "awardMenuList"; a missing array leaves it empty, so no award layer is shown
            // and player info is not refetched. Finally the get row is hidden and the buy or pay
            // row restored by the same channel rule as updateView.
            HttpRequest.getInstance().takeAward(this, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object o) {
                    if (mAwardGoodsList == null)
                        return;
                    JSONObject jsonObject = (JSONObject) o;
                    JSONArray jsonArray = jsonObject.optJSONArray("awardMenuList");
                    int coin = jsonObject.optInt("coin");
                    if (coin < 0) {
                        int currCoin = UserInfo.getInstance().getUser().getCoin();
                        UserInfo.getInstance().getUser().setCoin(currCoin+coin);
                        /*
                         * 金币改变，更新UI
                         */
                        HandleManager.getInstance().postMessage(153);
                    }

                    Gson gson = new Gson();
                    JSONObject obj;
                    try {
                        mAwardGoodsList.clear();
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            obj = (JSONObject) jsonArray.get(i);
                            String json = obj.toString();
                            CGoods good = gson.fromJson(json, CGoods.class);
                            mAwardGoodsList.add(good);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(null != mAwardGoodsList && mAwardGoodsList.size()>0){
                        Bundle data = new Bundle();
                        data.putString("awards", gson.toJson(mAwardGoodsList));
                        HandleManager.getInstance().postMessage(151, data);

                        HttpRequest.getInstance().getPlayerInfo();
                    }
                    if (mContext != null) {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                                mViewGetBox.setVisibility(View.GONE);;
                                if (channel.contains("union_sjtc")) {
                                    mViewBuyBox.setVisibility(View.GONE);
                                    mViewPayBox.setVisibility(View.VISIBLE);
                                }else {
                                    mViewBuyBox.setVisibility(View.VISIBLE);
                                    mViewPayBox.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
            break;
        case R.id.tv_pay: {
            buyVip(v, com.pelviro.coll.app.util.CUtils.xunPay()? 1 : 0);
            break;
        }
        }
    }

    /**
     * The list is replaced only when the reply carries a "list" array; otherwise the old items
     * stay, but the views are still refreshed. updateView and updateBtn each post a UI runnable,
     * and calling them in this order means the box tags are set before updateBtn reads the
     * selected one.
     */
    public void purchaseList() {
        HttpRequest.getInstance().gePurchaseList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object o) {
                if (o instanceof JSONObject) {
                    JSONObject obj = (JSONObject) o;

                    Gson gson = new Gson();
                    JSONArray jsonArray = obj.optJSONArray("list");
                    if (mPurchaseList == null) {
                        return;
                    }
                    if (jsonArray != null) {
                        try {
                            mPurchaseList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = (JSONObject) jsonArray.get(i);
                                String json = jObj.toString();
                                CPurchase vo = gson.fromJson(json, CPurchase.class);
                                mPurchaseList.add(vo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    updateView();//更新显示商品列表
                    updateBtn();//刷新状态
                    selectAward();
                }
            }
        });
    }

    //查询是否已经裂变
    private void selectAward() {
        // Only an Integer reply of 1 or more changes anything: the buy and pay rows are hidden and
        // the get row shown, overriding updateView's choice.
        HttpRequest.getInstance().selectAward(this, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object o) {
                if (o instanceof Integer && (Integer) o >= 1) {
                    PurchaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewBuyBox.setVisibility(View.GONE);
                            mViewPayBox.setVisibility(View.GONE);
                            mViewGetBox.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRequest(BaseRequest baseRequest) {
    }

    @Override
    public void onResponse(BaseResponse response) {
        Log.i("Purchage", "==========> onResponse " + response.responseCode);
        try {
            JSONObject codoobj = new JSONObject(response.responseCode);
            String code = codoobj.getString("code");
            String codemsg = "";
            if (code.equals("0000")) {//支付成功
                Log.i("Purchage", "支付成功");
            }
            else {
                switch (code) {
                case "-1000":
                    codemsg = "未知异常";
                    break;
                case "-1002":
                    codemsg = "网络连接异常";
                    break;
                case "-1003":
                    codemsg = "请求参数不符合要求";
                    break;
                case "-1101":
                    codemsg = "appid不能为空";
                    break;
                case "-1102":
                    codemsg = "appSecret不能为空";
                    break;
                case "-1103":
                    codemsg = "appid或者appSecret错误";
                    break;

                case "-1104":
                    codemsg = "订单编号已存在";
                    break;
                case "-1105":
                case "-1106":
                    codemsg = "订单校验码不正确";
                    break;
                case "-1107":
                    codemsg = "接入方支付结果异步通知的回调url地址不能为空";
                    break;
                case "-1108":
                    codemsg = "商品信息集合不能为空";
                    break;
                case "-1109":
                    codemsg = "订单结算金额 + 订单优惠金额不等于订单总金额";
                    break;


                /*数字签名相关异常代码从-12xx开始*/
                case "-1201":
                    codemsg = "验证签名未通过";
                    break;
                case "-1202":
                    codemsg = "验证签名异常";
                    break;
                }
            }

            if (!codemsg.isEmpty()) {
                Log.i("Purchage", codemsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
