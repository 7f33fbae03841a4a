/*
 * Binds leaderboard rows for one stat category selected with setType. Each row shows a rank number
 * or medal and the player's name, in a different colour for the signed-in player. It also shows
 * the stat value with its category label, a like heart with its count, and a member badge. Tapping
 * the row's operation view sends a like request for the current category, or shows a toast when
 * the row is already liked. The category field is read both while binding and when a click fires.
 */
package com.pelviro.bd.island.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.model.CRank;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.coll.app.R;

import java.util.List;

public class RankAdapter extends ArrayAdapter<CRank> {

    /**
     * Category labels indexed by mType, so mType must stay between 0 and 3.
     */
    private String[] mTypeNames = { "生命", "力量", "防御", "耐力" };
    private int      mType;

    private int resourceId;
    private Context mContext;

    public RankAdapter(Context context, int textViewResourceId, List<CRank> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mContext = context;
    }

    /**
     * A new type affects rows on their next bind and any click handled afterwards.
     */
    public void setType(int mType) {
        this.mType = mType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CRank rank = getItem(position);
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        } else {
            view = convertView;
        }

        TextView rankNum = view.findViewById(R.id.rank_num);
        ImageView topIcon = view.findViewById(R.id.rank_top_flag);
        TextView rankName = view.findViewById(R.id.rank_name);
        TextView rankInfo = view.findViewById(R.id.rank_info);
        ImageView rankLikeBg = view.findViewById(R.id.rank_heart);
        ImageView rankVipBg  = view.findViewById(R.id.rank_vip);
        TextView  rankLikeNum = view.findViewById(R.id.rank_heart_num);
        if (rank != null) {
            final int p2Id = rank.getPlayerId();
            final boolean hasLike = rank.getHasLike() == 1;
            // The signed-in account's player id is a string that must parse as an int, otherwise
            // this throws NumberFormatException.
            int selfId = Integer.parseInt(UserInfo.getInstance().getAccount().getPlayerId());

            // Ranks of 100 and above read "99+"; ranks 1 to 3 hide the number and show a medal
            // instead. For example, rank 2 shows island_rank_2 and rank 57 shows "57".
            rankNum.setText(rank.getRank() >= 100 ? "99+" : String.format("%d", rank.getRank()));
            rankNum.setVisibility(rank.getRank() > 3 ? View.VISIBLE : View.INVISIBLE);

            topIcon.setVisibility(rank.getRank() <= 3 ? View.VISIBLE : View.INVISIBLE);
            if (rank.getRank() <= 3) {
                int topIconId = (rank.getRank() == 1 ? R.drawable.island_rank_1 :
                        (rank.getRank() == 2 ? R.drawable.island_rank_2 : R.drawable.island_rank_3));
                topIcon.setImageResource(topIconId);
            }

            rankName.setText(rank.getUserName());
            rankName.setTextColor(Color.parseColor(rank.getPlayerId() == selfId ? "#4ba8e8" : "#2baa7f"));

            rankInfo.setText(String.format("%s:%d", mTypeNames[mType], rank.getValue()));

            // Zero saturation draws the heart in greyscale when the row is not liked; a liked row
            // clears the filter.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            rankLikeBg.setColorFilter(hasLike ? null : filter);

            // The like count is formatted by the gourmet CUtils, while click throttling and the
            // toast use the island CUtils.
            rankLikeNum.setText(String.format("%s", CUtils.getCoinUnit(rank.getLikeNum())));

            rankVipBg.setVisibility(rank.getIsMember() >= 1 ? View.VISIBLE : View.INVISIBLE);

            view.findViewById(R.id.rank_operation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!com.pelviro.bd.island.manager.CUtils.click(v)) return;
                    if (hasLike) {
                        if (mContext != null) {
                            // The cast requires the adapter's context to be an Activity.
                            Activity activity = (Activity) mContext;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    com.pelviro.bd.island.manager.CUtils.showToast("今日已对其点赞");
                                }
                            });
                        }
                        return;
                    }
                    // mType is read at click time, while p2Id and hasLike were fixed when the row
                    // was bound.
                    HttpRequest.getInstance().rankLike(mType, p2Id, null);
                }
            });
        }
        return view;
    }
}
