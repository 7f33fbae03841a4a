/*
 * Lists every dan's awards from the danList passed to setGoodList, one row per dan with up to two
 * award icons, and lets the player claim a row whose first award has awardStatus 1. A claim goes
 * through HttpRequest.getRankAward. The list is then rebuilt with that dan marked claimed, an
 * award dialog is shown and message 116 is posted, which PvpLayer's handler turns into a fresh
 * season fetch.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankAwardLayer extends CustomView {

    private LinearLayout mAwards;
    private JSONArray awardList;
    private Context mContext;

    public RankAwardLayer(Context context) {
        super(context, null, R.layout.activity_rank_award);
        mContext = context;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mAwards = (LinearLayout) rootView.findViewById(R.id.rank_awards);
    }

    /**
     * setGoodList must run before the layer is entered. Passing -1 marks no row as claimed unless
     * a dan has id -1.
     */
    @Override
    protected void onEnter() {
        list(-1);
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        // Clearing the list makes later list calls return without touching views, including one
        // from a claim response that arrives after the layer leaves.
        awardList = null;
    }

    /**
     * danId is the dan just claimed. It is passed back to list so the row switches to the claimed
     * look without waiting for new server data.
     */
    private void showGetAwards(Object result, final int danId){
        final List<CGoods> goodsList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JSONArray dropList = (JSONArray) result;
            for(int i = 0, j = dropList.length(); i < j; i ++){
                JSONObject dropItem = (JSONObject) dropList.get(i);
                CGoods goodsItem = gson.fromJson(dropItem.toString(), CGoods.class);
                goodsList.add(goodsItem);
            }
            if(mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list(danId);
                        // 播放音效
                        CUtils.playSound("/sound_island/reward");
                        AwardLayer.Builder builder = new AwardLayer.Builder(mContext);
                        builder.showClose();
                        AwardLayer layer = builder.create();
                        layer.setGoodList(goodsList);
                        layer.show();
                        HandleManager.getInstance().postMessage(116);
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes and re-inflates every row on each call, and a dan with an empty awardList gets no
     * row. The first award's awardStatus decides the whole row: 1 uses the claimable layout and a
     * click listener, 2 shows masks over both icons, and other values show the plain layout
     * without masks.
     */
    public void list(int danId) {
        if (awardList == null) {
            return;
        }
        try {
            mAwards.removeAllViews();
            for (int i = 0; i < awardList.length(); i++) {
                JSONObject obj = awardList.getJSONObject(i);
                JSONArray list = obj.getJSONArray("awardList");
                if (list.length() > 0) {
                    int id = obj.getInt("id");
                    JSONObject awardObj = list.getJSONObject(0);
                    int status = awardObj.getInt("awardStatus");
                    // The claimed status is written back into the JSON, so later rebuilds,
                    // including ones called with -1, keep this row claimed.
                    if (id == danId) {
                        status = 2;
                        awardObj.put("awardStatus", status);
                    }

                    View view = LayoutInflater.from(mContext).inflate(status == 1 ? R.layout.activity_rk_award_item1 : R.layout.activity_rk_award_item, mAwards, false);
                    mAwards.addView(view);
                    TextView titleText = (TextView) view.findViewById(R.id.txt_title);
                    titleText.setText(obj.getString("name"));
                    try {
                        ImageView rankView = (ImageView) view.findViewById(R.id.icon_rank);
                        Glide.with(mContext).load(obj.getString("icon")).into(rankView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    View awardView1 = view.findViewById(R.id.award1);
                    awardView1.setVisibility(View.VISIBLE);
                    StrokeTextView countText = (StrokeTextView) awardView1.findViewById(R.id.txt_num1);
                    int num = awardObj.getInt("num");
                    countText.setText(String.format(Locale.US, "%d", num));
                    View maskView1 = awardView1.findViewById(R.id.icon_mask1);
                    final JSONArray dropIds = new JSONArray();
                    // dropIds collects the first award's dropDetailId and, when present, the
                    // second's; both are sent together when the row is claimed.
                    dropIds.put(awardObj.getInt("dropDetailId"));
                    if (status == 2) {
                        maskView1.setVisibility(View.VISIBLE);
                    } else {
                        maskView1.setVisibility(View.GONE);
                    }
                    ImageView awardView = (ImageView) awardView1.findViewById(R.id.icon_award1);
                    Glide.with(mContext).load(awardObj.getString("code")).into(awardView);

                    View awardView2 = view.findViewById(R.id.award2);
                    if (list.length() > 1) {
                        awardView2.setVisibility(View.VISIBLE);
                        awardObj = list.getJSONObject(1);
                        dropIds.put(awardObj.getInt("dropDetailId"));
                        countText = (StrokeTextView) awardView2.findViewById(R.id.txt_num2);
                        num = awardObj.getInt("num");
                        countText.setText(String.format(Locale.US, "%d", num));
                        View maskView2 = awardView2.findViewById(R.id.icon_mask2);
                        if (status == 2) {
                            maskView2.setVisibility(View.VISIBLE);
                        } else {
                            maskView2.setVisibility(View.GONE);
                        }
                        awardView = (ImageView) awardView2.findViewById(R.id.icon_award2);
                        Glide.with(mContext).load(awardObj.getString("code")).into(awardView);
                    } else {
                        awardView2.setVisibility(View.GONE);
                    }
                    if (status == 1) {
                        // The id is copied into a final local so the click listener can pass it to
                        // the request and to showGetAwards.
                        final int d = id;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clickedView) {
                                HttpRequest.getInstance().getRankAward(d, dropIds, new HttpCallback.HttpClientListener() {
                                    @Override
                                    public void onCallback(Object result) {
                                        showGetAwards(result, d);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGoodList(JSONArray list) {
        awardList = list;
    }

}
