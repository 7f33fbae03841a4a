/*
 * Binds each CLand to a recycled grid cell by its status. Status below 1 shows a lock overlay,
 * either the VIP lock or the coin price. Status 1 shows empty land with the touch prompt. Status
 * above 1 shows the crop with its ripening countdown. The land background image is loaded for
 * every non-null item.
 */
package com.pelviro.bd.gourmet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.model.CLand;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.List;

public class LandAdapter extends ArrayAdapter<CLand> {

    private int resourceId;

    private Context mContext;

    public LandAdapter(Context context, int resource, List<CLand> lands) {
        super(context, resource, lands);
        this.resourceId = resource;
        this.mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        CLand item = getItem(position);
        View view;
        // Cells are reused, so every overlay visibility below is set explicitly on each bind to
        // clear state left from an earlier item.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        else {
            view = convertView;
        }

        ImageView imgBg = view.findViewById(R.id.land_bg);

        /**
         * 土地已解锁状态
         */
        View boxWill = view.findViewById(R.id.land_unlock_box);

        /**
         * 农作物图片
         */
        ImageView imgGood = view.findViewById(R.id.land_good_img);

        /**
         * 触摸土地图片
         */
        View imgHand = view.findViewById(R.id.land_touch_land);

        /**
         * 耕地成熟时间
         */
        TextView textTime = view.findViewById(R.id.land_time);

        /**
         * 土地锁 - 未解锁
         */
        View boxLocked = view.findViewById(R.id.land_lock_box);

        /**
         * 土地锁 - 金币数量
         */
        StrokeTextView textLockNum = view.findViewById(R.id.land_lock_price_num);

        /**
         * 土地 - vip 锁定状态
         */
        View boxVipLocked = view.findViewById(R.id.land_vip_box);

        // A null item leaves the cell exactly as it was last bound.
        if (item != null) {

            boxWill.setVisibility(item.getStatus() >= 1 ? View.VISIBLE : View.INVISIBLE);
            // Both lock overlays are hidden first and shown again only in the locked branch, so an
            // unlocked cell never keeps a lock from its previous item.
            boxLocked.setVisibility(View.INVISIBLE);
            boxVipLocked.setVisibility(View.INVISIBLE);

            if (item.getStatus() >= 1) {
                imgHand.setVisibility(item.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
                if (item.getStatus() == 1) {
                    textTime.setVisibility(View.INVISIBLE);
                    try {
                        // Clearing cancels any Glide load still targeting this reused view, so an
                        // earlier crop image cannot land on empty land.
                        Glide.with(mContext).clear(imgGood);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                    imgGood.setImageBitmap(null);
                }
                else {
                    textTime.setVisibility(View.VISIBLE);
                    textTime.setText(String.format("%s", CUtils.stampToTimer(item.getRipeSeconds())));
                    try {
                        // The start image is shown while ripeSeconds is above 0 and the end image
                        // once it reaches 0 or below; SIZE_ORIGINAL loads at the source's own
                        // dimensions.
                        Glide.with(mContext).load(item.getRipeSeconds() > 0 ? item.getStartImg() : item.getEndImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imgGood);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                // VIP-locked land shows only the VIP box; other locked land shows the coin lock
                // with its price.
                boxVipLocked.setVisibility(item.isVip() ? View.VISIBLE : View.INVISIBLE);
                boxLocked.setVisibility(item.isVip() ? View.INVISIBLE : View.VISIBLE);
                if (!item.isVip()) {
                    // The price is written as "x" followed by the CUtils.getCoinUnit form of the
                    // unlock coin amount.
                    textLockNum.setText(String.format("x%s", CUtils.getCoinUnit(item.getUnlockCoin())));
                }
            }

            try {
                Glide.with(mContext).load(item.getLandImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imgBg);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return view;
    }
}
