/*
 * Row for one COutOrder that shows the order name, award image and amount, and restyles a status
 * area by order status. Status 1 turns the button into a clickable view button that opens an
 * OutOrderDetailLayer with a scale animation. Status 2 swaps the status area for a finished
 * marker. Status 3 shows who took the order and a non-clickable complete button.
 */
package com.pelviro.bd.gourmet.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelviro.bd.gourmet.layer.OutOrderDetailLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.model.COutOrder;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

public class OrderItem extends RelativeLayout {

    private Context mContext;
    private TextView mTvOrderName;
    private ImageView mIvOrderRewardImg;
    private StrokeTextView mStOrderRewardNum;
    private ImageView mIvOrderOver;
    private LinearLayout mLlOrderStatus;
    private TextView mTvOrderUserName;
    private StrokeTextView mStOrderStatusBtn;

    /**
     * Set by setOrderItemData and read by the button's click listener.
     */
    private COutOrder mCOutOrder;

    public OrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        this.mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(context).inflate(R.layout.gourmet_model_out_order_item, this);
        mTvOrderName = v.findViewById(R.id.order_name);
        mIvOrderRewardImg = v.findViewById(R.id.order_reward_img);
        mStOrderRewardNum = v.findViewById(R.id.order_reward_num);
        mIvOrderOver = v.findViewById(R.id.order_over);
        mLlOrderStatus = v.findViewById(R.id.order_status);
        mTvOrderUserName = v.findViewById(R.id.order_user_name);
        mStOrderStatusBtn = v.findViewById(R.id.order_status_btn);

        mStOrderStatusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }
                // The listener re-checks the status, so the button does nothing unless the current
                // order has status 1; the tag string must match the one set below for the
                // open-layer check.
                if (mCOutOrder == null || mCOutOrder.getStatus() != 1 || CUtils.isStayView(mContext, "OutOrderDetailLayer")) {
                    return;
                }
                OutOrderDetailLayer layer = new OutOrderDetailLayer(mContext);
                layer.setTag("OutOrderDetailLayer");
                layer.setOrderItemData(mCOutOrder);
                layer.showWithScale();
            }
        });
    }

    public void setOrderItemData(COutOrder cOutOrder) {
        mCOutOrder = cOutOrder;

        mTvOrderName.setText(mCOutOrder.getOrderName());
        try {
           // Glide.with can throw IllegalArgumentException, for example for a destroyed activity;
           // it is caught so the remaining fields still update. SIZE_ORIGINAL loads the image at
           // its own size instead of the view's.
           Glide.with(mContext).load(mCOutOrder.getAwardImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mIvOrderRewardImg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The amount passes through CUtils.getCoinUnit and gets an x prefix.
        mStOrderRewardNum.setText(String.format("x%s", CUtils.getCoinUnit(mCOutOrder.getAwardNum())));
        int status = mCOutOrder.getStatus();
        // Only status 2 shows the finished marker and hides the status row; GONE collapses the
        // hidden view's space.
        mIvOrderOver.setVisibility(status == 2 ? VISIBLE : GONE);
        mLlOrderStatus.setVisibility(status == 2 ? GONE : VISIBLE);
        // The taker name is shown only for status 3, where it is prefixed with 被.
        mTvOrderUserName.setVisibility(status == 3 ? VISIBLE : GONE);

        // Statuses other than 1 and 3 leave the button's text, colours and clickability as earlier
        // calls or the layout set them.
        if (status == 1) {
            mStOrderStatusBtn.setText("查看");
            mStOrderStatusBtn.setOutlineColor(Color.parseColor("#147f44"));
            mStOrderStatusBtn.setBackground(getResources().getDrawable(R.drawable.gourmet_shape_81e654));
            mStOrderStatusBtn.setClickable(true);
        } else if (status == 3) {
            mTvOrderUserName.setText(String.format("被%s", mCOutOrder.getTakingPlayerName()));
            mStOrderStatusBtn.setBackground(getResources().getDrawable(R.drawable.gourmet_shape_c7c5d9));
            mStOrderStatusBtn.setOutlineColor(Color.parseColor("#625d85"));
            mStOrderStatusBtn.setText("完成");
            mStOrderStatusBtn.setClickable(false);
        }
    }
}
