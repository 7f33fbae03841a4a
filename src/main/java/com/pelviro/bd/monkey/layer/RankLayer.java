/*
 * Shows the player's rank season. On enter it requests the season data, and refreshInfo fills in
 * the current dan's icon, name and stars, the remaining challenge count, the red dot for claimable
 * rank awards and the next showcase award. Clicks open RankAwardLayer with the dan list, claim the
 * showcase award, open the shop, or open RankMatchLayer, whose leaving starts FightActivity. The
 * layer registers with HandleManager in its constructor and is freed in onLeave. Its handler shows
 * RankResultLayer for message 113 and reloads for messages 35 and 115. refreshInfo writes info,
 * showAwards, showAwardDanId and tzCount, and onClick reads them.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.monkey.FightActivity;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排位赛窗口
 */
public class RankLayer extends CustomView implements View.OnClickListener{
    private Context mContext;
    private LinearLayout stars;     // 段位星数
    private ImageView iconRank, iconAward;
    private TextView rankNameText, challengeText, countText, showAwardCountText, vipText, shopText;
    private View redDot;
    /**
     * The last season reply; while it is null the rank-award button does nothing.
     */
    private JSONObject info;
    /**
     * showAwards is the showAwardList of the dan picked for the showcase award.
     */
    private JSONArray showAwards;
    /**
     * tzCount is the number of challenges left. showAwardDanId is the showcase dan's id, or -1
     * when no dan is picked or stars are still missing.
     */
    private int tzCount = 0, showAwardDanId;
    public RankLayer(Context context) {
        super(context, null, R.layout.activity_rank_layout);

        mContext = context;

        try {
            // Field initializers run after super(...) and before this line, so the handler field
            // already exists when the layer is registered; a HandleException is only logged.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        TextView textView = rootView.findViewById(R.id.txt_name);
        textView.setText("段位挑战赛");

        iconRank = rootView.findViewById(R.id.icon_rank);
        stars = rootView.findViewById(R.id.star_layout);
        rankNameText = rootView.findViewById(R.id.txt_rank);
        challengeText = rootView.findViewById(R.id.txt_tz);
        challengeText.setOnClickListener(this);
        shopText = rootView.findViewById(R.id.txt_kt);
        shopText.setOnClickListener(this);
        countText = rootView.findViewById(R.id.txt_count);
        vipText = rootView.findViewById(R.id.txt_vip);

        View view = rootView.findViewById(R.id.rank_award);
        view.setOnClickListener(this);
        redDot = view.findViewById(R.id.icon_red);

        view = rootView.findViewById(R.id.show_award);
        view.setOnClickListener(this);
        showAwardCountText = view.findViewById(R.id.txt_jl2);
        iconAward = view.findViewById(R.id.icon_reward);
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        // Pairs with paste in the constructor, so messages stop reaching this layer once it
        // leaves.
        HandleManager.getInstance().free(this, this.getClass());
    }

    /**
     * 设置星数
     * @param count 星数
     */
    private void setStarNum(int count) {
        // Every child of the star layout is cast to ImageView.
        stars.setVisibility(View.VISIBLE);
        // Lights the first count stars and dims the rest, capped at the child count; for example
        // count 2 with 5 children lights children 0–1 and dims 2–4.
        int num = Math.min(count, stars.getChildCount());
        for (int n = 0; n < num; n++) {
            ((ImageView) stars.getChildAt(n)).setImageResource(R.drawable.icon_xing);
        }
        for (int n = stars.getChildCount() - 1; n >= num; n--) {
            ((ImageView) stars.getChildAt(n)).setImageResource(R.drawable.icon_xing2);
        }
    }

    private void setRankIcon(String url) {
        try {
            // 设置排位图片
            Glide.with(mContext).load(url).into(iconRank);
        } catch (Exception e) {
            // Glide errors are only logged, and the old icon stays.
            e.printStackTrace();
        }
    }

    /**
     * For a non-VIP player with no tries left, the challenge button is swapped for the shop
     * button. A VIP player keeps the challenge button but sees it greyed when count is 0 or less.
     * fTimes appears only in the non-VIP text.
     */
    private void setTZInfo(int count, int fTimes) {
        tzCount = count;
        countText.setText(String.format(Locale.US, "今日剩余：%d次", count));
        countText.setVisibility(View.VISIBLE);
        if (!UserInfo.getInstance().getUser().hasVip()) {
            // 不是vip
            vipText.setVisibility(View.VISIBLE);
            vipText.setText(String.format(Locale.US, "开通VIP+%d次", fTimes));
            if (count <= 0) {
                challengeText.setVisibility(View.GONE);
                shopText.setVisibility(View.VISIBLE);
            } else {
                challengeText.setVisibility(View.VISIBLE);
                // Clearing the layer paint removes a grey filter left by an earlier refresh.
                challengeText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                shopText.setVisibility(View.GONE);
            }
        } else {
            // 是vip
            vipText.setVisibility(View.GONE);
            shopText.setVisibility(View.GONE);
            challengeText.setVisibility(View.VISIBLE);
            if (count <= 0) {
                // 灰色
                Paint paint = new Paint();
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 turns the button grey through the paint of its hardware layer.
                cm.setSaturation(0);
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                challengeText.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            } else {
                challengeText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }
    // 设置排位奖励
    private void setRankAward(boolean show) {
        ((View) redDot.getParent()).setVisibility(View.VISIBLE);
        // INVISIBLE keeps the dot's space in the layout; the button itself is always made visible.
        redDot.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * A null reward hides the showcase button and clears the dan id. Otherwise stars is how many
     * more the player needs, floored at 0; while any are missing the id is cleared, so the click
     * does nothing. For example, startStarNum 10 and 7 stars show "3" with the id cleared.
     */
    private void setShowAward(JSONObject reward, int stars) {
        if (reward == null) {
            ((View) showAwardCountText.getParent()).setVisibility(View.INVISIBLE);
            showAwardDanId = -1;
            return;
        }
        ((View) showAwardCountText.getParent()).setVisibility(View.VISIBLE);
        stars = Math.max(stars, 0);
        if (stars > 0) showAwardDanId = -1;
        showAwardCountText.setText(String.format(Locale.US, "还差%d颗星", stars));
        try {
            Glide.with(mContext).load(reward.getString("icon")).into(iconAward);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps the reply for onClick, then updates the UI on the Activity's thread; a missing key is
     * logged and stops the update partway.
     */
    private void refreshInfo(final JSONObject data) {
        info = data;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int rank = data.getInt("playerDanId");
                    int starNum = data.getInt("playerStarNum");
                    JSONArray array = data.getJSONArray("danList");

                    setTZInfo(data.getInt("surplusTimes"), data.getInt("vipFreeTimes"));

                    // showStatus is 0 while searching, 1 once a claimable rank award is found, and 2
                    // once the player's own dan is reached first. Only dans up to the current one
                    // are checked.
                    int showStatus = 0, star = 0;
                    // Reset before the scan, so a reply with no showcase award leaves the showcase
                    // click inert.
                    showAwards = null;
                    showAwardDanId = -1;
                    JSONObject award = null, dan;
                    for (int n = 0; n < array.length(); n++) {
                        dan = array.getJSONObject(n);
                        int id = dan.getInt("id");

                        // After a claimable award or the player's own dan has been found, later
                        // dans are not searched for claimable awards.
                        if (showStatus == 0) {
                            JSONArray awardList = dan.getJSONArray("awardList");
                            JSONObject awardObj;
                            for (int i = 0; i < awardList.length(); i++) {
                                awardObj = awardList.getJSONObject(i);
                                if (awardObj.getInt("awardStatus") == 1) {
                                    showStatus = 1;
                                    break;
                                }
                            }
                        }

                        if (rank == id) {
                            // 当前段位
                            int bStarNum = dan.getInt("startStarNum");
                            // Stars are counted within the dan: with startStarNum 4 and
                            // playerStarNum 6, count is 6 - 4 + 1 = 3. A start below 1 is treated
                            // as 1.
                            bStarNum = Math.max(1, bStarNum);
                            int count = starNum - bStarNum + 1;
                            int gStarNum = dan.getInt("starRange");
                            // With starRange 3, that count fills the dan, so the next dan is shown
                            // with no stars lit, unless this is the last dan.
                            if (count >= gStarNum) {
                                if (n + 1 < array.length()) {
                                    // 星数已满，显示下一段位
                                    JSONObject dan2 = array.getJSONObject(n + 1);
                                    setStarNum(0);
                                    setRankIcon(dan2.getString("icon"));
                                    rankNameText.setText(dan2.getString("name"));
                                } else {
                                    // 已是最后一个段位
                                    setStarNum(count);
                                    setRankIcon(dan.getString("icon"));
                                    rankNameText.setText(dan.getString("name"));
                                }
                            } else {
                                // 当前段位
                                setStarNum(count);
                                setRankIcon(dan.getString("icon"));
                                rankNameText.setText(dan.getString("name"));
                            }
                            // A claimable award found before the player's own dan keeps status 1,
                            // so the red dot stays on.
                            if (showStatus == 0) showStatus = 2;
                        }

                        // The first dan in list order whose first showAwardList entry has status 0
                        // or 1 becomes the showcase, and its startStarNum is the star target.
                        if (award == null) {
                            // 还没有得到显示奖励
                            if (!dan.isNull("showAwardList")) {
                                JSONArray rewards = dan.getJSONArray("showAwardList");
                                if (rewards.length() > 0) {
                                    JSONObject tAward = rewards.getJSONObject(0);
                                    int status = tAward.getInt("awardStatus");
                                    if (status == 0 || status == 1) {
                                        showAwardDanId = id;
                                        showAwards = rewards;
                                        award = tAward;
                                        star = dan.getInt("startStarNum");
                                    }
                                }
                            }
                        }
                    }

                    // 置排位奖励
                    setRankAward(showStatus == 1);
                    // 置显示奖励
                    setShowAward(award, star - starNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新排位
     */
    private void refreshRank() {
        // 请求排位数据
        HttpRequest.getInstance().getRankSeason(new HttpCallback.HttpClientListener() {
            // A reply that is not a JSONObject shows a toast and leaves the screen as it was.
            @Override
            public void onCallback(Object obj) {
                // 初始化ui数据
                if (obj instanceof JSONObject) {
                    refreshInfo((JSONObject) obj);
                } else {
                    CUtils.showToast("排位赛信息出错");
                }
            }
        });
    }


    @Override
    protected void onEnter() {
        refreshRank();
    }

    /**
     * Reaches the layer through WeakHandler's holder and ignores messages once the holder is gone.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() != null) {
                RankLayer layer = (RankLayer) getHolder();
                if (layer == null) return;
                switch (msg.what) {
                    case 113:
                        // 战斗结果
                        layer.onFightResult(msg.getData());
                        break;
                    case 35:
                    case 115:
                        layer.refreshRank();
                        break;
                }
            }
        }
    }
    @Handle(name = "RankLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    /**
     * Same conversion as in RankAwardLayer, but it neither redraws a list nor posts 115; the
     * caller reloads with refreshRank.
     */
    private void showGetAwards(Object obj) {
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
                        // 播放音效
                        CUtils.playSound("/sound/reward");

                        if (!CUtils.isStayView(mContext, "AwardLayer")) {
                            AwardLayer layer = new AwardLayer(mContext);
                            layer.setTag("AwardLayer");
                            layer.setGoodList(goodsList);
                            layer.showWithScale();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // CUtils.click gates every button; a false result drops the click.
        if (!CUtils.click(null)) {
            return;
        }
        int vId = v.getId();
        switch (vId) {
            case R.id.rank_award:
                // Does nothing until season data has arrived.
                if (info != null) {
                    if (!CUtils.isStayView(mContext, "RankAwardLayer")) {
                        try {
                            RankAwardLayer layer = new RankAwardLayer(mContext);
                            layer.setTag("RankAwardLayer");
                            // Passes the same JSONArray, so the statuses RankAwardLayer writes
                            // after a claim also change the objects inside info.
                            layer.setGoodList(info.getJSONArray("danList"));
                            layer.showWithScale();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.show_award:
                // showAwardDanId is -1 when stars are still missing or no award was found, so this
                // claim is skipped.
                if (showAwards != null && showAwardDanId > 0) {
                    try {
                        JSONArray detailIds = new JSONArray();
                        for (int n = 0; n < showAwards.length(); n++) {
                            // Sends the dropDetailId of every entry, while RankAwardLayer sends at
                            // most two.
                            detailIds.put(showAwards.getJSONObject(n).getInt("dropDetailId"));
                        }
                        HttpRequest.getInstance().getRankAward(showAwardDanId, detailIds, new HttpCallback.HttpClientListener() {
                            @Override
                            public void onCallback(Object obj) {
                                // 显示领取结果
                                showGetAwards(obj);
                                // 刷新排位
                                refreshRank();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.txt_kt:
                // 去开通
                CUtils.startShop();
                break;
            case R.id.txt_tz:
                // 去挑战
                if (tzCount > 0) {
                    if (!CUtils.isStayView(mContext, "RankMatchLayer")) {
                        try {
                            RankMatchLayer layer = new RankMatchLayer(mContext);
                            layer.setTag("RankMatchLayer");
                            layer.showWithScale();
                            // FightActivity starts only when RankMatchLayer leaves, and the "from"
                            // extra "rank" is the value onFightResult requires.
                            layer.setLeaveListen(new CustomView.LeaveListen() {
                                @Override
                                public void onLeave() {
                                    // 去战斗
                                    Intent intent = new Intent(mContext, FightActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", "rank");
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    // 战斗结果
    private void onFightResult(Bundle bundle) {
        // Only results whose "from" is "rank" are shown, and combatResult picks the win or the
        // fail layout.
        if (bundle.getString("from").equals("rank")) {
            // 排位赛
            boolean result = bundle.getBoolean("combatResult");
            if (!CUtils.isStayView(mContext, "RankResultLayer")) {
                RankResultLayer layer = new RankResultLayer(mContext, result ? R.layout.activity_rank_win : R.layout.activity_rank_fail);
                layer.setTag("RankResultLayer");
                layer.setResult(bundle);
                layer.showWithScale();
            }
        }
    }
}
