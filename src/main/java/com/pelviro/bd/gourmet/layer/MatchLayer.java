/*
 * Shows the match panel: a scrollable row of medals, a title image that opens
 * MatchTitleDetailLayer, and an action button whose text and action depend on the remaining plays
 * and VIP status. Each onEnter fetches playerMedalList, which sets mPlayNum, mHasAward,
 * mCurrentIndex and mCMedalList and then calls updateView, which restyles the button and rebuilds
 * the row through list on the UI thread. Pressing the button with plays left shows MateLayer, and
 * its leave listener starts FightActivity with sceneType 3. Fight results come back as message 128
 * in the nested handler, which calls onFightEventAward to show an award popup and then a win or
 * fail popup. mCMedalList is set to null in onLeave, and every callback checks it so that work
 * arriving after the layer is gone stops early.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.FightActivity;
import com.pelviro.bd.gourmet.item.TitleItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.model.CMedal;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a Context that is an Activity, because several methods cast mContext to Activity to call
 * runOnUiThread or isFinishing.
 */
public class MatchLayer extends CustomView {
    private LinearLayout mBox;
    private HorizontalScrollView mScrollView;

    private ImageView mImgMatchTitle, mTitleNews;
    private StrokeTextView mOperateBtn;
    private TextView mOperateTip;

    /**
     * Position in mCMedalList of the medal whose id equals the server's showMedalId. That item is
     * highlighted and scrolled into view; if no medal matches, the earlier value is kept.
     */
    private int mCurrentIndex = 0;
    /**
     * Plays left today, taken from the medal-list response; a value above 0 selects the join
     * branch in both the click handler and updateView.
     */
    private int mPlayNum = 0;
    /**
     * Shows or hides the mTitleNews badge in updateView; the server response sets it and
     * onMatchNoNews clears it.
     */
    private boolean mHasAward;
    private Context mContext;
    /**
     * Created in the constructor and refilled by each medalList response; null after onLeave,
     * which tells late callbacks to return.
     */
    private List<CMedal> mCMedalList;

    public MatchLayer(Context context) {
        super(context, null, R.layout.gourmet_match);
        mContext = context;
        try {
            // Registers this instance with HandleManager so that messages can reach the annotated
            // handler field. Field initializers run before this constructor body, so the handler
            // already exists here; a HandleException is only printed and the layer is still built.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        initRemoteImg();
        mCMedalList = new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mBox = (LinearLayout) view.findViewById(R.id.match_box);
        mScrollView = view.findViewById(R.id.scrollView);
        mImgMatchTitle = (ImageView) view.findViewById(R.id.match_title);
        mTitleNews = (ImageView) view.findViewById(R.id.match_title_news);
        mImgMatchTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CUtils.click(view)) {
                    return;
                }
                // Checks the simple class name, the same tag given to the new layer below, so that
                // a second detail layer is not opened while one is showing under that tag.
                if (!CUtils.isStayView(mContext, MatchTitleDetailLayer.class.getSimpleName())) {
                    MatchTitleDetailLayer titleDetail = new MatchTitleDetailLayer(mContext);
                    titleDetail.setTag(MatchTitleDetailLayer.class.getSimpleName());
                    titleDetail.showWithScale();
                }
            }
        });
        mOperateBtn = view.findViewById(R.id.match_btn);
        mOperateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CUtils.click(view)) {
                    return;
                }
                // With plays left the tap opens MateLayer, and fights are started only from its
                // leave listener. With no plays, non-VIP users are sent to the shop, and VIP users
                // get no action, which matches the button style updateView gives that case.
                boolean hasVip = UserInfo.getInstance().getUser().hasVip();
                if (mPlayNum > 0) {
                    if (!CUtils.isStayView(mContext, MateLayer.class.getSimpleName())) {
                        MateLayer mate = new MateLayer(mContext);
                        mate.setTag(MateLayer.class.getSimpleName());
                        mate.showWithScale();
                        mate.setLeaveListen(new LeaveListen() {
                            @Override
                            public void onLeave() {
                                Intent intent = new Intent(mContext, FightActivity.class);
                                // The activity is started from the application context, which is
                                // not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Bundle bundle = new Bundle();
                                // onFightEventAward ignores any sceneType other than 3, so only
                                // results of fights started here are handled by this layer.
                                bundle.putInt("sceneType", 3);
                                intent.putExtras(bundle);
                                MainHostApplication.getContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    if (!hasVip) {
                        CUtils.startShop(mContext);
                    }
                }
            }
        });
        mOperateTip = (TextView) view.findViewById(R.id.match_tip);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Fetches the list on every enter, so the play count and highlight reflect the server
        // state each time the panel opens.
        medalList();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        // Setting the list to null makes the pending medalList callback, list and the delayed
        // scroll runnable return without touching views.
        if (mCMedalList != null) {
            mCMedalList.clear();
            mCMedalList = null;
        }
        // Unregisters the paste from the constructor so that HandleManager no longer routes
        // messages to this layer.
        HandleManager.getInstance().free(this, this.getClass());
    }

    /**
     * Loads the title image on the UI thread, because Glide's into() must be called on the main
     * thread.
     */
    private void initRemoteImg() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // SIZE_ORIGINAL for both sides loads the image at its own pixel size instead
                    // of the view's measured size. Glide.with throws IllegalArgumentException for
                    // an Activity that is already destroyed, and that case is only logged.
                    Glide.with(mContext)
                            .load(String.format("%s%s", "https://assets.example", "/art_food/main-img/icon_chenghao.png"))
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(mImgMatchTitle);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles a fight result from message 128. Bundle.getInt returns 0 for a missing key, so a
     * bundle without sceneType is ignored.
     */
    public void onFightEventAward(Bundle bundle) {
        // Only winStatus 2 or 3 counts as a win, because the range check is > 1 and <= 3. For
        // example, 3 shows OperateSuccessLayer, while 1, 4, or a missing value (0) shows
        // FightFailLayer with popType.
        final int winStatus = bundle.getInt("winStatus");
        int sceneType = bundle.getInt("sceneType");
        final int popType = bundle.getInt("popType");
        if (sceneType != 3) {
            return;
        }
        // getString returns null when the key is absent; that skips the award branch and shows the
        // result popup at once.
        String goods = bundle.getString("resultGoods");
        // When goods are present, the win or fail popup waits until the award popup closes. An
        // empty list shows it at once; a parse error returns here, and then neither popup is shown.
        if (goods != null && mContext != null && !((Activity) mContext).isFinishing()) {
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<CAwardGoods>>() {
                }.getType();
                // The TypeToken keeps the List element type, which Gson cannot see from a plain
                // List class because of erasure.
                final List<CAwardGoods> cAwardGoods = gson.fromJson(goods, listType);
                if (cAwardGoods.size() > 0) {
                    AwardLayer ad = new AwardLayer.Builder(mContext).create();
                    ad.setGoodList(cAwardGoods);
                    ad.setLeaveListener(new AwardLayer.LeaveListen() {
                        @Override
                        public void onLeave() {
                            // Once the award popup closes, this posts message 153 and refetches
                            // the medal list, so plays and badges update before the result popup
                            // appears.
                            HandleManager.getInstance().postMessage(153);
                            medalList();
                            if (winStatus > 1 && winStatus <= 3) {
                                onFightWinner();
                            } else {
                                onFightFail(popType);
                            }
                        }
                    });
                    ad.show();
                    // Returns here so that the result popup is shown only by the award's leave
                    // listener, not a second time below.
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        if (winStatus > 1 && winStatus <= 3) {
            onFightWinner();
        } else {
            onFightFail(popType);
        }
    }

    /**
     * Shows the success layer unless one tagged with its class name is already showing; status 99
     * is passed through as given.
     */
    public void onFightWinner() {
        if (!CUtils.isStayView(mContext, OperateSuccessLayer.class.getSimpleName())) {
            OperateSuccessLayer ad = new OperateSuccessLayer(mContext);
            ad.setTag(OperateSuccessLayer.class.getSimpleName());
            ad.setStatus(99);
            ad.show();
        }
    }

    /**
     * Does nothing when the Activity is finishing. Any exception from building or showing the
     * popup is only printed, and its leave listener is empty, so closing the popup triggers
     * nothing here.
     */
    public void onFightFail(int popType) {
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            try {
                FightFailLayer ad = new FightFailLayer.Builder(mContext).create();
                ad.setScene(2);
                ad.setPopType(popType);
                ad.setEventListener(new FightFailLayer.LeaveListen() {
                    @Override
                    public void onLeave() {
                    }
                });
                ad.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached through message 41. It hides the news badge and redraws from the current fields
     * without a new request.
     */
    public void onMatchNoNews() {
        mHasAward = false;
        updateView();
    }

    /**
     * Runs on the UI thread, because it is also called from the network callback. It picks one of
     * three button states. With mPlayNum 2, the tip shows the count 2 with the join style. With 0
     * plays and VIP, the tip is hidden. With 0 plays and no VIP, the tip shows 0 and the VIP offer
     * is styled. It then rebuilds the row with list.
     */
    private void updateView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // VIP status is read on every refresh, so the button follows the user's current
                // status rather than a cached value.
                boolean hasVip = UserInfo.getInstance().getUser().hasVip();
                if (mPlayNum > 0) {
                    mOperateTip.setVisibility(View.VISIBLE);
                    mOperateTip.setText(String.format("今日剩余:%d次", mPlayNum));
                    mOperateBtn.setText("参赛");
                    mOperateBtn.setOutlineColor(Color.parseColor("#147f44"));
                    mOperateBtn.setBackgroundResource(R.drawable.gourmet_shape_81e654);
                } else if (hasVip) {
                    // INVISIBLE rather than GONE keeps the tip's space, so the button does not
                    // shift between states.
                    mOperateTip.setVisibility(View.INVISIBLE);
                    mOperateBtn.setText("明天再来");
                    mOperateBtn.setOutlineColor(Color.parseColor("#625d85"));
                    mOperateBtn.setBackgroundResource(R.drawable.gourmet_shape_c7c5d9);
                } else {
                    mOperateTip.setVisibility(View.VISIBLE);
                    mOperateTip.setText(String.format("今日剩余:%d次", mPlayNum));
                    mOperateBtn.setText("开通VIP赠送30次");
                    mOperateBtn.setOutlineColor(Color.parseColor("#ba6316"));
                    mOperateBtn.setBackgroundResource(R.drawable.gourmet_shape_fff443);
                }
                mTitleNews.setVisibility(mHasAward ? View.VISIBLE : View.INVISIBLE);
                list();
            }
        });
    }

    /**
     * Reuses rows found by the tag "item" + index and creates any that are missing. Every row is
     * then refilled, so a second call with the same list adds no duplicates. Only the row at
     * mCurrentIndex is marked current.
     */
    public void list() {
        if (mCMedalList == null) {
            return;
        }
        int size = mCMedalList.size();

        for (int i = 0; i < size; i++) {
            String ID = "item" + i;
            TitleItem titleItem = (TitleItem) mBox.findViewWithTag(ID);
            if (titleItem == null) {
                titleItem = new TitleItem(mContext, null);
                titleItem.setTag(ID);
                mBox.addView(titleItem);
            }
            // Mode 1 is used here; the detail layer passes 2 for the same item type.
            titleItem.setMedalItem(mCMedalList.get(i), 1, mCurrentIndex == i);
        }

        // Index 0 is already at the left edge, so no scroll is scheduled.
        if (mCurrentIndex > 0) {
            // The 500 ms delay lets the rows added above be laid out, since getWidth returns 0
            // before layout.
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCMedalList == null) {
                        return;
                    }
                    int width = mScrollView.getChildAt(0).getWidth();
                    // Scrolls by the index's share of the total content width. For example, index
                    // 3 of 10 medals in 2000 px content gives 0.3 × 2000 = 600, so scrollTo(600,
                    // 0).
                    float rate = (mCurrentIndex * 1.0F / mCMedalList.size()) * width;
                    mScrollView.scrollTo((int) rate, 0);
                }
            }, 500);
        }
    }

    /**
     * Requests the player's medal list and copies hasAward, playNum and the vos array into this
     * layer. optBoolean and optInt give false and 0 for missing keys, so a bare response shows no
     * badge and no plays.
     */
    private void medalList() {
        HttpRequest.getInstance().playerMedalList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object response) {
                if (response instanceof JSONObject) {
                    JSONObject object = (JSONObject) response;
                    mHasAward = object.optBoolean("hasAward");
                    mPlayNum = object.optInt("playNum");
                    int showMedalId = object.optInt("showMedalId");
                    JSONArray newsVos = object.optJSONArray("vos");

                    CMedal cMedal;
                    Gson gson = new Gson();

                    // The fields above are already updated, but once the layer has left, the list
                    // is not touched and no redraw runs.
                    if (mCMedalList == null) {
                        return;
                    }
                    try {
                        mCMedalList.clear();
                        for (int i = 0; i < newsVos.length(); i++) {
                            cMedal = gson.fromJson(newsVos.getJSONObject(i).toString(), CMedal.class);

                            // The id > 0 test stops a missing showMedalId, which optInt reads as
                            // 0, from matching a medal whose id is 0.
                            if (cMedal.getId() == showMedalId && cMedal.getId() > 0) {
                                mCurrentIndex = i;
                            }
                            mCMedalList.add(cMedal);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateView();
                }
            }
        });
    }

    /**
     * Delivers posted messages to the MatchLayer it was built with, and drops them when getHolder
     * is null or the layer reports isLayerOver. Codes 41 and 128 are the only ones handled; any
     * other code is ignored.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null) {
                return;
            }
            MatchLayer holder = (MatchLayer) getHolder();
            if (holder != null && !holder.isLayerOver()) {
                switch (msg.what) {
                    case 41:
                        holder.onMatchNoNews();
                        break;
                    case 128:
                        // The message's data bundle carries the sceneType, winStatus, popType and
                        // resultGoods keys that onFightEventAward reads.
                        holder.onFightEventAward(msg.getData());
                        break;
                }
            }
        }
    }

    /**
     * Handler marked with the name MatchLayer, built during field initialization, so it exists
     * before the constructor registers this instance.
     */
    @Handle(name = "MatchLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);
}
