/*
 * Shows the full medal row in a popup opened from MatchLayer's title image. showWithScale requests
 * playerMedalAwardList, and its callback fills mCMedalList, picks mCurrentIndex and calls
 * updateView. updateView starts a 100 ms timer that runs list on the UI thread, adding rows until
 * all exist; list then scrolls to the current medal and cancels the timer. On leave, if no medal
 * has awardStatus 1, it posts message 41, the code that MatchLayer's handler maps to
 * onMatchNoNews.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelviro.bd.gourmet.item.TitleItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CMedal;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchTitleDetailLayer extends CustomView implements View.OnClickListener {
    private LinearLayout mBox;
    private HorizontalScrollView mScrollView;

    /**
     * Set from showMedalId without MatchLayer's id > 0 test, so a missing showMedalId (0) matches
     * a medal whose id is 0.
     */
    private int mCurrentIndex = 0;
    private Context mContext;
    private List<CMedal> mCMedalList;
    /**
     * Null when no timer is running; updateView checks it, so there is at most one timer at a
     * time.
     */
    private Timer mTimer = null;

    public MatchTitleDetailLayer(Context context) {
        super(context, null, R.layout.gourmet_match_title);
        mContext = context;
        mCMedalList = new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mBox = view.findViewById(R.id.match_title_box);
        mScrollView = view.findViewById(R.id.scrollView);
    }

    /**
     * Returns early when CUtils.click rejects the tap; otherwise the handler has no further
     * action.
     */
    @Override
    public void onClick(View v) {
        if (!CUtils.click(v)) {
            return;
        }

    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    /**
     * The request starts on showWithScale rather than onEnter, so building the layer without
     * showing it sends no request.
     */
    @Override
    public void showWithScale() {
        super.showWithScale();
        medalList();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        // The timer is cancelled first, so that no later tick calls list after the list is
        // cleared; list also returns on null.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mCMedalList != null) {
            boolean hasStatus = false;
            // One medal with awardStatus 1 is enough to keep the badge. With no such medal, or
            // with an empty list, message 41 is posted.
            for (int i = 0; i < mCMedalList.size(); i++) {
                if (mCMedalList.get(i).getAwardStatus() == 1) {
                    hasStatus = true;
                    break;
                }
            }
            mCMedalList.clear();
            mCMedalList = null;
            if (!hasStatus) {
                HandleManager.getInstance().postMessage(41);
            }
        }
    }

    private void updateView() {
        // schedule(task, 0, 100) runs the first tick at once and then every 100 ms on the Timer
        // thread, so each tick hands list to the UI thread.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list();
                        }
                    });
                }
            }, 0, 100);
        }

    }

    public void list() {
        if (mCMedalList == null) {
            return;
        }
        int size = mCMedalList.size();
        // Adds at most one missing item per call; once all exist, scroll to the current one and stop the timer.
        boolean hasTitle = true;
        for (int i = 0; i < size; i++) {
            String ID = "item" + i;
            TitleItem titleItem = (TitleItem) mBox.findViewWithTag(ID);
            if (titleItem == null) {
                hasTitle = false;
                titleItem = new TitleItem(mContext, null);
                titleItem.setTag(ID);
                mBox.addView(titleItem);
                // Rows here use mode 2 and are never marked current.
                titleItem.setMedalItem(mCMedalList.get(i), 2, false);
                break;
            }
        }
        // Reached only on a tick that finds every row present. An empty list therefore cancels the
        // timer on its first tick, and a list of five rows takes six ticks.
        if (hasTitle) {
            if (mCurrentIndex > 0) {
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCMedalList == null) {
                            return;
                        }
                        int width = mScrollView.getChildAt(0).getWidth();
                        // Same share-of-width scroll as MatchLayer. For example, index 2 of 8 in
                        // 1600 px content scrolls to 400.
                        float rate = (mCurrentIndex * 1.0F / mCMedalList.size()) * width;
                        mScrollView.scrollTo((int) rate, 0);
                    }
                }, 500);
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    private void medalList() {
        HttpRequest.getInstance().playerMedalAwardList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object response) {
                if (response instanceof JSONObject) {
                    JSONObject object = (JSONObject) response;
                    int showMedalId = object.optInt("showMedalId");
                    JSONArray newsVos = object.optJSONArray("vos");
                    CMedal cMedal;
                    Gson gson = new Gson();
                    if (mCMedalList == null) {
                        return;
                    }
                    try {
                        mCMedalList.clear();
                        for (int i = 0; i < newsVos.length(); i++) {
                            cMedal = gson.fromJson(newsVos.getJSONObject(i).toString(), CMedal.class);

                            if (cMedal.getId() == showMedalId) {
                                mCurrentIndex = i;
                            }
                            mCMedalList.add(cMedal);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called even after a JSON error, so any medals parsed before the error are
                    // still shown.
                    updateView();
                }
            }
        });
    }
}
