/*
 * Compound view that inflates a box-item layout into itself and shows one CLottery.Goods entry:
 * its picture loaded through Glide, an x-prefixed count and a VIP badge.
 */
package com.pelviro.bd.gourmet.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelviro.bd.gourmet.model.CLottery;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

public class BoxItem extends RelativeLayout{

    private Context mContext;

    private ImageView mGoodsImg;
    private StrokeTextView mGoodsNum;
    private ImageView mGoodVip;

    /**
     * init runs before mContext is assigned, so it uses the context argument; setGoodsItemData
     * relies on mContext being set by then.
     */
    public BoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        this.mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {

        View v = LayoutInflater.from(context).inflate(R.layout.gourmet_model_box_item, this);
        mGoodsImg = v.findViewById(R.id.goods_image);
        mGoodsNum = v.findViewById(R.id.goods_num);
        mGoodVip = v.findViewById(R.id.goods_vip);
    }

    public void setGoodsItemData(CLottery.Goods item) {

        // Glide.with can throw IllegalArgumentException; catching it lets the count and badge
        // below still be set.
        try {
            if (item.getPic() != null && mContext != null) {
                Glide.with(mContext).load(item.getPic()).into(mGoodsImg);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        mGoodsNum.setText(String.format("x%d", item.getNum()));

        // vipType 1 shows the badge; any other value hides it with INVISIBLE, which keeps its
        // space in the layout.
        mGoodVip.setVisibility(item.getVipType() == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
