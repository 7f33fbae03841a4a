/*
 * Fills a LinearLayout with one PetItemView for each CEvolution passed to setEvolutionData. Each
 * item view is tagged "evolution" plus its index, so a later call updates the existing views
 * instead of adding duplicates. onLeave drops the list and empties the box, so the next
 * setEvolutionData builds the views afresh.
 */
package com.pelviro.bd.monkey.layer;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelviro.bd.monkey.model.CEvolution;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.PetItemView;
import com.pelviro.coll.app.R;

import java.util.List;

public class PetPreLayer extends CustomView {
    private LinearLayout mBox;
    private Context mContext;
    private List<CEvolution> mEvolutions;
    public PetPreLayer(Context context) {
        // 父类初始化
        super(context, null, R.layout.monkey_pet_pre_layout);

        // 赋值上下文
        mContext = context;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        mBox = rootView.findViewById(R.id.pet_detail_list);
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        // Clearing the list here makes a later list() call a no-op until new data is set.
        if (mEvolutions != null) {
            mEvolutions = null;
        }
        if (mBox != null) {
            mBox.removeAllViews();
        }
    }
    /**
     * 初始化
     */
    public void list() {
        // With no data the box is left exactly as it is, including any views from an earlier list.
        if (mEvolutions == null) {
            return;
        }
        int size = mEvolutions.size();
        for (int n = 0; n < size; n++) {
            // The tag carries the index, so the third entry is "evolution2" on every call. A
            // shorter new list leaves the extra views in place.
            String tag = "evolution" + n;
            // 当前精灵是否存在
            PetItemView itemView = (PetItemView) mBox.findViewWithTag(tag);
            if (itemView == null) {
                itemView = new PetItemView(mContext, null);
                itemView.setTag(tag);
                mBox.addView(itemView);
                // addView has already attached LinearLayout params, so the cast holds; 140 by 200
                // and the right margin of 5 are raw pixel values.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                lp.width = 140;
                lp.height = 200;
                lp.setMargins(0, 0, 5, 0);
                itemView.setLayoutParams(lp);
            }
            itemView.setEvolutionData(mEvolutions.get(n));
        }
    }


    /**
     * Stores the list and renders it at once.
     */
    public void setEvolutionData(List<CEvolution> evolution) {
        mEvolutions = evolution;

        list();
    }




}
