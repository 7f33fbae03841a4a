/*
 * Vertical row showing one CAwardGoods reward: a Glide-loaded image at original size, an
 * x-prefixed count and an optional name.
 */
package com.pelviro.bd.gourmet.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

public class RewardItem extends LinearLayout {

    private Context mContext;

    private ImageView mGoodsImg;
    private StrokeTextView mGoodsNum;
    private TextView mGoodName;

    public RewardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // init uses the constructor argument; mContext is assigned afterwards for later calls to
        // setGoodsItemData.
        this.mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {

        View v = LayoutInflater.from(context).inflate(R.layout.gourmet_model_reward_item, this);
        mGoodsImg = v.findViewById(R.id.goods_image);
        mGoodsNum = v.findViewById(R.id.goods_num);
        mGoodName = v.findViewById(R.id.goods_name);
    }

    public void setGoodsItemData(CAwardGoods item) {

        try {
            // The image load is skipped when the item has no image or mContext is null;
            // Glide.with's IllegalArgumentException is caught so the count and name still get set.
            if (item.getImg() != null && mContext != null) {
               Glide.with(mContext).load(item.getImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mGoodsImg);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // For example, num 3 gives x3.
        mGoodsNum.setText(String.format("x%d", item.getNum()));
        // A null name hides the label with GONE, collapsing its space; otherwise the label is
        // shown and filled.
        if (item.getName() != null) {
            mGoodName.setVisibility(VISIBLE);
            mGoodName.setText(item.getName());
        } else {
            mGoodName.setVisibility(GONE);
        }
    }
}
