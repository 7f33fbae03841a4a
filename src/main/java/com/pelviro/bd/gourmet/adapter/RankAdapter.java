/*
 * Binds leaderboard rows for one ranking category, chosen by mType. mType picks the label from
 * mTypeNames and is also sent with each like request, so setType should be called before the list
 * draws rows. Each row shows a position number or a top-three medal, the name, the category value,
 * the like count and a VIP mark. Tapping the like area either shows a toast when the row is
 * already liked or sends a rankLike request.
 */
package com.pelviro.bd.gourmet.adapter;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.model.CRank;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.List;

public class RankAdapter extends ArrayAdapter<CRank> {

    private int resourceId;

    /**
     * Defaults to 0, the first label, until setType is called; it is used as an index into
     * mTypeNames.
     */
    private int mType;

    private Context mContext;

    private String[] mTypeNames = {"收入", "客流", "美味", "厨艺", "获胜", "种植"};

    public RankAdapter(Context context, int resource, List<CRank> ranks) {
        super(context, resource, ranks);
        this.resourceId = resource;
        this.mContext = context;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        CRank item = getItem(position);
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        else {
            view = convertView;
        }

        TextView textNum = view.findViewById(R.id.rank_num);
        ImageView imgFlag = view.findViewById(R.id.rank_top_flag);
        TextView textName = view.findViewById(R.id.rank_name);
        TextView textInfo = view.findViewById(R.id.rank_info);
        ImageView imgHeart = view.findViewById(R.id.rank_heart);
        ImageView imgVip = view.findViewById(R.id.rank_vip);
        StrokeTextView textHeartNum = view.findViewById(R.id.rank_heart_num);

        if (item != null) {
            // Copied into locals at bind time so the click listener uses this row's values even
            // after the view is recycled.
            long playerId = item.getPlayerId();
            boolean hasLike = item.getHasLike() == 1;

            // Ranks of 100 or more show "99+"; ranks 1 to 3 hide the number and show a medal
            // instead, so rank 2 gets gourmet_rank_2 and rank 4 shows "4".
            textNum.setText(item.getRank() >= 100 ? "99+" : String.format("%d", item.getRank()));
            textNum.setVisibility(item.getRank() > 3 ? View.VISIBLE : View.INVISIBLE);

            imgFlag.setVisibility(item.getRank() <= 3 ? View.VISIBLE : View.INVISIBLE);
            if (item.getRank() <= 3) {
                imgFlag.setImageResource(item.getRank() == 1 ? R.drawable.gourmet_rank_1 : (item.getRank() == 2 ? R.drawable.gourmet_rank_2 : R.drawable.gourmet_rank_3));
            }

            textName.setText(item.getUserName());
            // The current player's own row is told apart by a different name colour, matched on
            // player id.
            textName.setTextColor(Color.parseColor(item.getPlayerId() == UserInfo.getInstance().getAccount().getPlayerId() ? "#8c3cfa" : "#cc623e"));

            textInfo.setText(String.format("%s:%s", mTypeNames[mType], CUtils.getCoinUnit(item.getValue())));

            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 makes a grayscale filter: the heart is gray while the row is not yet
            // liked and in full colour (null filter) once liked.
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

            imgHeart.setColorFilter(hasLike ? null : f);
            textHeartNum.setText(String.format("%s", CUtils.getCoinUnit(item.getLikeNum())));

            // Any membership value of 1 or more shows the VIP mark.
            imgVip.setVisibility(item.getIsMember() >= 1 ? View.VISIBLE : View.INVISIBLE);

            // The listener is replaced on every bind, so a recycled row never acts on a previous
            // item's player.
            view.findViewById(R.id.rank_operation).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!CUtils.click(v)) {
                        return;
                    }

                    // An already-liked row only shows a toast and sends no request.
                    if (hasLike) {
                        if (mContext != null) {
                            ((Activity)mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    CUtils.showToast("今日已对其点赞");
                                }
                            });
                        }
                        return;
                    }
                    // Passed a null callback, so nothing in this adapter reacts to the like
                    // response.
                    HttpRequest.getInstance().rankLike(mType, playerId, null);
                }
            });
        }

        return view;
    }
}
