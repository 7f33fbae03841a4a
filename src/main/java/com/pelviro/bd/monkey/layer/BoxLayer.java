/*
 * Runs the lottery screen. onEnter fetches the lottery detail, which fills the prize list,
 * free-draw counts and prices, and updateView then redraws the prize grid and price labels on the
 * UI thread. A tap on the one-draw or ten-draw button either spends free draws or checks the
 * user's coin against the price before requesting an award. The awarded goods are then shown in an
 * AwardLayer. onLeave nulls both lists, so network callbacks that arrive later return without
 * touching the screen.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomDialog;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.GoodsItemView;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 抽奖
public class BoxLayer extends CustomView implements View.OnClickListener {
    private Context mContext;
    private LinearLayout mBox;
    /**
     * Prize list filled by detail() from the network callback and read by list() on the UI thread;
     * null after onLeave.
     */
    private CopyOnWriteArrayList<CGoods> mGoodsList = null;
    /**
     * Goods from the latest draw. The same object is handed to AwardLayer, which clears it when
     * that dialog leaves.
     */
    private List<CGoods> mAwardGoodsList = null;

    // 免费次数
    private int mCostFreeNum;
    // vip免费抽奖次数
    private int mVipCostFreeNum;

    /**
     * Coin prices for one draw and for ten draws, taken from the detail's gold and tenGold fields.
     */
    private int mGold;
    private int mTenGold;

    /**
     * Group and lottery ids from the detail response, sent back by award. A draw made before
     * detail has answered sends 0 for both, the int field default.
     */
    private int mGroupId;
    private int mLotteryId;
    private View mOnePriceBox;
    private TextView mOnePrice;
    private View mTenPriceBox;
    private TextView mTenPrice;
    private TextView mPrizeFree;
    private ImageView mOneNews;

    public BoxLayer(final Context context) {
        super(context, null, R.layout.monkey_box_layout);

        mContext = context;
        mGoodsList = new CopyOnWriteArrayList<>();
        mAwardGoodsList = new ArrayList<>();
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
        view.findViewById(R.id.take_one_box).setOnClickListener(this);
        view.findViewById(R.id.take_ten_box).setOnClickListener(this);
        mOnePriceBox = view.findViewById(R.id.take_one_price_box);
        mOnePrice = view.findViewById(R.id.take_one_price);
        mTenPriceBox = view.findViewById(R.id.take_ten_price_box);
        mTenPrice = view.findViewById(R.id.take_ten_price);
        mPrizeFree = view.findViewById(R.id.prize_free);
        mOneNews = view.findViewById(R.id.take_one_news);
    }

    @Override
    protected void onEnter() {
        detail();
    }

    @Override
    protected void onLeave() {
        // Requests the news list on the way out, then nulls both lists so that pending detail or
        // award callbacks stop early.
        HttpRequest.getInstance().newsList();

        if (mGoodsList != null) {
            mGoodsList.clear();
            mGoodsList = null;
        }

        if (mAwardGoodsList != null) {
            mAwardGoodsList.clear();
            mAwardGoodsList = null;
        }

        if (mBox != null) {
            mBox.removeAllViews();
        }
    }

    /**
     * Used when the coin balance cannot pay for a draw: it plays a sound and shows a dialog whose
     * confirm opens the shop through CUtils.startShop and whose cancel does nothing.
     */
    public void makeDouDou() {
        if (mContext == null) return;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CUtils.playSound("/sound/needzhd");

                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setInfo("宝石不足，是否前往获取?");
                builder.setButtonCancel("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                builder.setButtonConfirm("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CUtils.startShop();
                    }
                });
                builder.create().show();
            }
        });
    }

    public void list() {
        if (mGoodsList == null) return;
        mBox = (LinearLayout) findViewById(R.id.goods_box);
        int len = mGoodsList.size();
        // Each row holds two goods, so rows = ceil(len / 2). With 5 prizes, rows 0 to 2 are
        // filled, and row 2 holds only goods_1 (index 4); its goods_2 is set INVISIBLE so the row
        // keeps its shape.
        for (int i = 0; i < Math.ceil(len * 1.0 / 2); i++) {
            String tag = "box" + i;
            // Rows are reused by the tag "box" + i, so a refresh rebinds existing rows instead of
            // inflating new ones.
            View view = mBox.findViewWithTag(tag);
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.monkey_box_item, mBox, false);
                view.setTag(tag);
                mBox.addView(view);
            }
            GoodsItemView goods1 = (GoodsItemView) view.findViewById(R.id.goods_1);
            GoodsItemView goods2 = (GoodsItemView) view.findViewById(R.id.goods_2);
            CGoods data1 = null;
            CGoods data2 = null;
            if (len > (i * 2)) {
                data1 = mGoodsList.get(i * 2);
            }
            if (len > (i * 2 + 1)) {
                data2 = mGoodsList.get(i * 2 + 1);
            }

            if (data1 != null) {
                goods1.setVisibility(View.VISIBLE);
                goods1.setGoodsItemData(data1);
            } else {
                goods1.setVisibility(View.INVISIBLE);
            }

            if (data2 != null) {
                goods2.setVisibility(View.VISIBLE);
                goods2.setGoodsItemData(data2);
            } else {
                goods2.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateView() {
        if (mContext == null) return;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list();
                // A price label hides once free draws cover its cost: 1 free draw hides the
                // single-draw price and 10 hide the ten-draw price. The take_one_news icon shows
                // while at least one free draw is left.
                mOnePriceBox.setVisibility(mCostFreeNum >= 1 ? View.GONE : View.VISIBLE);
                mTenPriceBox.setVisibility(mCostFreeNum >= 10 ? View.GONE : View.VISIBLE);
                mPrizeFree.setText(String.format(Locale.CHINA, "每天免费次数：%d", mCostFreeNum));
                mOnePrice.setText(String.format(Locale.CHINA, "x%d", mGold));
                mTenPrice.setText(String.format(Locale.CHINA, "x%d", mTenGold));

                // For a user without VIP who has no free draws left, the free-count text is
                // replaced by the VIP offer with its daily free count.
                if (!UserInfo.getInstance().getUser().hasVip() && mCostFreeNum <= 0) {
                    mPrizeFree.setText(String.format(Locale.CHINA, "开通特权每天免费抽%d次", mVipCostFreeNum));
                }
                mOneNews.setVisibility(mCostFreeNum >= 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public void detail() {
        HttpRequest.getInstance().lotteryDetail(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject obj = (JSONObject) data;
                Gson gson = new Gson();
                // Missing fields read as 0 through optInt.
                mCostFreeNum = obj.optInt("costFreeNum");
                mVipCostFreeNum = obj.optInt("vipCostFreeNum");
                mGold = obj.optInt("gold");
                mTenGold = obj.optInt("tenGold");
                mGroupId = obj.optInt("groupId");
                mLotteryId = obj.optInt("id");

                JSONArray prizes = obj.optJSONArray("prizes");
                // A null list means the layer has left, so the response is dropped.
                if (mGoodsList == null) return;
                try {
                    // The prize list is rebuilt from scratch on each response, and Gson parses
                    // each JSON prize into a CGoods through its string form.
                    mGoodsList.clear();
                    for (int i = 0; i < prizes.length(); i++) {
                        CGoods goods = gson.fromJson(((JSONObject) prizes.get(i)).toString(), CGoods.class);
                        mGoodsList.add(goods);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateView();
            }
        });
    }

    public void award(final int type) {
        HttpRequest.getInstance().lotteryAward(mGroupId, mLotteryId, type, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                // A null award list means the layer has left, so the response is ignored.
                if (mAwardGoodsList == null) return;
                JSONObject obj = (JSONObject) data;
                JSONArray awards = obj.optJSONArray("awardMenuList");
                int coin = obj.optInt("coin");
                // A negative coin value is applied as a change to the locally held balance. With
                // 500 coins and coin = -100, the user is set to 400, and then HandleManager is
                // sent message 153.
                if (coin < 0) {
                    coin = UserInfo.getInstance().getUser().getCoin();
                    UserInfo.getInstance().getUser().setCoin(coin + obj.optInt("coin"));

                    HandleManager.getInstance().postMessage(153);
                }
                Gson gson = new Gson();

                try {
                    mAwardGoodsList.clear();
                    for (int i = 0; i < awards.length(); i++) {
                        CGoods goods = gson.fromJson(((JSONObject) awards.get(i)).toString(), CGoods.class);
                        mAwardGoodsList.add(goods);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // updateView also runs after a draw, so the free count lowered in onClick reaches
                // the labels.
                updateView();

                if (mContext == null) return;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //抽奖
                        CUtils.playSound("/sound/reward");
                        // An AwardLayer is only created when CUtils.isStayView returns false for
                        // "AwardLayer", the tag given to the new dialog. It receives
                        // mAwardGoodsList before showWithScale so that its onEnter can list the
                        // goods.
                        if (!CUtils.isStayView(mContext, "AwardLayer")) {
                            AwardLayer dialog = new AwardLayer(mContext);
                            dialog.setTag("AwardLayer");
                            dialog.setGoodList(mAwardGoodsList);
                            dialog.showWithScale();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!CUtils.click(null)) {
            return;
        }
        switch (v.getId()) {
            case R.id.take_one_box:
                // Award type 1 is the single draw and type 2 the ten draw. A free draw lowers
                // mCostFreeNum locally before the request; without one, the coin balance must
                // reach the price. For example, with 3 free draws a ten draw leaves them unused
                // and needs coin of at least mTenGold, or makeDouDou offers the shop.
                if (mCostFreeNum > 0) {
                    mCostFreeNum -= 1;
                    award(1);
                } else {
                    if (UserInfo.getInstance().getUser().getCoin() >= mGold) {
                        award(1);
                    } else {
                        makeDouDou();
                    }
                }
                break;

            case R.id.take_ten_box:
                if (mCostFreeNum >= 10) {
                    mCostFreeNum -= 10;
                    award(2);
                } else {
                    if (UserInfo.getInstance().getUser().getCoin() >= mTenGold) {
                        award(2);
                    } else {
                        makeDouDou();
                    }
                }

                break;
        }
    }
}
