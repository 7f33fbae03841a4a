/*
 * Runs a lottery dialog whose prizes, prices and free-draw count come from the server. On show,
 * detail fetches the lottery data, Gson turns it into the shared mCLottery, and updateView redraws
 * the prize grid and price texts on the UI thread. The one-draw and ten-draw buttons spend local
 * free draws first, then check the user's diamonds against the price, and otherwise offer the shop
 * prompt. award sends the draw, turns the returned awardMenuList into goods for an AwardLayer, and
 * redraws this dialog. Until detail has loaded mCLottery, both draw buttons do nothing.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviro.bd.gourmet.item.BoxItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.model.CLottery;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private TextView mOnePrice;
    private TextView mTenPrice;
    private View mOnePriceBox;
    private View mTenPriceBox;
    private TextView mPrizeFree;
    private View mOneNews;
    private Context mContext;
    private LeaveListen mDismissListener;
    private LinearLayout mBox;
    /**
     * Set only by detail; read by the click handlers, list, updateView and award.
     */
    private CLottery mCLottery;

    public interface LeaveListen {
        void onLeave();
    }

    private BoxLayer(Context context, int theme) {
        super(context,theme);

        this.setOnDismissListener(this);
        this.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        detail();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.mDismissListener != null) this.mDismissListener.onLeave();
    }

    protected void initView(View view) {
        view.findViewById(R.id.box_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(null)) return;

                // Clicks before the lottery data arrives are ignored.
                if (mCLottery != null) {
                    int free = mCLottery.getCostFreeNum();
                    if (free > 0) {

                        // The free count is lowered locally before the request; for example, 3
                        // free draws become 2 and award(1) is sent.
                        mCLottery.setCostFreeNum(--free);

                        award(1);

                    }else if (UserInfo.getInstance().getUser().getDiamond() >= mCLottery.getGold()) {
                        award(1);
                    }else makeDouDou();
                }
            }
        });
        view.findViewById(R.id.box_ten).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(null)) return;

                if (mCLottery != null) {
                    int free = mCLottery.getCostFreeNum();
                    // A ten-draw needs ten free draws at once: 12 free become 2 and award(2) runs,
                    // while 9 free fall through to the diamond check against getTenGold.
                    if (free >= 10) {

                        mCLottery.setCostFreeNum(free - 10);

                        award(2);

                    }else if (UserInfo.getInstance().getUser().getDiamond() >= mCLottery.getTenGold()) award(2);
                    else makeDouDou();
                }
            }
        });

        mOnePriceBox = view.findViewById(R.id.take_one_price_box);
        mOnePrice = (TextView) view.findViewById(R.id.take_one_price);
        mTenPriceBox = view.findViewById(R.id.take_ten_price_box);
        mTenPrice = (TextView) view.findViewById(R.id.take_ten_price);
        mPrizeFree = (TextView) view.findViewById(R.id.prize_free);
        mOneNews = view.findViewById(R.id.take_one_news);
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public void setLeaveListener(LeaveListen listener) {
        mDismissListener = listener;
    }

    public void makeDouDou() {
        // The prompt is posted through runOnUiThread on the Activity that mContext must be;
        // nothing happens when no context was set.
        if (mContext != null) ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setInfo("宝石不足，是否前往获取?");
                // Cancel has an empty handler, and confirm opens the shop through
                // CUtils.startShop.
                builder.setButtonCancel("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                builder.setButtonConfirm("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CUtils.startShop(mContext);
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Lays out prizes two per row, reusing rows tagged "box0", "box1" and so on, so repeated
     * refreshes do not add rows; it needs mCLottery loaded.
     */
    public void list() {
        mBox = (LinearLayout) findViewById(R.id.goods_box);
        List<CLottery.Goods> goodsList = mCLottery.getPrizes();
        int len = goodsList.size();
        // Row count is ceil(len / 2): 5 prizes give 3 rows, and row 2 gets prize index 4 with its
        // second slot made invisible.
        for (int i = 0; i < Math.ceil(len * 1.0 / 2); i++) {
            String tag = "box" + i;
            View root = mBox.findViewWithTag(tag);
            if (root == null) {
                root = LayoutInflater.from(mContext).inflate(R.layout.gourmet_model_box_linear,mBox, false);
                root.setTag(tag);
                mBox.addView(root);
            }

            BoxItem item1 = (BoxItem) root.findViewById(R.id.goods_1);
            BoxItem item2 = (BoxItem) root.findViewById(R.id.goods_2);

            CLottery.Goods goods1 = null;
            CLottery.Goods goods2 = null;

            // Row i holds prizes 2i and 2i+1; an index past the end leaves its slot null.
            if (len > i * 2) goods1 = goodsList.get(i * 2);
            if (len > (i * 2) + 1) goods2 = goodsList.get((i * 2) + 1);

            if (goods1 != null) item1.setGoodsItemData(goods1);
            else item1.setVisibility(View.INVISIBLE);
            if (goods2 != null) item2.setGoodsItemData(goods2);
            else item2.setVisibility(View.INVISIBLE);
        }
    }

    public void updateView() {
        // Views are touched through runOnUiThread, as updateView is also reached from the detail
        // HTTP callback.
        if (mContext != null) ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list();
                int costFreeNum = mCLottery.getCostFreeNum();
                // With costFreeNum 3 the single price is hidden and the ten price stays visible
                // because fewer than 10 are free; at 10 or more, both prices hide.
                mOnePriceBox.setVisibility(costFreeNum >= 1? View.GONE : View.VISIBLE);
                mTenPriceBox.setVisibility(costFreeNum < 10? View.VISIBLE : View.GONE);
                mPrizeFree.setText(Html.fromHtml(String.format(Locale.CHINA,"免费剩余次数:<font color=\"#fcd24c\">%d</font>",costFreeNum)));
                mOnePrice.setText(String.format(Locale.CHINA,"x%d",mCLottery.getGold()));
                mTenPrice.setText(String.format(Locale.CHINA,"x%d",mCLottery.getTenGold()));

                // For users without VIP and with no free draws left, the free-count text is
                // replaced by an offer line using getVipCostFreeNum.
                if (!UserInfo.getInstance().getUser().hasVip()) {
                    if (costFreeNum <= 0) mPrizeFree.setText(Html.fromHtml(String.format(Locale.CHINA,"<font color=\"#fcd24c\">开通特权每天免费抽%d次</font>",mCLottery.getVipCostFreeNum())));
                }

                // The marker on the single-draw button shows only while at least one free draw
                // remains.
                mOneNews.setVisibility(costFreeNum < 1? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public void detail() {
        HttpRequest.getInstance().lotteryDetail(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                // Only a JSONObject result is parsed; any other result leaves mCLottery and the
                // view unchanged.
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    Gson gson = new Gson();
                    mCLottery = gson.fromJson(object.toString(),CLottery.class);
                    updateView();
                }
            }
        });
    }

    public void award(int type) {
        // type is 1 from the single-draw button and 2 from the ten-draw button; the ids come from
        // mCLottery, so this needs detail to have loaded.
        HttpRequest.getInstance().lotteryAward(mCLottery.getGroupId(), mCLottery.getId(), type, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                if (result instanceof JSONObject) {
                    JSONArray menuList = ((JSONObject)result).optJSONArray("awardMenuList");
                    if (mContext != null) ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<CAwardGoods> goodsList = new ArrayList<>();
                            // A missing awardMenuList gives an empty goods list, and the
                            // AwardLayer is still shown.
                            if (menuList != null) {
                                Gson gson = new Gson();
                                try {
                                    for (int i = 0; i < menuList.length(); i++) {
                                        goodsList.add(gson.fromJson(((JSONObject) menuList.get(i)).toString(), CAwardGoods.class));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            AwardLayer layer = new AwardLayer.Builder(mContext).create();
                            layer.setGoodList(goodsList);
                            layer.show();

                            // The redraw uses the locally lowered free count; nothing here
                            // refetches detail from the server.
                            updateView();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void show() {
        // Skipped without a context or when the Activity is finishing.
        if (mContext == null || ((Activity) mContext).isFinishing()) return;

        super.show();
    }

    public static class Builder {
        private View mLayout;
        private BoxLayer mDialog;
        private View tvClose;
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
            mDialog = new BoxLayer(mContext,R.style.gourmet_custom_dialog_2);
            mLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gourmet_box,null,false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            // initView wires the draw buttons before setContext; their handlers read mContext only
            // when clicked.
            mDialog.initView(mLayout);
            mDialog.setContext(mContext);

            tvClose = mLayout.findViewById(R.id.close);
        }

        public BoxLayer create() {
            // The close click is dropped when CUtils.click returns false; otherwise the dialog is
            // dismissed, which fires onDismiss and the leave listener.
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(null)) return;

                    mDialog.dismiss();
                }
            });

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }
}
