/*
 * A goods tile built from one layout that changes with an integer style attribute. Type 1 hides
 * the count and shows the progress text. Type 2 clears the content margins and keeps the name
 * hidden. Type 0, the default, keeps the layout as inflated. setGoodsItemData fills the tile from
 * a CGoods, and setPetNeedItemData fills the image, progress text and name from plain strings.
 */
package com.pelviro.bd.monkey.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.coll.app.R;

import java.util.Locale;

public class GoodsItemView extends LinearLayout {

    private Context mContext;

    private int mGoodsType = 0;

    private ImageView mGoodsImg;

    private StrokeTextView mGoodsNum;

    private StrokeTextView mGoodsProgress;

    private TextView mGoodsName;

    private RelativeLayout mGoodVip;

    public GoodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // mContext is set after init, so only the setters use it, and they run after construction.
        mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mItem = mInflater.inflate(R.layout.monkey_goods_item, this);

        // Index 0 of the GoodsItemView styleable holds the type. When the attribute is absent, the
        // type stays 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GoodsItemView);
        if (typedArray != null) {
            mGoodsType = typedArray.getInteger(0,0);
            typedArray.recycle();
        }

        RelativeLayout mGoodsContent = mItem.findViewById(R.id.goods_content);
        mGoodsImg = mItem.findViewById(R.id.goods_image);
        mGoodsNum = mItem.findViewById(R.id.goods_num);
        mGoodsProgress = mItem.findViewById(R.id.goods_progress);
        mGoodsName = mItem.findViewById(R.id.goods_name);
        mGoodVip = mItem.findViewById(R.id.goods_vip);
        if (mGoodsType == 1) {
            mGoodsNum.setVisibility(INVISIBLE);
            mGoodsProgress.setVisibility(VISIBLE);

        } else if (mGoodsType == 2) {
            // Inside a LinearLayout subclass, the unqualified LayoutParams is
            // LinearLayout.LayoutParams. So goods_content must sit inside a LinearLayout, or this
            // cast throws.
            LayoutParams lp = (LayoutParams) mGoodsContent.getLayoutParams();
            lp.setMargins(0,0,0,0);
            mGoodsName.setVisibility(GONE);
        }
    }

    public void setGoodsItemData(CGoods mGoodsData) {

        // Glide.with throws IllegalArgumentException when the context is, for example, a destroyed
        // Activity. The exception is caught so that the text fields below are still filled.
        try{
            if (mGoodsData.getImg() != null && mContext != null) {
                Glide.with(mContext).load(mGoodsData.getImg()).into(mGoodsImg);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        if (mGoodsData.getName() != null && mGoodsData.getName().length() > 0) {
            mGoodsName.setText(mGoodsData.getName());
            // In the type 2 layout the name stays hidden even when one is provided.
            mGoodsName.setVisibility(mGoodsType == 2 ? GONE : VISIBLE);
        } else {
            mGoodsName.setVisibility(GONE);
        }

        // A count of 3 is shown as "x3".
        mGoodsNum.setText(String.format(Locale.CHINA, "x%d", mGoodsData.getNum()) );

        // The VIP badge shows only when vipType is 1; otherwise it is INVISIBLE, so it still takes
        // up its space.
        mGoodVip.setVisibility((mGoodsData.getVipType() == 1) ? VISIBLE : INVISIBLE);
    }

    /**
     * This does not change any visibility. The progress text and name show only where init or the
     * layout left them visible.
     */
    public void setPetNeedItemData(String img, String simpleInfo, String info) {

        try{
            if (img != null && mContext != null) {
                Glide.with(mContext).load(img).into(mGoodsImg);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        mGoodsProgress.setText(simpleInfo);
        mGoodsName.setText(info);

    }
}
