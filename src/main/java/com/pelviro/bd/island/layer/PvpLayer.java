/*
 * Drives the ranked-match screen. Entering the layer fetches season data over HTTP, and
 * refreshInfo turns it into the current dan icon, name and stars, the remaining attempts, a red
 * dot for claimable dan awards and a star-gap badge for the next show award, all on the UI thread.
 * Clicks open the dan award list, start matching, open the shop or claim the show award. A handler
 * registered with HandleManager reruns the fetch or shows a fight result when messages arrive. The
 * click paths read what the last fetch stored in info, tzCount, showDanId and showAwards.
 */
package com.pelviro.bd.island.layer;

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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.island.FightActivity;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PvpLayer extends CustomView implements View.OnClickListener {

    private ImageView iconRank;
    private LinearLayout stars;
    private TextView rankNameText;
    private TextView challengeText;
    private TextView shopText;
    private TextView countText;
    private TextView vipText;
    private View redDot;
    private TextView showAwardCountText;
    private ImageView iconAward;

    private Context mContext;
    /**
     * tzCount mirrors the last surplusTimes from the server and gates the challenge click; an
     * mGrade of -1 means no grade is set and sends the challenge click to the grade screen.
     */
    private int tzCount = 0;
    private int mGrade = -1;

    /**
     * HandleManager.paste in the constructor and free in onLeave act on this annotated handler;
     * its handleMessage maps messages 39 and 116 to refreshRank and 97 to onFightResult, and
     * RankAwardLayer posts 116 after a claim.
     */
    @Handle(name = "PvpLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    public PvpLayer(Context context) {
        super(context, null, R.layout.activity_rank_layout);
        mContext = context;
        try {
            // A registration failure is only logged, and construction continues.
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        // The grade is read once here and re-read only when the grade screen opened by the
        // challenge click leaves.
        mGrade = UserInfo.getInstance().getAccount().getGrade();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        iconRank = (ImageView) rootView.findViewById(R.id.icon_rank);
        stars = (LinearLayout) rootView.findViewById(R.id.star_layout);
        rankNameText = (TextView) rootView.findViewById(R.id.txt_rank);
        challengeText = (TextView) rootView.findViewById(R.id.txt_tz);
        challengeText.setOnClickListener(this);
        shopText = (TextView) rootView.findViewById(R.id.txt_kt);
        shopText.setOnClickListener(this);
        countText = (TextView) rootView.findViewById(R.id.txt_count);
        vipText = (TextView) rootView.findViewById(R.id.txt_vip);

        View rankAward = rootView.findViewById(R.id.rank_award);
        rankAward.setOnClickListener(this);
        redDot = rankAward.findViewById(R.id.icon_red);

        View showAward = rootView.findViewById(R.id.show_award);
        showAward.setOnClickListener(this);
        showAwardCountText = (TextView) showAward.findViewById(R.id.txt_jl2);
        iconAward = (ImageView) showAward.findViewById(R.id.icon_reward);
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        HandleManager.getInstance().free(this, getClass());
    }

    /**
     * Lights the first count children and dims the rest; count is capped at the number of child
     * views, and a count of zero or less dims every star. With 5 star views and count 3 the result
     * is lit, lit, lit, dim, dim.
     */
    private void setStarNum(int count) {
        stars.setVisibility(View.VISIBLE);
        int showStar = Math.min(count, stars.getChildCount());
        for (int i = 0; i < showStar; i++) {
            ((ImageView) stars.getChildAt(i)).setImageResource(R.drawable.icon_xing);
        }
        for (int i = stars.getChildCount() - 1; i >= showStar; i--) {
            ((ImageView) stars.getChildAt(i)).setImageResource(R.drawable.icon_xing2);
        }
    }

    private void setRankIcon(String rankUrl) {
        try {
            Glide.with(mContext).load(rankUrl).into(iconRank);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without VIP, the extra-attempt hint is shown and zero attempts swap the challenge button for
     * the shop button. With VIP, the challenge button stays visible and zero attempts grey it out
     * instead; the click handler still refuses a challenge when tzCount is zero or less.
     */
    private void setTZInfo(int tzCount, int vipTzCount) {
        this.tzCount = tzCount;
        countText.setText(String.format(Locale.US, "今日剩余：%d次", tzCount));
        countText.setVisibility(View.VISIBLE);

        boolean hasVip = UserInfo.getInstance().getUser().hasVip();
        if (!hasVip) {
            vipText.setVisibility(View.VISIBLE);
            vipText.setText(String.format(Locale.US, "开通VIP+%d次", vipTzCount));
            if (tzCount <= 0) {
                challengeText.setVisibility(View.GONE);
                shopText.setVisibility(View.VISIBLE);
            } else {
                challengeText.setVisibility(View.VISIBLE);
                challengeText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                shopText.setVisibility(View.GONE);
            }
        } else {
            vipText.setVisibility(View.GONE);
            shopText.setVisibility(View.GONE);
            challengeText.setVisibility(View.VISIBLE);
            if (tzCount <= 0) {
                // A ColorMatrix with saturation 0 turns every color grey; set as the paint of a
                // hardware layer it greys the whole button, and the other branches pass null to
                // remove that filter again.
                Paint paint = new Paint();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0f);
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                challengeText.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            } else {
                challengeText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    /**
     * The parent is made visible so the award entry appears after the first fetch; INVISIBLE
     * rather than GONE keeps the dot's space in the layout.
     */
    private void setRankAward(boolean hasAwards) {
        ((View)redDot.getParent()).setVisibility(View.VISIBLE);
        redDot.setVisibility(hasAwards ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * needStarCount is the star gap computed by refreshInfo, and a negative gap is shown as 0.
     * Only a gap of 0 or less leaves showDanId set, and the show_award click needs it above 0, so
     * the award can be claimed only once the stars are reached. With a threshold of 10 and 7
     * stars, the badge shows 3 and the claim is blocked; with 12 stars the gap is -2, shown as 0,
     * and the claim is allowed.
     */
    private void setShowAward(JSONObject showAward, int needStarCount) {
        if (showAward == null) {
            ((View)showAwardCountText.getParent()).setVisibility(View.INVISIBLE);
            showDanId = -1;
            return;
        }

        ((View)showAwardCountText.getParent()).setVisibility(View.VISIBLE);
        needStarCount = Math.max(needStarCount, 0);
        if (needStarCount > 0) {
            showDanId = -1;
        }
        showAwardCountText.setText(String.format(Locale.US, "还差%d颗星", needStarCount));

        try {
            Glide.with(mContext).load(showAward.getString("code")).into(iconAward);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * info is assigned on the calling thread before the UI work is posted, so the rank_award click
     * has the raw response even if parsing below fails.
     */
    private JSONObject info;
    private void refreshInfo(final JSONObject response){
        info = response;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int playerDanId = response.getInt("playerDanId");
                    int playerStarNum = response.getInt("playerStarNum");
                    JSONArray danList = response.getJSONArray("danList");

                    int tzCount = response.getInt("surplusTimes");
                    int vipTzCount = response.getInt("vipFreeTimes");

                    // showStatus stays 0 while scanning and becomes 1 once any dan up to and
                    // including the player's has an award with awardStatus 1, or 2 when the
                    // player's dan is reached without one. Once it is non-zero, later dans are not
                    // checked, and only status 1 lights the red dot.
                    int showStatus = 0;
                    JSONObject showAward = null;
                    int showStarNum = 0;
                    setTZInfo(tzCount, vipTzCount);
                    // The show-award state is cleared before the scan, so a response with no
                    // qualifying dan leaves the claim disabled.
                    showAwards = null;
                    showDanId = -1;
                    for (int i = 0; i < danList.length(); i++) {
                        JSONObject danObj = danList.getJSONObject(i);
                        int danId = danObj.getInt("id");

                        if (showStatus == 0) {
                            JSONArray awardList = danObj.getJSONArray("awardList");
                            for (int k = 0; k < awardList.length(); k++) {
                                JSONObject awardObj = awardList.getJSONObject(k);
                                if (awardObj.getInt("awardStatus") == 1) {
                                    showStatus = 1;
                                    break;
                                }
                            }
                        }

                        if (playerDanId == danId) {
                            // startStarNum is raised to at least 1, and the stars within the dan
                            // are playerStarNum - startStarNum + 1. For a dan starting at 6 with
                            // starRange 5, 8 stars gives 3 lit stars. 10 stars gives 5, which
                            // fills the range, so the next dan's icon and name are shown with no
                            // stars, unless this is the last dan.
                            int startStarNum = Math.max(1, danObj.getInt("startStarNum"));
                            int startRange = danObj.getInt("starRange");
                            int start = playerStarNum - startStarNum + 1;
                            if (start >= startRange && i + 1 < danList.length()) {
                                JSONObject nextDan = danList.getJSONObject(i + 1);
                                setStarNum(0);
                                setRankIcon(nextDan.getString("icon"));
                                rankNameText.setText(nextDan.getString("name"));
                            } else {
                                setStarNum(playerStarNum - startStarNum + 1);
                                setRankIcon(danObj.getString("icon"));
                                rankNameText.setText(danObj.getString("name"));
                            }

                            if (showStatus == 0) {
                                showStatus = 2;
                            }
                        }

                        // The first dan whose showAwardList is present and whose first entry has
                        // status 0 or 1 supplies the badge. Its unclamped startStarNum becomes the
                        // threshold for the star gap passed to setShowAward.
                        if (showAward == null && !danObj.isNull("showAwardList")) {
                            // 取第一个尚未领取的展示奖励
                            JSONArray showAwardList = danObj.getJSONArray("showAwardList");
                            if (showAwardList.length() > 0) {
                                JSONObject showAwardObj = showAwardList.getJSONObject(0);
                                int awardStatus = showAwardObj.getInt("awardStatus");
                                if (awardStatus == 0 || awardStatus == 1) {
                                    showDanId = danId;
                                    showAwards = showAwardList;
                                    showAward = showAwardObj;
                                    showStarNum = danObj.getInt("startStarNum");
                                }
                            }
                        }
                    }

                    setRankAward(showStatus == 1);
                    setShowAward(showAward, showStarNum - playerStarNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A JSONObject result is rendered through refreshInfo; any other result shows an error toast
     * instead.
     */
    private void refreshRank() {
        HttpRequest.getInstance().getRankSeason(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                if (result instanceof JSONObject) {
                    JSONObject response = (JSONObject) result;
                    refreshInfo(response);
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
     * result is cast to a JSONArray of drop objects, and each object is turned into CGoods by Gson
     * from its JSON text. Any cast or parse failure is logged and no dialog is shown.
     */
    private void showGetAwards(Object result){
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
                        // 播放音效
                        CUtils.playSound("/sound_island/reward");
                        AwardLayer.Builder builder = new AwardLayer.Builder(mContext);
                        builder.showClose();
                        AwardLayer layer = builder.create();
                        layer.setGoodList(goodsList);
                        layer.show();
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Every click first passes through CUtils.click; when it returns false, the click is
        // dropped.
        if (!CUtils.click(null)) {
            return;
        }

        switch (view.getId()) {
            case R.id.rank_award:
                if (info == null) {
                    return;
                }
                // Returns early when CUtils.isStayView finds the tag that is set on this layer
                // just below.
                if (CUtils.isStayView(mContext, "RankAwardLayer")) {
                    return;
                }
                try {
                    RankAwardLayer layer = new RankAwardLayer(mContext);
                    layer.setTag("RankAwardLayer");
                    layer.setGoodList(info.getJSONArray("danList"));
                    layer.showWithScale();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.txt_tz:
                if (tzCount <= 0) {
                    return;
                }
                // Without a grade, the grade screen is opened unless its tag is found, and mGrade
                // is re-read when that screen leaves. The toast is shown in both cases, and no
                // match starts on this click.
                if (mGrade == -1) {
                    if (!CUtils.isStayView(mContext, "UserGradeLayer")) {
                        UserGradeLayer layer = new UserGradeLayer(mContext);
                        layer.setTag("UserGradeLayer");
                        layer.setLeaveListen(new LeaveListen() {
                            @Override
                            public void onLeave() {
                                mGrade = UserInfo.getInstance().getAccount().getGrade();
                            }
                        });
                        layer.showWithScale();
                    }
                    Toast.makeText(MainHostApplication.getContext(), "请先设置年级", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CUtils.isStayView(mContext, "RankMatchLayer")) {
                    return;
                }
                try {
                    RankMatchLayer layer = new RankMatchLayer(mContext);
                    layer.setTag("RankMatchLayer");
                    layer.showWithScale();
                    // When the match layer leaves, the fight screen is started from the
                    // application context, which requires FLAG_ACTIVITY_NEW_TASK; the from value
                    // "rank" is the one onFightResult checks before showing a rank result.
                    layer.setLeaveListen(new LeaveListen() {
                        @Override
                        public void onLeave() {
                            Intent intent = new Intent(MainHostApplication.getContext(), FightActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            bundle.putInt("bloodRatio", 0);
                            bundle.putString("from", "rank");
                            intent.putExtras(bundle);
                            MainHostApplication.getContext().startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.txt_kt:
                CUtils.startShop();
                break;

            case R.id.show_award:
                // showDanId is above 0 only when refreshInfo found a show award and setShowAward
                // saw no stars still needed.
                if (showAwards == null || showDanId <= 0) {
                    return;
                }
                try {
                    // Every dropDetailId in the dan's showAwardList is sent, not only the first
                    // entry's.
                    JSONArray dropIds = new JSONArray();
                    for (int i = 0; i < showAwards.length(); i ++) {
                        JSONObject awardObj = showAwards.getJSONObject(i);
                        int dropId = awardObj.getInt("dropDetailId");
                        dropIds.put(dropId);
                    }
                    HttpRequest.getInstance().getRankAward(showDanId, dropIds, new HttpCallback.HttpClientListener() {
                        @Override
                        public void onCallback(Object result) {
                            // After the claim, the award dialog is shown and season data is
                            // fetched again, so the badge and red dot reflect the new state.
                            showGetAwards(result);
                            refreshRank();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both are written by refreshInfo and setShowAward and read by the show_award click.
     */
    private int showDanId;
    private JSONArray showAwards;

    /**
     * Only bundles whose from is "rank" are handled. combatResult picks the win or fail layout,
     * and the whole bundle is handed to RankResultLayer.
     */
    private void onFightResult(final Bundle bundle) {
        String from = bundle.getString("from");
        if (from != null && from.equals("rank")){
            boolean combatResult = bundle.getBoolean("combatResult");
            if (CUtils.isStayView(mContext, "RankResultLayer")) {
                return;
            }
            RankResultLayer layer = new RankResultLayer(mContext, combatResult ? R.layout.activity_rank_win : R.layout.activity_rank_fail);
            layer.setTag("RankResultLayer");
            layer.setResult(bundle);
            layer.showWithScale();
        }
    }

    /**
     * Holds the layer weakly through WeakHandler, so getHolder can return null once the layer is
     * gone; when it is null, the message is ignored.
     */
    static class MyHandler<T> extends WeakHandler<T>{

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() != null) {
                PvpLayer layer = (PvpLayer) getHolder();
                if (layer == null){
                    return;
                }
                switch (msg.what) {
                    case 39:
                    case 116:
                        layer.refreshRank();
                        break;

                    case 97:
                        layer.onFightResult(msg.getData());
                        break;
                }
            }

        }
    }
}
