/*
 * Displays the outcome of a ranked match. The caller stores a Bundle with setResult, and entering
 * the layer reads from it a JSON list of rewarded goods and a win flag, plays the matching sound
 * and fills up to two award slots. Leaving clears the Bundle, so each showing needs a fresh
 * setResult before it is entered. Two optional buttons close the layer, and one of them also opens
 * the shop.
 */
package com.pelviro.bd.monkey.layer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.List;
import java.util.Locale;

public class RankResultLayer extends CustomView {

    private View award1, award2;
    private Context mContext;
    private Bundle bundle;

    /**
     * The layout id is supplied by the caller, which is why initView checks each button for null:
     * a given layout may lack either one.
     */
    public RankResultLayer(Context context, int id) {
        super(context, null, id);
        this.mContext = context;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        award1 = rootView.findViewById(R.id.award1);
        award2 = rootView.findViewById(R.id.award2);
        View view1 = rootView.findViewById(R.id.txt_ok);
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks go through only when CUtils.click returns true; otherwise they are
                    // ignored.
                    if (!CUtils.click(null)) {
                        return;
                    }
                    dismiss();
                }
            });
        }
        View view2 = rootView.findViewById(R.id.txt_ts);
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(null)) {
                        return;
                    }
                    dismiss();
                    CUtils.startShop();
                }
            });
        }
    }

    @Override
    protected void onEnter() {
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
        // Gson returns null for a null string, so a missing key leaves goodsList null. The size
        // check below then throws, and the catch absorbs it after the sound has already played.
        String combatGoods = bundle.getString("combatGoods");
        List<CGoods> goodsList = new Gson().fromJson(combatGoods, new TypeToken<List<CGoods>>() {
        }.getType());
        // A missing flag reads as false and plays the lose sound.
        boolean combatResult = bundle.getBoolean("combatResult");
        if (combatResult) {
            CUtils.playSound("/sound/reward");
        } else {
            CUtils.playSound("/sound/lose");
        }
        try {
            // Only the first two goods are shown, and further entries are ignored. Slots for
            // absent goods keep whatever visibility the layout gave them.
            if (goodsList.size() > 0) {
                CGoods cGoods = goodsList.get(0);
                award1.setVisibility(View.VISIBLE);
                TextView num1 = award1.findViewById(R.id.txt_num1);
                num1.setText(String.format(Locale.US, "%d", cGoods.getNum()));

                ImageView imageView = award1.findViewById(R.id.icon_award1);
                Glide.with(mContext).load(cGoods.getImg()).into(imageView);
            }
            if (goodsList.size() > 1) {
                CGoods cGoods = goodsList.get(1);
                award2.setVisibility(View.VISIBLE);
                TextView num2 = award2.findViewById(R.id.txt_num2);
                num2.setText(String.format(Locale.US, "%d", cGoods.getNum()));

                ImageView imageView = award2.findViewById(R.id.icon_award2);
                Glide.with(mContext).load(cGoods.getImg()).into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResult(Bundle bundle) {
        this.bundle = bundle;
    }

}
