/*
 * Shows a combat result passed in as a Bundle: setResult stores it, onEnter renders it through
 * list, and onLeave drops it. list parses the JSON award list from the bundle, plays a win or lose
 * sound, and fills up to two award slots with a count and an image. Both buttons close the layer,
 * and one of them also opens the shop.
 */
package com.pelviro.bd.island.layer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.List;
import java.util.Locale;

/**
 * 排行榜战斗结果
 */
public class RankResultLayer extends CustomView {

    private Context mContext;

    // 组件
    // 战利品
    private View award1;
    private View award2;

    /**
     * Must be set through setResult before the layer is entered; without it, list does nothing.
     */
    private Bundle bundle;

    /**
     * resId chooses the layout. initView checks both buttons for null, so a layout may lack either
     * one.
     */
    public RankResultLayer(Context context, int resId) {
        super(context, null, resId);

        mContext = context;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        award1 = root.findViewById(R.id.award1);
        award2 = root.findViewById(R.id.award2);


        View mTxt = root.findViewById(R.id.txt_ok);

        if (mTxt != null) {
            mTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CUtils.click is given no view here; a false result ignores the tap.
                    if (!CUtils.click(null)) return;


                    dismiss();
                }
            });
        }


        mTxt = root.findViewById(R.id.txt_ts);

        if (mTxt != null) {
            mTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(null)) return;

                    // Dismiss runs before startShop, so the result layer closes first.
                    dismiss();

                    // 进入充值界面
                    CUtils.startShop();
                }
            });
        }
    }

    @Override
    protected void onEnter() {

        // Renders whatever bundle setResult stored. A setResult call after entry has no effect
        // until list runs again.
        list();
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        bundle = null;
    }

    public void list() {
        if (bundle == null) {
            return;
        }

        // JSON text of the award entries, which Gson parses into CGoods.
        String addEventAwardVos = bundle.getString("addEventAwardVos");


        Gson gson = new Gson();

        List<CGoods> mList = gson.fromJson(addEventAwardVos,
                new TypeToken<List<CGoods>>() {
                }.getType());

        boolean combatResult = bundle.getBoolean("combatResult");

        String mName = "/sound_island/lose";

        // The combatResult flag only picks which sound plays.
        if (combatResult) {
            mName = "/sound_island/reward";
        }

        CUtils.playSound(mName);

        // Only the first two awards are shown, and a slot stays as the layout set it unless an
        // award fills it. Any exception is printed and stops the filling; one example is the null
        // list that Gson returns when the key is missing.
        try {
            if (mList.size() > 0) {
                CGoods mGoods = mList.get(0);

                award1.setVisibility(View.VISIBLE);

                TextView txtNum = award1.findViewById(R.id.txt_num1);
                // Locale.US keeps the digits ASCII whatever the device locale.
                txtNum.setText(String.format(Locale.US,"%d", mGoods.getNum()));

                ImageView mImg = award1.findViewById(R.id.icon_award1);

                Glide.with(mContext).load(mGoods.getImg()).into(mImg);
            }

            if (mList.size() > 1) {
                CGoods mGoods = mList.get(1);

                award2.setVisibility(View.VISIBLE);

                TextView txtNum = award2.findViewById(R.id.txt_num2);
                txtNum.setText(String.format(Locale.US,"%d", mGoods.getNum()));

                ImageView mImg = award2.findViewById(R.id.icon_award2);

                Glide.with(mContext).load(mGoods.getImg()).into(mImg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the bundle; nothing is drawn until list runs, which onEnter does.
     */
    public void setResult(Bundle bundle) {
        this.bundle = bundle;
    }
}
