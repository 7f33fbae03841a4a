/*
 * Drives an in-app purchase screen. After a pay-way check, it fetches purchasable items from the
 * server, shows the first three items' pictures in selectable boxes and tracks the chosen item's
 * id. A buy goes through a confirmation dialog and then an HTTP order request. The reply's code
 * URL and an order status URL are packed into a CPayData and posted as message 150, so the nested
 * handler calls onPayBuy, which restarts the pay-status timer and opens a QR-code layer. The claim
 * button fetches awards and routes them the same way, through message 151 to onPayAward. The
 * "channel" meta-data and the selectAward reply decide which of the buy, pay and claim rows is
 * visible.
 */
package com.pelviro.bd.island;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.bd.island.layer.PayQrcodeLayer;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.PayStatusTimer;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.model.CPayData;
import com.pelviro.bd.island.model.CPurchase;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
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
 * Acts as the click listener for the item boxes and the buy, claim and pay buttons wired in
 * initView. Network callbacks and UI code share mPurchaseList, mCurrentView and mCurrentGoodId.
 */
public class PurchaseActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Starts as the first box; once updateView has run, its tag holds the selected item's id.
     */
    private LinearLayout mCurrentView; // 当前所选视图
    private ImageView mImg1, mImg2, mImg3; // 商品
    private LinearLayout mViewBox1, mViewBox2, mViewBox3; // 商品盒子
    private LinearLayout mViewBuyBox;
    private LinearLayout mViewGetBox;
    private LinearLayout mViewPayBox;
    private CopyOnWriteArrayList<CPurchase> mPurchaseList;
    /**
     * Copied from the selected box's tag by updateBtn and createOrder; onPayBuy uses it to find
     * the CPurchase shown on the QR layer.
     */
    private long mCurrentGoodId;
    /**
     * Reused buffer for the awards parsed in the tv_get callback; it is cleared and refilled on
     * each claim and set to null in onDestroy.
     */
    private List<CGoods>mAwardGoodsList = null;
    /**
     * Polls the status URL of the latest order; onPayBuy stops it before starting it again, so a
     * new order replaces the previous poll.
     */
    PayStatusTimer mPayStatusTimer = new PayStatusTimer();

    /**
     * Dispatches messages posted through HandleManager back to the activity; createOrder and the
     * tv_get callback define what messages 150 and 151 carry.
     */
    static class MyHandler<T> extends WeakHandler <T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message is dropped when there is no holder or the activity is finishing, so no
            // layer opens over a closing screen.
            if (getHolder() == null) return;

            PurchaseActivity holder = (PurchaseActivity) getHolder();
            if (holder == null || holder.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 150:
                    holder.onPayBuy(msg.getData());
                    break;
                case 151:
                    holder.onPayAward(msg.getData());
                    break;
                case 152:
                    // An arg1 of 1 shows the success toast and any other value shows the failure
                    // toast; either way the player info is requested again.
                    if(msg.arg1==1){
                        CUtils.showToast("支付成功");
                    }else {
                        CUtils.showToast("支付失败，请关闭二维码界面，重新下单");
                    }
                    HttpRequest.getInstance().getPlayerInfo(); // 获取玩家信息
                    break;
            }
        }
    }

    /**
     * Handler instance that holds this activity; the class is passed to HandleManager.paste in
     * onCreate and to HandleManager.free in onDestroy.
     */
    @Handle(name = "PurchaseActivity")
    public MyHandler <Activity> handler = new MyHandler <>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.island_purchase);
        initView();
        try {
            // Runs after initView, so views exist before any routed message arrives; a
            // HandleException is only logged.
            HandleManager.getInstance().paste(PurchaseActivity.this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        // Both lists are created before any request starts. onDestroy sets them to null, and the
        // callbacks test for that to ignore late replies.
        mPurchaseList = new CopyOnWriteArrayList<>();
        mAwardGoodsList= new ArrayList<>();
        // The item list is requested only after the pay-way check answers, whatever data that
        // answer carries.
        HttpRequest.getInstance().checkPayWay(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                purchaseList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops status polling for any open order when the screen closes.
        if(mPayStatusTimer!=null)mPayStatusTimer.stopTimer();
        if(mAwardGoodsList!=null){
            mAwardGoodsList.clear();
            mAwardGoodsList=null;
        }
        if (mPurchaseList != null) {
            mPurchaseList.clear();
            mPurchaseList = null;
        }
        HandleManager.getInstance().free(PurchaseActivity.this, this.getClass());
        HttpRequest.getInstance().getPlayerInfo();
    }

    private void initView() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_buy_wechat).setOnClickListener(this);
        findViewById(R.id.tv_buy_alipay).setOnClickListener(this);
        findViewById(R.id.tv_get).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        mViewBuyBox = (LinearLayout) findViewById(R.id.tv_buy_box);
        mViewGetBox = (LinearLayout) findViewById(R.id.tv_get_box);
        mViewPayBox = (LinearLayout) findViewById(R.id.tv_pay_box);
        mImg1 = findViewById(R.id.purchase_1_img);
        mViewBox1 = findViewById(R.id.purchase_1_box);
        mViewBox1.setOnClickListener(this);
        mImg2 = findViewById(R.id.purchase_2_img);
        mViewBox2 = findViewById(R.id.purchase_2_box);
        mViewBox2.setOnClickListener(this);
        mImg3 = findViewById(R.id.purchase_3_img);
        mViewBox3 = findViewById(R.id.purchase_3_box);
        mViewBox3.setOnClickListener(this);

        // The first box is selected by default, so a purchase without a tap uses the first item
        // once updateView has set that box's tag.
        mCurrentView = mViewBox1;
    }

    /**
     * Handles message 150. The "payload" value is the JSON of a CPayData built in createOrder,
     * holding a code URL, a status URL and a seq.
     */
    public void onPayBuy(Bundle bundle) {
        String data = bundle.getString("payload");
        if (data != null) {
            Gson gson = new Gson();
            CPayData payData = gson.fromJson(data, CPayData.class);
            if(payData!=null){
                if(mPayStatusTimer!=null){
                    mPayStatusTimer.stopTimer();
                    mPayStatusTimer.startTimer(payData.getPayStatusUrl());
                }
            }
            // mCurrentGoodId was set by createOrder just before it posted the message.
            CPurchase purchase = findPurchaseWithId(mCurrentGoodId);
            // No second QR layer opens while one tagged "PayQrcodeLayer" is still shown, but the
            // timer above is restarted in either case.
            if (!CUtils.isStayView(mContext, "PayQrcodeLayer")) {
                PayQrcodeLayer popup = new PayQrcodeLayer(mContext);
                popup.setTag("PayQrcodeLayer");
                popup.showWithScale();
                popup.setPayData(purchase, payData);
            }
        }
    }

    /**
     * Handles message 151. "awards" holds the JSON list that the tv_get callback serialised from
     * mAwardGoodsList.
     */
    public void onPayAward (Bundle bundle) {
        String data = bundle.getString("awards");
        if (data != null) {
            Gson gson = new Gson();
            List<CGoods> goodsList = gson.fromJson(data, new TypeToken<List<CGoods>>() {
            }.getType());
            CUtils.playSound("/sound_island/reward");
            // 奖励弹窗
            AwardLayer layer = new AwardLayer.Builder(mContext).create();
            layer.setGoodList(goodsList);
            layer.show();
        }
    }

    /**
     * Posts its work with runOnUiThread, so purchaseList's network callback can call it.
     */
    public void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns when onDestroy has already run.
                if (mPurchaseList == null) return;
                String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                mViewGetBox.setVisibility(View.GONE);
                // In a channel containing "union_sjtc", the pay row replaces the buy row. The
                // claim row stays hidden until selectAward reports otherwise.
                if (channel.contains("union_sjtc")){
                    mViewBuyBox.setVisibility(View.GONE);
                    mViewPayBox.setVisibility(View.VISIBLE);
                }else {
                    mViewBuyBox.setVisibility(View.VISIBLE);
                    mViewPayBox.setVisibility(View.GONE);
                }

                int size = mPurchaseList.size();
                ImageView img = mImg1;
                LinearLayout imgBox = mViewBox1;
                findViewById(R.id.close).setVisibility(View.VISIBLE);
                // Item 0 goes to box 1, item 1 to box 2 and item 2 to box 3. Each box tag gets the
                // item id, which updateBtn and createOrder later read back.
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        img = mImg1;
                        imgBox = mViewBox1;
                    } else if (i == 1) {
                        img = mImg2;
                        imgBox = mViewBox2;
                    } else if (i == 2) {
                        img = mImg3;
                        imgBox = mViewBox3;
                    }
                    CPurchase data = mPurchaseList.get(i);
                    if (img != null) {
                        try {
                            imgBox.setTag(data.getId());
                            // SIZE_ORIGINAL loads the picture at its source size. An
                            // IllegalArgumentException from the load is logged, and the loop goes
                            // on with the next item.
                            Glide.with(mContext)
                                    .load(data.getBigPic())
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .into(img);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Highlights the selected box and copies its tag into mCurrentGoodId. In the "union_sjtc"
     * channel it does nothing, so there only createOrder sets the id.
     */
    public void updateBtn() {
        runOnUiThread(new Runnable() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void run() {
                String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                if (channel.contains("union_sjtc")){
                    return;
                }
                try {
                    // Only the selected box's image gets the highlight drawable; the other two
                    // have their backgrounds cleared.
                    mImg1.setBackground(mCurrentView == mViewBox1 ? getResources().getDrawable(R.drawable.island_shape_content_ffed23) : null);
                    mImg2.setBackground(mCurrentView == mViewBox2 ? getResources().getDrawable(R.drawable.island_shape_content_ffed23) : null);
                    mImg3.setBackground(mCurrentView == mViewBox3 ? getResources().getDrawable(R.drawable.island_shape_content_ffed23) : null);
                    // The tag stays null until updateView has tagged the box, and then the
                    // previous id is kept.
                    if(mCurrentView != null && mCurrentView.getTag() != null){
                        mCurrentGoodId = (long) mCurrentView.getTag();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Linear search by id; returns null when the list is already null after onDestroy or when no
     * item has that id.
     */
    public CPurchase findPurchaseWithId(long id) {
        if (mPurchaseList != null) {
            for (int i = 0; i < mPurchaseList.size(); i++) {
                if (mPurchaseList.get(i).getId() == id) {
                    return mPurchaseList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Does nothing until the selected box has been tagged. The clicked view's id chooses the
     * payment fields and the seq value.
     */
    public void createOrder(View view) {
        if (mCurrentView != null && mCurrentView.getTag() != null) {
            mCurrentGoodId = (Long) mCurrentView.getTag();
            boolean isWeiPay = view.getId() == R.id.tv_buy_wechat;
            JSONObject apiKey = new JSONObject();
            try {
                apiKey.put("userId",UserInfo.getInstance().getAccount().getUserId());
                apiKey.put("goodsId",mCurrentGoodId);
                // Trace: tv_pay with xunPay true arrives here through buyVip(v, 1). Its id matches
                // neither branch, so only userId, goodsId and storeOpenTime are sent, isWeiPay is
                // false, seq becomes 1 and codeUrl is read from "url".
                if(view.getId() == R.id.tv_buy_alipay){
                    apiKey.put("payType", com.pelviro.coll.app.util.CUtils.xunPay() ? 1 : 6);
                    apiKey.put("payChannel", 1);
                    apiKey.put("payModel", 3);
                } else if(view.getId() == R.id.tv_buy_wechat){
                    apiKey.put("wxAppId", "YOUR_WX_APP_ID");
                    apiKey.put("payType", com.pelviro.coll.app.util.CUtils.xunPay() ? 2 : 1);
                    apiKey.put("payChannel", 2);
                    apiKey.put("payModel", 2);
                }

                // storeOpenTime uses the device's default time zone and locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeStr = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                apiKey.put("storeOpenTime",timeStr);
            }catch (JSONException e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().createOrder(apiKey, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object data) {
                    if (data instanceof JSONObject) {
                        JSONObject object = (JSONObject) data;
                        String orderSn = object.optString("orderSn");
                        String codeUrl = object.optString(com.pelviro.coll.app.util.CUtils.xunPay() ? "url" : "codeUrl");

                        int seq;
                        // Example: Alipay without xunPay and orderSn "A1" replaces the returned
                        // URL with the server URL followed by "cif/aliPay/h5Pay?orderSn=A1". seq
                        // is 1 for non-WeChat and 2 for WeChat.
                        if (!isWeiPay) {
                            if (!com.pelviro.coll.app.util.CUtils.xunPay()) {
                                codeUrl = String.format("%s%s=%s", CUtils.getServerUrl(), "cif/aliPay/h5Pay?orderSn", orderSn);
                            }
                            seq = 1;
                        } else {
                            seq = 2;
                        }

                        // 支付状态查询接口地址
                        String payStatusUrl = String.format("%s%s=%s", CUtils.getServerUrl(), "cif/order/api/queryPaySuccess?orderSn", orderSn);
                        CPayData payData = new CPayData(codeUrl, payStatusUrl, seq);
                        Gson gson = new Gson();
                        Bundle bundle = new Bundle();
                        bundle.putString("payload", gson.toJson(payData));
                        // The view work goes to the handler, which drops it if the activity is
                        // finishing.
                        HandleManager.getInstance().postMessage(150, bundle);
                    }
                }
            });
        }
    }

    /**
     * Shows a confirmation dialog. Position 1 proceeds and position 0 does nothing. With item 1 an
     * order is created from the view; otherwise a "vip" QR code is requested and its redirectUrl
     * is shown with an empty status URL, so the status timer is not started on that path.
     */
    public void buyVip(View view, int item) {
        VipTipLayer.Builder builder = new VipTipLayer.Builder(this, "该内容为付费内容，必须经过家长同意才能开通");
        VipTipLayer vipTipLayer = builder.create();
        vipTipLayer.setLeaveListener(new VipTipLayer.LeaveListen() {
            @Override
            public void onLeave(int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        if (item == 1) {
                            createOrder(view);
                        }else{
                            HttpRequest.getInstance().qrCode("vip", new HttpCallback.HttpClientListener() {
                                @Override
                                public void onCallback(Object data) {
                                    if (data instanceof JSONObject) {
                                        JSONObject obj = (JSONObject) data;
                                        String url = obj.optString("redirectUrl");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!CUtils.isStayView(mContext, "PayQrcodeLayer")) {
                                                    PayQrcodeLayer popup = new PayQrcodeLayer(mContext);
                                                    popup.setTag("PayQrcodeLayer");
                                                    popup.showWithScale();
                                                    popup.setPayData(null, new CPayData(url, "", 2));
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

        // Plays the tip voice alongside the dialog only when a non-empty path is configured.
        String path = UserInfo.getInstance().getVipVoice();
        if(path != null && !path.isEmpty()){
            AudioPlayer.getInstance().playAsync(path, "vipTip", 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click here, including box selection, is ignored when CUtils.click(null) returns
        // false.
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
                HttpRequest.getInstance().takeAward(this, new HttpCallback.HttpClientListener() {
                    @Override
                    public void onCallback(Object data) {
                        JSONObject obj = (JSONObject) data;
                        JSONArray array = obj.optJSONArray("awardMenuList");
                        // A negative coin is added to the stored coin, e.g. a stored 20 and a coin
                        // of -5 give 15, and then message 153 is posted.
                        int coin = obj.optInt("coin");
                        if (coin < 0) {
                            int gameCoin = UserInfo.getInstance().getUser().getCoin();
                            UserInfo.getInstance().getUser().setCoin(gameCoin + coin);
                            HandleManager.getInstance().postMessage(153);
                        }
                        Gson gson = new Gson();
                        try {
                            // The list is null after onDestroy; then nothing is parsed and no
                            // award message is posted.
                            if(mAwardGoodsList != null){
                                mAwardGoodsList.clear();
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    JSONObject item = (JSONObject) array.get(i);
                                    CGoods good = gson.fromJson(item.toString(), CGoods.class);
                                    mAwardGoodsList.add(good);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Messages 151 and 153 are posted only when at least one award was parsed.
                        if (mAwardGoodsList != null && mAwardGoodsList.size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("awards", gson.toJson(mAwardGoodsList));
                            HandleManager.getInstance().postMessage(151, bundle);
                            HandleManager.getInstance().postMessage(153);
                        }
                        // After a claim, the claim row hides and the buy or pay row returns by the
                        // same channel rule as updateView.
                        if (mContext != null){
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String channel = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
                                    mViewGetBox.setVisibility(View.GONE);
                                    if (channel.contains("union_sjtc")){
                                        mViewBuyBox.setVisibility(View.GONE);
                                        mViewPayBox.setVisibility(View.VISIBLE);
                                    }else{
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
                // With xunPay true, tv_pay goes straight to createOrder; otherwise it uses the
                // "vip" QR-code request.
                if(com.pelviro.coll.app.util.CUtils.xunPay()){
                    buyVip(v, 1);
                }else{
                    buyVip(v, 0);
                }
                break;
        }
    }

    /**
     * Refills mPurchaseList from the "list" array. When the array is absent, the old contents stay
     * and the views are still refreshed.
     */
    public void purchaseList() {
        HttpRequest.getInstance().gePurchaseList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof JSONObject) {
                    JSONObject obj = (JSONObject) data;
                    Gson gson = new Gson();
                    JSONArray array = obj.optJSONArray("list");
                    // Ignores a reply that arrives after onDestroy.
                    if(mPurchaseList == null) return;

                    if(array != null){
                        try {
                            // A JSONException mid-loop leaves only the items parsed before it.
                            mPurchaseList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = (JSONObject) array.get(i);
                                CPurchase purchase = gson.fromJson(item.toString(), CPurchase.class);
                                mPurchaseList.add(purchase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // updateView is queued on the UI thread before updateBtn, so the boxes are
                    // tagged before updateBtn reads the selected tag.
                    updateView();
                    updateBtn();
                    // Runs last, so its reply can switch the screen to the claim row after
                    // updateView has set the buy or pay row.
                    selectAward();

                }
            }
        });
    }

    private void selectAward(){
        HttpRequest.getInstance().selectAward(this, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                // A codeIndex of 1 or more shows only the claim row; a value of 0 or a non-Integer
                // reply leaves the rows as they are.
                if(data instanceof Integer){
                    int codeIndex = (int)data;
                    if(codeIndex>=1){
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
