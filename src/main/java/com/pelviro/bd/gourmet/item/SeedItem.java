/*
 * Row for one CSeed whose layout depends on a type code passed along with the data. The common
 * fields (name, count, timing text, image) are filled first. For type 2 the count is cleared and
 * an operate panel shows the price. It shows a VIP tag instead when the seed needs VIP and the
 * current user, read from the UserInfo singleton, has none.
 */
package com.pelviro.bd.gourmet.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.model.CSeed;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

public class SeedItem extends RelativeLayout {

    private Context mContext;
    private ImageView mImgSeed;
    private StrokeTextView mStNum;
    private TextView mTvName;
    private TextView mTvInfo;
    private StrokeTextView mStBtn;
    /**
     * Type code from the last setSeedItemData call.
     */
    private int mType;

    private View mViewOperate;
    private ImageView mImgOperateGoods;
    private StrokeTextView mStOperateGoodsNum;

    private CSeed mCSeed;

    public SeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        this.mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(context).inflate(R.layout.gourmet_model_seed_item, this);
        mImgSeed            = v.findViewById(R.id.seed_img);
        mStNum              = v.findViewById(R.id.seed_num);
        mTvName             = v.findViewById(R.id.seed_name);
        mTvInfo             = v.findViewById(R.id.seed_info);
        mStBtn              = v.findViewById(R.id.seed_btn);
        mViewOperate        = v.findViewById(R.id.seed_operate);
        mImgOperateGoods    = v.findViewById(R.id.order_reward_img);
        mStOperateGoodsNum  = v.findViewById(R.id.order_reward_num);
    }

    public void setSeedItemData(CSeed item, int type) {
        mCSeed = item;
        mType = type;
        // Type 2 hides the button and type 1 hides the operate panel; any other type shows both.
        // INVISIBLE keeps their space.
        mStBtn.setVisibility(type == 2 ? INVISIBLE : VISIBLE);
        mViewOperate.setVisibility(type == 1 ? INVISIBLE : VISIBLE);
        mTvName.setText(item.getName());
        // Set here for every type, then cleared again below for type 2.
        mStNum.setText(String.format("%d", item.getNum()));
        mTvInfo.setText(item.getTimeExplain());
        try {
            // SIZE_ORIGINAL loads the image at its own size; Glide.with's IllegalArgumentException
            // is caught so the later steps still run.
            Glide.with(mContext).load(item.getImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImgSeed);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (type == 2) {
            mStNum.setText("");
            // A VIP-only seed for a user without VIP shows a VIP label on a yellow background
            // instead of a price image.
            if (item.isNeedVip()) {// VIP权限
                // UserInfo.getInstance().getUser() must return a user here; this check runs only
                // for type 2 seeds that need VIP.
                if (!UserInfo.getInstance().getUser().hasVip()) {
                    mImgOperateGoods.setVisibility(GONE);
                    mStOperateGoodsNum.setText("VIP");
                    mStOperateGoodsNum.setOutlineColor(Color.parseColor("#ba6316"));
                    mViewOperate.setBackgroundResource(R.drawable.gourmet_shape_fff443);
                } else {
                    mImgOperateGoods.setVisibility(VISIBLE);
                    try {
                        Glide.with(mContext).load(item.getPayImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImgOperateGoods);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // payType 3 shows payNum over num, e.g. payNum 2 and num 5 gives 2/5; other
                    // pay types show x followed by payNum, e.g. x2.
                    if (item.getPayType() == 3) {
                        mStOperateGoodsNum.setText(String.format("%d/%d", item.getPayNum(), item.getNum()));
                    } else {
                        mStOperateGoodsNum.setText(String.format("x%d", item.getPayNum()));
                    }
                }
            } else {
                // Seeds that need no VIP get the same price display as a VIP user.
                mImgOperateGoods.setVisibility(VISIBLE);
                try {
                    Glide.with(mContext).load(item.getPayImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImgOperateGoods);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (item.getPayType() == 3) {
                    mStOperateGoodsNum.setText(String.format("%d/%d", item.getPayNum(), item.getNum()));
                } else {
                    mStOperateGoodsNum.setText(String.format("x%d", item.getPayNum()));
                }
            }
        }
    }
}
