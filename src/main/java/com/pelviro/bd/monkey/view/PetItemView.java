/*
 * Binds one pet or one evolution stage to an inflated list cell and opens a pet detail popup when
 * the cell is tapped. setPetItemData fills the icon, name, label badge, red-dot marker and frame,
 * and keeps the pet for the click handler. setEvolutionData fills the same cell from a single
 * evolution stage and keeps no pet. A cell filled only that way ignores taps.
 */
package com.pelviro.bd.monkey.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.pelviro.bd.monkey.layer.PetDetailLayer;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.model.CConstants;
import com.pelviro.bd.monkey.model.CEvolution;
import com.pelviro.bd.monkey.model.Pet;
import com.pelviro.coll.app.R;

import java.util.List;
import java.util.Locale;

/**
 * Only the two-argument constructor is declared, so the view is built from XML inflation.
 */
public class PetItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * 控件
     */
    View mView;
    ImageView mPImg, mPNews, mVBg;
    StrokeTextView mPName, mPEvolution;
    RelativeLayout mPVip;
    TextView mPVipText;

    /**
     * 宠物
     */
    Pet mPet;

    Context mContext;

    public PetItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // init only needs the constructor argument, so running it before mContext is assigned
        // works.
        init(context);

        this.mContext = context;
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.monkey_pet_item, this);

        mPImg = mView.findViewById(R.id.pet_img);
        mPName = mView.findViewById(R.id.pet_name);
        mPNews = mView.findViewById(R.id.pet_news);
        mPEvolution = mView.findViewById(R.id.pet_evolution);
        mPVip = mView.findViewById(R.id.pet_vip);
        mPVipText = mView.findViewById(R.id.pet_vip_text);
        mVBg = mView.findViewById(R.id.vip_bg);

        mView.setOnClickListener(this);
    }

    /**
     * Shows one pet and stores it for onClick. The frame and label color change only for debris
     * sources "1" to "4", so a reused cell keeps its earlier frame for any other value.
     */
    public void setPetItemData(Pet pet) {
        this.mPet = pet;

        try {
            String icon = pet.getIcon();
            // For a status-0 pet the last evolution's icon replaces the pet's own icon.
            if (pet.getStatus() == 0) {
                List<CEvolution> evolutions = pet.getEvolutions();
                icon = evolutions.get(evolutions.size() - 1).getIcon();
            }
            // If this load throws IllegalArgumentException, the stack trace is printed and the
            // image view keeps whatever it showed before.
            Glide.with(mContext).load(icon).into(mPImg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // A pet with status other than 0 gets its level appended, for example "Name Lv3". A
        // status-0 pet shows the name alone.
        if (pet.getStatus() != 0) {
            mPName.setText(String.format(Locale.CANADA, "%s Lv%d", pet.getName(), pet.getLevel()));
        } else {
            mPName.setText(pet.getName());
        }
        // A null label hides the badge. INVISIBLE keeps its space in the layout.
        mPVip.setVisibility(pet.getLabel() == null ? INVISIBLE : VISIBLE);
        mPVipText.setText(pet.getLabel());
        mPNews.setVisibility(pet.getRedStatus() == 1 ? VISIBLE : INVISIBLE);

        //加载英雄边框背景
        String debris = pet.getDebrisSource();
        if ("1".equals(debris))
        {
            mVBg.setImageResource(R.drawable.vip_zhuanshu);
            mPVipText.setTextColor(Color.parseColor("#FCE94E"));
        }
        else if ("2".equals(debris))
        {
            mVBg.setImageResource(R.drawable.vip_zhuanshu1);
            mPVipText.setTextColor(Color.parseColor("#FCE94E"));
        }
        else if ("3".equals(debris))
        {
            mVBg.setImageResource(R.drawable.vip_zhuanshu2);
            mPVipText.setTextColor(Color.parseColor("#cd2929"));
        }
        else if ("4".equals(debris))
        {
            mVBg.setImageResource(R.drawable.vip_zhuanshu3);
            mPVipText.setTextColor(Color.parseColor("#F7FF21"));
        }
    }

    /**
     * Shows an evolution stage without a click target, because mPet is not set here.
     */
    public void setEvolutionData(CEvolution evolution) {
        try {
            if (mContext != null) {
                Glide.with(mContext).load(evolution.getIcon()).into(mPImg);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mPName.setText(String.format(Locale.CANADA, "%s Lv%d", evolution.getName(), evolution.getLevel()));
        mPVip.setVisibility(INVISIBLE);
        mPNews.setVisibility(INVISIBLE);

        // The evolution type is 1-based. Type 1 reads index 0 of the evolution name list.
        String level = CConstants.getEvolutionList().get(evolution.getType() - 1);
        mPEvolution.setVisibility(VISIBLE);
        mPEvolution.setText(level);
    }

    @Override
    public void onClick(View v) {
        if (mPet == null) {
            return;
        }

        // Skips opening when a view tagged "PetDetailLayer" is reported as already shown, which
        // prevents stacked popups from repeated taps.
        if (mContext == null || CUtils.isStayView(mContext, "PetDetailLayer")) {
            return;
        }
        PetDetailLayer includeLayer = new PetDetailLayer(mContext);
        includeLayer.setPetItemData(mPet);
        // The tag is set before show so later isStayView checks can find this popup.
        includeLayer.setTag("PetDetailLayer");
        includeLayer.show();
    }
}
