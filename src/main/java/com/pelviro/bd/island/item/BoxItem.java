/*
 * Prize tile that inflates island_box_item2 and fills it from one CLottery.Goods: Glide loads the
 * picture, the count is shown as a multiplier and a VIP badge follows the goods' vip type.
 */
package com.pelviro.bd.island.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.island.model.CLottery;
import com.pelviro.coll.app.R;

/**
 * 奖品item
 */
public class BoxItem extends RelativeLayout {

    private ImageView mGoodsImg;
    private TextView mGoodsNum;
    private ImageView mGoodVip;

    private Context mContext;

    public BoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.island_box_item2, this);
        mGoodsImg = (ImageView) view.findViewById(R.id.goods_image);
        mGoodsNum = (TextView) view.findViewById(R.id.goods_num);
        mGoodVip = (ImageView) view.findViewById(R.id.goods_vip);
    }

    public void setGoodsItemData(CLottery.Goods goods) {
        try {
            // The image load is skipped when there is no picture or context; a Glide
            // IllegalArgumentException is printed and the count and badge below are still set.
            if (goods.getPic() != null && mContext != null) {
                Glide.with(mContext).load(goods.getPic()).into(mGoodsImg);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A count of 3 renders as "x3".
        mGoodsNum.setText(String.format("x%d", goods.getNum()));
        // Only vipType 1 shows the badge; INVISIBLE keeps its space in the layout.
        mGoodVip.setVisibility(goods.getVipType() == 1 ? VISIBLE : INVISIBLE);
    }

}
