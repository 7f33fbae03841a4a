/*
 * Shows one take-out order and lets the player take it. The caller passes an order with
 * setOrderItemData; onEnter then asks the server for its details by player id and order id,
 * replaces the stored order with the parsed reply and renders it. The status button opens the shop
 * when the order is VIP and the user lacks VIP, and otherwise calls taking(). taking() parses the
 * award list, shows a cooking animation, posts message 153 and, two seconds later, hides the
 * animation and opens an AwardLayer whose leave callback dismisses this layer. Every view update
 * is routed through runOnUiThread on the Activity context.
 */
package com.pelviro.bd.gourmet.layer;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.model.COutOrder;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutOrderDetailLayer extends CustomView implements View.OnClickListener {

    private Context mContext;

    /**
     * Set by setOrderItemData before onEnter, because detail() reads its ids without a null check;
     * detail() then replaces it with the server's copy.
     */
    private COutOrder mCOutOrder;

    private StrokeTextView mStTitle;
    private TextView mTtNote;

    private StrokeTextView mStAwardNum;
    private ImageView mIvAwardImg;

    private StrokeTextView mStOrderStatusBtn;

    private LinearLayout mFoodBox;

    private View mCookBox;
    private ImageView mIvCooking;

    /**
     * Award list from the last successful take response, read later by the timer-posted UI
     * runnable.
     */
    List<CAwardGoods> mAwardGoods;

    public OutOrderDetailLayer(Context context) {
        super(context, null, R.layout.gourmet_take_out_order);

        this.mContext = context;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        mStTitle = contentView.findViewById(R.id.title);

        mTtNote = contentView.findViewById(R.id.order_note);

        mIvAwardImg = contentView.findViewById(R.id.order_award_img);
        mStAwardNum = contentView.findViewById(R.id.order_award_num);

        mStOrderStatusBtn = contentView.findViewById(R.id.order_status_btn);
        mStOrderStatusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }
                if(mCOutOrder != null) {
                    // Uses the same condition that updateView uses for the button label, so the
                    // button reads "开通VIP" exactly when a tap opens the shop.
                    if (mCOutOrder.isVip() && !UserInfo.getInstance().getUser().hasVip()) {
                        CUtils.startShop(mContext);
                    } else {
                        taking();
                    }
                }
            }
        });

        mFoodBox = contentView.findViewById(R.id.food_box);

        mCookBox = contentView.findViewById(R.id.cookingBox);
        mIvCooking = contentView.findViewById(R.id.cooking);
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        // The details are fetched again each time the layer enters, so the view reflects the
        // server's copy rather than the one passed in.
        detail();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
    }

    @Override
    public void onClick(View v) {

    }

    private void updateView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCOutOrder != null) {
                    mStTitle.setText(mCOutOrder.getOrderName());
                    // Requests a new layout pass after the title text changes.
                    mStTitle.requestLayout();
                    mTtNote.setText(mCOutOrder.getOrderNote());

                    // The award amount goes through CUtils.getCoinUnit and is prefixed with "x".
                    mStAwardNum.setText(String.format("x%s", CUtils.getCoinUnit(mCOutOrder.getAwardNum())));
                    try {
                        Glide.with(mContext).load(mCOutOrder.getAwardImg()).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(mIvAwardImg);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    if (mCOutOrder.isVip() && !UserInfo.getInstance().getUser().hasVip()) {
                        mStOrderStatusBtn.setText("开通VIP");
                        mStOrderStatusBtn.setOutlineColor(Color.parseColor("#ba6316"));
                        mStOrderStatusBtn.setBackground(getResources().getDrawable(R.drawable.gourmet_shape_fff443));
                    } else {
                        // Both non-VIP branches show the same "接单" label; they differ only in
                        // outline colour and background, depending on whether the order's player
                        // id equals the current account's.
                        if (mCOutOrder.getPlayerId() == UserInfo.getInstance().getAccount().getPlayerId()) {
                            mStOrderStatusBtn.setText("接单");
                            mStOrderStatusBtn.setOutlineColor(Color.parseColor("#147f44"));
                            mStOrderStatusBtn.setBackground(getResources().getDrawable(R.drawable.gourmet_shape_81e654));
                        } else {
                            mStOrderStatusBtn.setBackground(getResources().getDrawable(R.drawable.gourmet_shape_51b2ea));
                            mStOrderStatusBtn.setOutlineColor(Color.parseColor("#2961b7"));
                            mStOrderStatusBtn.setText("接单");
                        }
                    }

                    // The food items are built 500 ms later on mFoodBox's message queue, not in
                    // this runnable.
                    mFoodBox.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int space = mFoodBox.getWidth() - mFoodBox.getHeight() * 2;
                            int index = space / 4;
                            // The item is inflated with no parent, so layout params are set by
                            // hand; both items get weight 1 so they take equal shares of the box's
                            // leftover space.
                            View view = LayoutInflater.from(mContext).inflate(R.layout.gourmet_model_out_order_food_item, null);
                            if (view != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                params.weight = 1;
                                view.setLayoutParams(params);
                                mFoodBox.addView(view);
                                TextView name = view.findViewById(R.id.food_name);
                                name.setText(mCOutOrder.getMaterials1Name());
                                ImageView img = view.findViewById(R.id.food_img);
                                ImageView flag = view.findViewById(R.id.food_flag);
                                // The flag is visible when the order lacks the first material, and
                                // INVISIBLE (still taking its space) when it has it.
                                flag.setVisibility(mCOutOrder.hasMaterials1() ? View.INVISIBLE : View.VISIBLE);
                                try {
                                    Glide.with(mContext).load(mCOutOrder.getMaterials1Img()).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                            View view2 = LayoutInflater.from(mContext).inflate(R.layout.gourmet_model_out_order_food_item, null);
                            if (view2 != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                params.weight = 1;
                                view2.setLayoutParams(params);
                                mFoodBox.addView(view2);
                                TextView name = view2.findViewById(R.id.food_name);
                                name.setText(mCOutOrder.getMaterials2Name());
                                ImageView img = view2.findViewById(R.id.food_img);
                                ImageView flag = view2.findViewById(R.id.food_flag);
                                // Same rule as the first item, written negated: a missing second
                                // material shows the flag.
                                flag.setVisibility(!mCOutOrder.hasMaterials2() ? View.VISIBLE : View.INVISIBLE);
                                try {
                                    Glide.with(mContext).load(mCOutOrder.getMaterials2Img()).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Makes the cooking box visible and loads an animated image from a fixed remote address into
     * it; taking() hides the box again two seconds later.
     */
    private void cooking() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCookBox.setVisibility(View.VISIBLE);
                try {
                    Glide.with(mContext).load(String.format("%s%s",
                            "https://assets.example", "/art_food/main-img/chaocai.gif")).
                            override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(mIvCooking);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must be called before the layer enters, because onEnter's detail() reads the order's ids.
     */
    public void setOrderItemData(COutOrder order) {
        mCOutOrder = order;
    }


    /**
     * Sends the take request for the stored order; only a JSONArray reply is handled, so any other
     * reply shows nothing and leaves the layer as it is.
     */
    private void taking() {
        //接单
        HttpRequest.getInstance().takingOrder(mCOutOrder.getPlayerId(),mCOutOrder.getId(), new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object response) {
                //获取奖励
                if (response instanceof JSONArray) {
                    Gson gson = new Gson();
                    JSONArray jsonArray = (JSONArray) response;
                    // The anonymous TypeToken keeps the generic List<CAwardGoods> type, so Gson
                    // builds CAwardGoods objects rather than generic maps.
                    mAwardGoods = gson.fromJson(jsonArray.toString(), new TypeToken<List<CAwardGoods>>() {
                    }.getType());

                    cooking();

                    HandleManager.getInstance().postMessage(153);

                    // One-shot timer: the task fires once after 2000 ms, and calling cancel inside
                    // it ends the timer's thread after that single run.
                    final Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // Skipped when the Activity is finishing, so no views are touched and
                            // no award layer opens.
                            if (mContext != null && !((Activity)mContext).isFinishing()) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCookBox.setVisibility(View.INVISIBLE);

                                        // The award layer opens only when awards were parsed and
                                        // CUtils.isStayView returns false for "AwardLayer";
                                        // otherwise this layer stays open with the cook box
                                        // hidden.
                                        if(mAwardGoods != null && !CUtils.isStayView(mContext, "AwardLayer")) {
                                            AwardLayer layer = new AwardLayer.Builder(mContext).create();
                                            layer.setGoodList(mAwardGoods);
                                            layer.setLeaveListener(new AwardLayer.LeaveListen() {
                                                @Override
                                                public void onLeave() {
                                                    // This layer closes only once the award layer it
                                                    // opened has left.
                                                    dismiss();
                                                }
                                            });
                                            layer.show();
                                        }
                                    }
                                });
                            }
                        }
                    };
                    timer.schedule(timerTask, 2000);
                }
            }
        });
    }

    /**
     * Only a JSONObject reply is handled. If Gson throws, the exception is printed and the
     * previous mCOutOrder is kept, and updateView still runs with that copy.
     */
    private void detail() {
        HttpRequest.getInstance().orderDetail(mCOutOrder.getPlayerId(),mCOutOrder.getId(), new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object response) {
                if(response instanceof JSONObject) {
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        Gson gson = new Gson();
                        mCOutOrder = gson.fromJson(jsonObject.toString(), COutOrder.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateView();
                }
            }
        });
    }

}
