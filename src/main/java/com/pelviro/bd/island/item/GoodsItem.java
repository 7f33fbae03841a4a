/*
 * Prize tile inflated from island_goods_item with two ways to fill it. setGoodsItemData shows a
 * reward's image, count and material name, and setRiskItem shows an item to pay with and how many
 * of it have been paid. Each method only makes views visible or changes their text, and nothing
 * here hides them again, so a reused tile keeps state from an earlier fill.
 */
package com.pelviro.bd.island.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.model.CLandRiskDetail;
import com.pelviro.bd.island.view.StrokeTextView;
import com.pelviro.coll.app.R;

import me.grantland.widget.AutofitTextView;

/**
 * 奖品item
 */
public class GoodsItem extends RelativeLayout {

    private StrokeTextView mNum;
    private ImageView mNews;
    private ImageView mImg;
    private AutofitTextView mName;
    private StrokeTextView mAwardNum;
    private Context mContext;

    public GoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.island_goods_item, this);
        mNum = (StrokeTextView) view.findViewById(R.id.goods_num);
        mNews = (ImageView) view.findViewById(R.id.goods_news);
        mImg = (ImageView) view.findViewById(R.id.goods_img);
        mName = (AutofitTextView) view.findViewById(R.id.goods_name);
        mAwardNum = (StrokeTextView) view.findViewById(R.id.goods_award_num);
    }

    public void setGoodsItemData(CGoods goods) {
        try {
            // A remote image URL takes precedence over a drawable resource id; with neither, the
            // image is left as it was.
            if (goods.getImg() != null) {
                Glide.with(mContext).load(goods.getImg()).into(mImg);
            } else if (goods.getImgResId() != 0) {
                mImg.setBackground(getResources().getDrawable(goods.getImgResId()));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // A count of 0 or less leaves the count label untouched; a count of 5 shows "x5".
        if (goods.getNum() > 0) {
            mAwardNum.setVisibility(VISIBLE);
            mAwardNum.setText(String.format("x%d", goods.getNum()));
        }

        if (goods.getMaterialsName() != null) {
            mName.setVisibility(VISIBLE);
            mName.setText(goods.getMaterialsName());
        }

    }

    public void setRiskItem(CLandRiskDetail.UseGoods goods) {
        try {
            Glide.with(mContext).load(goods.getPayImg()).into(mImg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // With hasPayNum 2 and payNum 5 the label reads "2/5"; a payNum of 0 keeps the label's
        // previous text.
        if (goods.getPayNum() > 0) {
            mNum.setText(String.format("%d/%d", goods.getHasPayNum(), goods.getPayNum()));
        }
    }

}
