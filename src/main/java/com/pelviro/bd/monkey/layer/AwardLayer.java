/*
 * Shows a result dialog listing awarded goods and up to three stars, closed by its confirm button.
 * Callers hand over the goods with setGoodList before the layer enters, because onEnter builds the
 * goods row from that list. onLeave empties the list and removes the item views.
 */
package com.pelviro.bd.monkey.layer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.GoodsItemView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.List;

// 答题结果
public class AwardLayer extends CustomView {
    private Context mContext;
    private List<CGoods> mGoodsList;
    private LinearLayout mGoodsBox;
    private LinearLayout mStars;
    private ImageView mStarImg1;
    private ImageView mStarImg2;
    private ImageView mStarImg3;

    public AwardLayer(final Context context) {
        super(context, null, R.layout.monkey_award_dialog);
        mContext = context;
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
        ((StrokeTextView) view.findViewById(R.id.award_confirm)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here null is passed to CUtils.click; the dialog only closes when that call
                // returns true.
                if (!CUtils.click(null)) {
                    return;
                }
                dismiss();
            }
        });

        mStars = view.findViewById(R.id.award_stars);
        mStarImg1 = view.findViewById(R.id.award_star1);
        mStarImg2 = view.findViewById(R.id.award_star2);
        mStarImg3 = view.findViewById(R.id.award_star3);
        mGoodsBox = view.findViewById(R.id.goods_box);
    }

    @Override
    protected void onEnter() {
        list();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        // clear() empties the very list object passed to setGoodList, not a copy, so the caller's
        // list ends up empty as well.
        if (mGoodsList != null) {
            mGoodsList.clear();
            mGoodsList = null;
        }

        if (mGoodsBox != null) {
            mGoodsBox.removeAllViews();
        }
    }

    /**
     * Does nothing when no list was set. Items are found again by the tags "goods0", "goods1" and
     * so on, so a second call rebinds existing views instead of adding duplicates.
     */
    public void list() {
        if (mGoodsList != null) {
            int len = mGoodsList.size();
            for (int i = 0; i < len; i++) {
                String tag = "goods" + (i + 0);
                GoodsItemView goods = (GoodsItemView) mGoodsBox.findViewWithTag(tag);
                if (goods == null) {
                    goods = new GoodsItemView(mContext, null);
                    goods.setTag(tag);
                    mGoodsBox.addView(goods);

                    // The params are read back after addView because the LinearLayout assigns its
                    // own LayoutParams at that point. They are then set to 80 by 100 dp, converted
                    // to pixels for the screen density.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goods.getLayoutParams();
                    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                    params.gravity = Gravity.CENTER;
                    goods.setLayoutParams(params);
                }
                goods.setGoodsItemData(mGoodsList.get(i));
            }

            // With a single award, the goods box is centered horizontally inside its FrameLayout
            // parent.
            if (len == 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGoodsBox.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mGoodsBox.setLayoutParams(params);
            }
        }
    }

    public void setGoodList(List<CGoods> list) {
        mGoodsList = list;
    }

    /**
     * At zero stars the container turns INVISIBLE, not GONE, so it keeps its space. For example,
     * stars = 2 shows star1 and star2 and hides star3.
     */
    public void setStars(int stars) {
        mStars.setVisibility(stars > 0 ? View.VISIBLE : View.INVISIBLE);
        mStarImg1.setVisibility(stars > 0 ? View.VISIBLE : View.GONE);
        mStarImg2.setVisibility(stars > 1 ? View.VISIBLE : View.GONE);
        mStarImg3.setVisibility(stars > 2 ? View.VISIBLE : View.GONE);
    }
}
