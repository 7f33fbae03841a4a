/*
 * Runs a purchase screen that loads up to three purchasable items into image slots, lets the user
 * pick one, and pays for it by showing a QR code. After a pay-way check, purchaseList fills
 * mPurchaseList, then updateView binds each item's id and picture to a slot, updateBtn highlights
 * the selection, and selectAward may switch the buttons to a claim box. A buy click passes through
 * a confirmation layer to createOrder, whose response is posted as message 148 back to this
 * activity's handler. The handler then calls onPayBuy, which starts PayStatusTimer polling and
 * shows PayQrcodeLayer. A claim click posts message 149 with the award list, which onPayAward
 * shows in an AwardLayer.
 */
package com.pelviro.bd.gourmet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.PayQrcodeLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.PayStatusTimer;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.model.CPayData;
import com.pelviro.bd.gourmet.model.CPurchase;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;
import com.pelviro.coll.app.layer.VipTipLayer;
import com.pelviro.coll.app.util.AudioPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three item boxes and the buy, claim and pay buttons; the
 * close button has its own listener.
 */
public class PurchaseActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView mImg1;
    private ImageView mImg2;
    private ImageView mImg3;
    private LinearLayout mViewBuyBox;
    private LinearLayout mViewGetBox;
    private LinearLayout mViewPayBox;
    private LinearLayout mViewBox1;
    private LinearLayout mViewBox2;
    private LinearLayout mViewBox3;
    private LinearLayout mCurrentView;
    /**
     * Refilled by each claim response and serialized into message 149; set to null in onDestroy,
     * which later callbacks check before using it.
     */
    private List<CAwardGoods> mAwardGoodsList = null;
    /**
     * Holds the id of the selected item, read from the selected box's tag in updateBtn and
     * createOrder, and used by onPayBuy to look up the item.
     */
    private long mCurrentGoodId;
    /**
     * Written from the HTTP list callback and read inside UI-thread runnables; onDestroy sets it
     * to null, so every reader checks for null first.
     */
    private CopyOnWriteArrayList<CPurchase> mPurchaseList;
    /**
     * Created with the activity and stopped in onDestroy; onPayBuy restarts it with each new
     * order's status URL.
     */
    PayStatusTimer mPayStatusTimer = new PayStatusTimer();

    //消息处理器
    @Handle(name = "PurchaseActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);

    /**
     * Reaches the activity through WeakHandler's holder instead of a strong reference, and drops
     * messages once the activity is finishing.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() != null) {
                PurchaseActivity activity = (PurchaseActivity) getHolder();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // 148 and 149 carry Bundles built by createOrder and the claim callback; for 150,
                // arg1 == 1 shows the success toast and any other value shows the failure toast.
                // Both outcomes then refresh the player info.
                switch (msg.what) {
                    case 148:
                        activity.onPayBuy(msg.getData());
                        break;
                    case 149:
                        activity.onPayAward(msg.getData());
                        break;
                    case 150:
                        if (msg.arg1 == 1) {
                            CUtils.showToast("支付成功");
                        } else {
                            CUtils.showToast("支付失败，请关闭二维码界面，重新下单");
                        }
                        HttpRequest.getInstance().getPlayerInfo();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gourmet_purchase);
        initView();
        try {
            // Registers this activity with HandleManager, which lets messages posted through
            // HandleManager reach the handler field; onDestroy undoes it with free on the same
            // pair.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        // The lists are created before the pay-way request is sent, so the purchaseList callback
        // and the claim callback never find them null while the activity is alive.
        mPurchaseList = new CopyOnWriteArrayList<>();
        mAwardGoodsList = new ArrayList<>();
        // The item list is only requested after checkPayWay answers, whatever object the callback
        // receives.
        HttpRequest.getInstance().checkPayWay(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                purchaseList();
            }
        });
    }

    /**
     * Stops status polling and nulls both lists, so callbacks that arrive after destruction return
     * early. It also unregisters from HandleManager and requests fresh player info once more.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPayStatusTimer != null) {
            mPayStatusTimer.stopTimer();
        }

        if (mAwardGoodsList != null) {
            mAwardGoodsList.clear();
            mAwardGoodsList = null;
        }

        if (mPurchaseList != null) {
            mPurchaseList.clear();
            mPurchaseList = null;
        }

        HandleManager.getInstance().free(this, this.getClass());
        HttpRequest.getInstance().getPlayerInfo();
    }

    //初始化
    private void initView() {
        // The close button finishes the activity directly and bypasses onClick and its
        // CUtils.click gate.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseActivity.this.finish();
            }
        });

        findViewById(R.id.tv_buy_wechat).setOnClickListener(this);
        findViewById(R.id.tv_buy_alipay).setOnClickListener(this);
        findViewById(R.id.tv_get).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        mViewBuyBox = findViewById(R.id.tv_buy_box);
        mViewGetBox = findViewById(R.id.tv_get_box);
        mViewPayBox = findViewById(R.id.tv_pay_box);
        mImg1 = findViewById(R.id.purchase_1_img);
        mViewBox1 = findViewById(R.id.purchase_1_box);
        mViewBox1.setOnClickListener(this);
        mImg2 = findViewById(R.id.purchase_2_img);
        mViewBox2 = findViewById(R.id.purchase_2_box);
        mViewBox2.setOnClickListener(this);
        mImg3 = findViewById(R.id.purchase_3_img);
        mViewBox3 = findViewById(R.id.purchase_3_box);
        mViewBox3.setOnClickListener(this);
        // The first box starts as the selection, so a buy before any box is tapped uses the first
        // item, once updateView has tagged it.
        mCurrentView = mViewBox1;
    }

    //更新消息
    public void onPayBuy(Bundle data) {
        // Expects the "payload" string that createOrder builds with Gson from a CPayData; with no
        // payload nothing happens.
        String payJson = data.getString("payload");
        if (payJson != null) {
            CPayData payData = new Gson().fromJson(payJson, CPayData.class);
            if (payData != null) {
                // The timer is stopped before it is started with this order's status URL. A
                // repeated 148 therefore restarts polling even when the QR layer is already on
                // screen.
                if (mPayStatusTimer != null) {
                    mPayStatusTimer.stopTimer();
                    mPayStatusTimer.startTimer(payData.getPayStatusUrl());
                }
            }
            // Returns null when the id is not in the list; the layer still receives that null, as
            // it does on the VIP path in buyVip.
            CPurchase purchase = findPurchaseWithId(mCurrentGoodId);
            // The layer is only created when isStayView finds no view tagged "PayQrcodeLayer".
            // Tagging the new layer makes later calls find it.
            if (!CUtils.isStayView(mContext, "PayQrcodeLayer")) {
                PayQrcodeLayer qrcodeLayer = new PayQrcodeLayer(mContext);
                qrcodeLayer.setTag("PayQrcodeLayer");
                qrcodeLayer.showWithScale();
                qrcodeLayer.setPayData(purchase, payData);
            }
        }
    }

    //更新消息
    public void onPayAward(Bundle data) {
        // Expects the "awards" JSON list that the claim callback serializes from mAwardGoodsList.
        String awardJson = data.getString("awards");
        if (awardJson != null) {
            // The anonymous TypeToken subclass keeps the List<CAwardGoods> element type, so Gson
            // builds CAwardGoods objects rather than maps.
            List<CAwardGoods> awards = new Gson().fromJson(awardJson, new TypeToken<List<CAwardGoods>>() {
            }.getType());
            AwardLayer.Builder builder;
            CUtils.playSound("/sound_food/reward");
            builder = new AwardLayer.Builder(mContext);
            AwardLayer awardLayer = builder.create();
            awardLayer.setGoodList(awards);
            awardLayer.show();
        }
    }

    /**
     * Posts to the UI thread because it is called from the HTTP list callback. It hides the claim
     * box, shows the buy or pay box by channel, and binds the items to the slots.
     */
    public void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //防崩溃
                if (mPurchaseList == null) {
                    return;
                }
                // Channels containing "union_sjtc" get the single pay button (tv_pay) instead of
                // the separate Alipay and WeChat buttons.
                String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                mViewGetBox.setVisibility(View.GONE);
                if (channel.contains("union_sjtc")) {
                    mViewBuyBox.setVisibility(View.GONE);
                    mViewPayBox.setVisibility(View.VISIBLE);
                } else {
                    mViewBuyBox.setVisibility(View.VISIBLE);
                    mViewPayBox.setVisibility(View.GONE);
                }

                int num = mPurchaseList.size();
                ImageView imageView = mImg1;
                LinearLayout boxLayout = mViewBox1;
                findViewById(R.id.close).setVisibility(View.VISIBLE);
                // Index 0 uses the preset first slot and indexes 1 and 2 switch to the second and
                // third slots. An index above 2 keeps the third slot, so a later item replaces its
                // tag and picture.
                for (int i = 0; i < num; i++) {
                    if (i == 1) {
                        imageView = mImg2;
                        boxLayout = mViewBox2;
                    } else if (i == 2) {
                        imageView = mImg3;
                        boxLayout = mViewBox3;
                    }
                    CPurchase purchase = mPurchaseList.get(i);
                    if (imageView != null) {
                        try {
                            // The item id is stored as the box tag; updateBtn and createOrder cast
                            // it back to long to get the selected goods id.
                            boxLayout.setTag(purchase.getId());
                            // Integer.MIN_VALUE is Glide's original-size value, so the picture
                            // loads unscaled; an IllegalArgumentException from Glide is only
                            // printed.
                            Glide.with(mContext).load(purchase.getBigPic()).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(imageView);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Outlines the selected slot's image and copies the selected box's tag into mCurrentGoodId;
     * onClick calls it after a box tap and purchaseList calls it after loading.
     */
    public void updateBtn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                // The "union_sjtc" channel gets no highlight, and mCurrentGoodId is not updated
                // here.
                if (channel.contains("union_sjtc")) {
                    return;
                }
                try {
                    // Exactly one image gets the outline drawable, the one whose box equals
                    // mCurrentView; the other two are cleared to no background.
                    mImg1.setBackground(mCurrentView == mViewBox1 ? getResources().getDrawable(R.drawable.gourmet_shape_content_ffed23) : null);
                    mImg2.setBackground(mCurrentView == mViewBox2 ? getResources().getDrawable(R.drawable.gourmet_shape_content_ffed23) : null);
                    mImg3.setBackground(mCurrentView == mViewBox3 ? getResources().getDrawable(R.drawable.gourmet_shape_content_ffed23) : null);
                    // A box without a tag, for example before the list has loaded, leaves
                    // mCurrentGoodId unchanged.
                    if (mCurrentView != null && mCurrentView.getTag() != null) {
                        mCurrentGoodId = (long) mCurrentView.getTag();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs a linear search by id and returns the first match, or null when the list is null or has
     * no match.
     */
    public CPurchase findPurchaseWithId(long goodId) {
        if (mPurchaseList != null) {
            for (int i = 0; i < mPurchaseList.size(); i++) {
                if (mPurchaseList.get(i).getId() == goodId) {
                    return mPurchaseList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when the selected box has no tag yet. The button view decides the pay fields:
     * Alipay and WeChat each send payType, payChannel and payModel, and a tv_pay view matches
     * neither branch.
     */
    public void createOrder(View view) {
        if (mCurrentView != null && mCurrentView.getTag() != null) {
            mCurrentGoodId = (long) mCurrentView.getTag();
            // Captured as final for the response callback, which uses it to choose payChannel 2
            // (WeChat) or 1 (anything else).
            final boolean wechat = view.getId() == R.id.tv_buy_wechat;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", UserInfo.getInstance().getAccount().getUserId());
                jsonObject.put("goodsId", mCurrentGoodId);
                if (view.getId() == R.id.tv_buy_alipay) {
                    // The payType number depends on CUtils.xunPay(), so the same button sends a
                    // different value under each setting.
                    jsonObject.put("payType", com.pelviro.coll.app.util.CUtils.xunPay() ? 1 : 6);
                    jsonObject.put("payChannel", 1);
                    jsonObject.put("payModel", 3);
                } else if (view.getId() == R.id.tv_buy_wechat) {
                    jsonObject.put("wxAppId", "YOUR_WECHAT_APP_ID");
                    jsonObject.put("payType", com.pelviro.coll.app.util.CUtils.xunPay() ? 2 : 1);
                    jsonObject.put("payChannel", 2);
                    jsonObject.put("payModel", 2);
                }
                // Adds the current local time as "yyyy-MM-dd HH:mm:ss". If any put throws
                // JSONException, the request is still sent with the fields added before the
                // failure.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String storeOpenTime = sdf.format(new Date(System.currentTimeMillis()));
                jsonObject.put("storeOpenTime", storeOpenTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Non-JSONObject responses are ignored, so no QR code is shown for them.
            HttpRequest.getInstance().createOrder(jsonObject, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    if (object instanceof JSONObject) {
                        JSONObject json = (JSONObject) object;
                        String orderSn = json.optString("orderSn");
                        int payChannel;
                        // The QR link is read from "url" when xunPay() is true and from "codeUrl"
                        // otherwise.
                        String qrCodeUrl = json.optString(com.pelviro.coll.app.util.CUtils.xunPay() ? "url" : "codeUrl");
                        if (wechat) {
                            payChannel = 2;
                        } else {
                            payChannel = 1;
                            // For a non-WeChat order without xunPay, the QR code opens an Alipay
                            // H5 page instead. With orderSn "A1" it is getServerUrl() +
                            // "cif/aliPay/h5Pay?orderSn=A1".
                            if (!com.pelviro.coll.app.util.CUtils.xunPay()) {
                                qrCodeUrl = String.format("%s%s=%s", CUtils.getServerUrl(), "cif/aliPay/h5Pay?orderSn", orderSn);
                            }
                        }
                        // Built the same way for every order, for example getServerUrl() +
                        // "cif/order/api/queryPaySuccess?orderSn=A1". onPayBuy hands it to the
                        // timer as the status URL.
                        String queryPaySuccess = String.format("%s%s=%s", CUtils.getServerUrl(), "cif/order/api/queryPaySuccess?orderSn", orderSn);
                        CPayData payData = new CPayData(qrCodeUrl, queryPaySuccess, payChannel);
                        Gson gson = new Gson();
                        Bundle bundle = new Bundle();
                        bundle.putString("payload", gson.toJson(payData));
                        // Goes through HandleManager rather than calling onPayBuy directly, so the
                        // QR layer is built by the handler and only if the activity is still
                        // registered and not finishing.
                        HandleManager.getInstance().postMessage(148, bundle);
                    }
                }
            });
        }
    }

    /**
     * Shows a confirmation layer; only choice 1 continues. Level 1 creates an order for the
     * selected item, and any other level requests a "vip" QR link instead.
     */
    public void buyVip(final View v, int level) {
        VipTipLayer.Builder builder = new VipTipLayer.Builder(this, "该内容为付费内容，必须经过家长同意才能开通");
        VipTipLayer vipTipLayer = builder.create();
        vipTipLayer.setLeaveListener(new VipTipLayer.LeaveListen() {
            @Override
            public void onLeave(int choice) {
                switch (choice) {
                    case 1:
                        if (level == 1) {
                            createOrder(v);
                        } else {
                            // The resulting layer gets no item, an empty status URL and channel 2,
                            // and onPayBuy is not involved, so PayStatusTimer is not started for
                            // this path.
                            HttpRequest.getInstance().qrCode("vip", new HttpCallback.HttpClientListener() {
                                @Override
                                public void onCallback(Object object) {
                                    if (object instanceof JSONObject) {
                                        JSONObject json = (JSONObject) object;
                                        String qrCodeUrl = json.optString("redirectUrl");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!CUtils.isStayView(mContext, "PayQrcodeLayer")) {
                                                    PayQrcodeLayer qrcodeLayer = new PayQrcodeLayer(mContext);
                                                    qrcodeLayer.setTag("PayQrcodeLayer");
                                                    qrcodeLayer.showWithScale();
                                                    qrcodeLayer.setPayData(null, new CPayData(qrCodeUrl, "", 2));
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        });
        vipTipLayer.show();
        // A tip voice is played alongside the layer only when UserInfo has a non-empty path.
        String voicePath = UserInfo.getInstance().getVipVoice();
        if (voicePath != null && !voicePath.isEmpty()) {
            AudioPlayer.getInstance().playAsync(voicePath, "vipTip", 0);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Every click routed here, including box selection, is dropped unless CUtils.click(null)
        // returns true.
        if (!CUtils.click(null)) {
            return;
        }
        switch (view.getId()) {
            case R.id.purchase_1_box:
            case R.id.purchase_2_box:
            case R.id.purchase_3_box:
                // Only the selection changes here; the goods id is copied from the box tag in
                // updateBtn.
                mCurrentView = (LinearLayout) view;
                updateBtn();
                break;
            case R.id.tv_buy_alipay:
            case R.id.tv_buy_wechat:
                buyVip(view, 1);
                break;
            case R.id.tv_get:
                // The claim response is cast to JSONObject without a type check. Its award list
                // replaces mAwardGoodsList, and the buttons then return to the buy or pay state by
                // channel.
                HttpRequest.getInstance().takeAward(PurchaseActivity.this, new HttpCallback.HttpClientListener() {
                    @Override
                    public void onCallback(Object object) {
                        if (mAwardGoodsList == null) {
                            return;
                        }
                        JSONObject json = (JSONObject) object;
                        JSONArray array = json.optJSONArray("awardMenuList");
                        int coin = json.optInt("coin");
                        // A negative coin value is added to the stored balance, so 100 with coin
                        // -20 becomes 80, and message 153 is posted. Zero or positive values leave
                        // the balance unchanged.
                        if (coin < 0) {
                            UserInfo userInfo = UserInfo.getInstance();
                            int currentCoin = userInfo.getUser().getCoin();
                            userInfo.getUser().setCoin(currentCoin + coin);
                            HandleManager.getInstance().postMessage(153);
                        }
                        Gson gson = new Gson();
                        try {
                            // The list is cleared before parsing, so a missing "awardMenuList"
                            // leaves it empty and neither 149 nor the second 153 is posted.
                            mAwardGoodsList.clear();
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                CAwardGoods awardGoods = gson.fromJson(jsonObject.toString(), CAwardGoods.class);
                                mAwardGoodsList.add(awardGoods);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mAwardGoodsList != null && mAwardGoodsList.size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("awards", gson.toJson(mAwardGoodsList));
                            HandleManager.getInstance().postMessage(149, bundle);
                            HandleManager.getInstance().postMessage(153);
                        }
                        // The visibility change repeats updateView's button logic and replaces the
                        // claim box once the award has been taken.
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                                    mViewGetBox.setVisibility(View.GONE);
                                    if (channel.contains("union_sjtc")) {
                                        mViewBuyBox.setVisibility(View.GONE);
                                        mViewPayBox.setVisibility(View.VISIBLE);
                                    } else {
                                        mViewBuyBox.setVisibility(View.VISIBLE);
                                        mViewPayBox.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.tv_pay:
                // With xunPay() true, tv_pay takes the order path, where createOrder sends no
                // payType and treats it as channel 1; otherwise it takes the VIP QR path.
                if (com.pelviro.coll.app.util.CUtils.xunPay()) {
                    buyVip(view, 1);
                } else {
                    buyVip(view, 0);
                }
                break;
        }
    }

    /**
     * Called from the checkPayWay callback. The list is replaced only when the response has a
     * "list" array; the views still refresh and selectAward still runs when the array is missing.
     */
    public void purchaseList() {
        HttpRequest.getInstance().gePurchaseList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (object instanceof JSONObject) {
                    //防崩溃
                    if (mPurchaseList == null) {
                        return;
                    }
                    JSONObject obj = (JSONObject) object;
                    Gson gson = new Gson();
                    JSONArray array = obj.optJSONArray("list");
                    // A JSONException partway through keeps the items parsed so far, because the
                    // clear has already happened.
                    if (array != null) {
                        try {
                            mPurchaseList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                CPurchase purchase = gson.fromJson(jsonObject.toString(), CPurchase.class);
                                mPurchaseList.add(purchase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The order matters: updateView tags the boxes before updateBtn reads the
                    // selected tag, and both post runnables in that order. selectAward's later
                    // callback can then show the claim box again.
                    updateView();
                    updateBtn();
                    selectAward();
                }
            }
        });
    }

    /**
     * Switches the buttons to the claim box when the server answers with an Integer count of at
     * least 1. Zero, negative or non-Integer answers leave the buttons as updateView set them.
     */
    private void selectAward() {
        HttpRequest.getInstance().selectAward(this, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (object instanceof Integer) {
                    int curCount = (int) object;
                    if (curCount >= 1) {
                        //显示领取
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mViewBuyBox.setVisibility(View.GONE);
                                mViewPayBox.setVisibility(View.GONE);
                                mViewGetBox.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }
}
