/*
 * Shows one row per rank dan from the array given to setGoodList, with the dan's name and icon and
 * up to two awards, each with its count and icon. Claimed awards get a mask. A row whose first
 * award has awardStatus 1 is clickable and sends getRankAward with the dan id and the row's
 * dropDetailIds. The reply is turned into CGoods, the rows are redrawn with that dan forced to
 * claimed, and an AwardLayer shows the goods. onLeave drops the array, so setGoodList must be
 * called before each showing.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankAwardLayer extends CustomView{
    private Context mContext;
    private LinearLayout mAwards;
    /**
     * list writes awardStatus into these JSON objects in place, so anyone holding the same array
     * sees a claimed dan as claimed.
     */
    private JSONArray awardList;

    public RankAwardLayer(Context context) {
        super(context, null, R.layout.activity_rank_award);

        mContext = context;

    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        mAwards = rootView.findViewById(R.id.rank_awards);
    }

    @Override
    protected void onEnter() {
        // Draws with danId -1, so only a dan whose id is -1 would be forced to claimed; all others
        // show their received status.
        list(-1);
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        awardList = null;
    }

    /**
     * Runs from the claim callback. Each element of the reply array becomes a CGoods through Gson.
     * Then, on the UI thread, the rows are redrawn with danId marked claimed and the reward sound
     * plays. If no view tagged AwardLayer is present, one is opened and message 115 is posted,
     * which RankLayer's handler answers with refreshRank.
     */
    private void showGetAwards(Object obj, int danId) {
        final List<CGoods> goodsList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JSONArray array = (JSONArray) obj;
            JSONObject object = null;
            // 转换奖励
            for (int n = 0; n < array.length(); n++) {
                object = (JSONObject) array.get(n);
                goodsList.add(gson.fromJson(object.toString(), CGoods.class));
            }

            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 刷新rank
                        list(danId);

                        // 播放音效
                        CUtils.playSound("/sound/reward");

                        if (!CUtils.isStayView(mContext, "AwardLayer")) {
                            AwardLayer layer = new AwardLayer(mContext);
                            layer.setTag("AwardLayer");
                            layer.setGoodList(goodsList);
                            layer.showWithScale();

                            HandleManager.getInstance().postMessage(115);
                        }


                    }
                });
            }
        } catch (Exception e) {
            // Any failure is only logged and nothing is shown, including a reply that is not a
            // JSONArray, whose cast throws.
            e.printStackTrace();
        }
    }
    public void list(int danId) {
        if (awardList == null) {
            return;
        }
        try {
            // Rows are rebuilt from scratch on every call, so the listeners of old rows go away
            // with their views.
            mAwards.removeAllViews();
            JSONObject dan;
            for (int i = 0; i < awardList.length(); i++) {
                dan = awardList.getJSONObject(i);
                JSONArray awards = dan.getJSONArray("awardList");
                // A dan with an empty awardList gets no row at all.
                if (awards.length() > 0) {
                    JSONObject object;
                    final int id = dan.getInt("id");
                    object = awards.getJSONObject(0);
                    int aStatus = object.getInt("awardStatus");    // 0不可领，1可领，2已领
                    // Marks the just-claimed dan as claimed without waiting for new data. For
                    // example, list(3) after claiming dan 3 switches that row from the item1
                    // layout to the plain layout with its masks shown.
                    if (id == danId) {
                        object.put("awardStatus", 2);
                        aStatus = 2;
                    }
                    final JSONArray temps = new JSONArray();

                    // Only claimable rows (status 1) use activity_rk_award_item1; status 0 and
                    // status 2 share the other layout.
                    View content = LayoutInflater.from(mContext).inflate(aStatus == 1 ? R.layout.activity_rk_award_item1 : R.layout.activity_rk_award_item, mAwards, false);
                    mAwards.addView(content);
                    TextView txtTitle = content.findViewById(R.id.txt_title);
                    txtTitle.setText(dan.getString("name"));
                    try {
                        ImageView icon = content.findViewById(R.id.icon_rank);
                        Glide.with(mContext).load(dan.getString("icon")).into(icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    View award1 = content.findViewById(R.id.award1);
                    award1.setVisibility(View.VISIBLE);
                    // 数量
                    StrokeTextView txtNum = award1.findViewById(R.id.txt_num1);
                    txtNum.setText(String.format(Locale.US, "%d", object.getInt("num")));
                    // 领取
                    View mask = award1.findViewById(R.id.icon_mask1);
                    // 详情id
                    temps.put(object.getInt("dropDetailId"));
                    // A mask appears only at status 2, and the status is taken from the first
                    // award alone.
                    if (aStatus == 2) mask.setVisibility(View.VISIBLE);
                    else mask.setVisibility(View.GONE);
                    // 图标
                    ImageView icon = award1.findViewById(R.id.icon_award1);
                    Glide.with(mContext).load(object.getString("icon")).into(icon);
                    // 第二项
                    View award2 = content.findViewById(R.id.award2);
                    // At most two awards are drawn, and only their dropDetailIds go into the
                    // claim; any further entries are ignored.
                    if (awards.length() > 1) {
                        award2.setVisibility(View.VISIBLE);
                        object = awards.getJSONObject(1);
                        // 详情id
                        temps.put(object.getInt("dropDetailId"));
                        txtNum = award2.findViewById(R.id.txt_num2);
                        // 数量
                        txtNum.setText(String.format(Locale.US, "%d", object.getInt("num")));
                        mask = award2.findViewById(R.id.icon_mask2);
                        if (aStatus == 2) mask.setVisibility(View.VISIBLE);
                        else mask.setVisibility(View.GONE);
                        // 图标
                        icon = award2.findViewById(R.id.icon_award2);
                        Glide.with(mContext).load(object.getString("icon")).into(icon);
                    } else {
                        // 没有第2个奖励
                        award2.setVisibility(View.GONE);
                    }
                    // A final reference for the listener, holding the one or two ids sent with the
                    // claim.
                    final JSONArray detailIds = temps;

                    // Only status 1 rows react to clicks; other rows are display-only.
                    if (aStatus == 1) {
                        // 可领取
                        content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpRequest.getInstance().getRankAward(id, detailIds, new HttpCallback.HttpClientListener() {
                                    @Override
                                    public void onCallback(Object obj) {
                                        // 显示领取结果
                                        showGetAwards(obj, id);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // A missing key in any dan ends the loop there, and the rows added before it stay on
            // screen.
            e.printStackTrace();
        }
    }
    /**
     * 设置段位奖励列表
     * @param goodList 列表
     */
    public void setGoodList(JSONArray goodList) {
        // Must be set before the layer enters, because onEnter draws from this array and onLeave
        // clears it.
        awardList = goodList;
    }
}
