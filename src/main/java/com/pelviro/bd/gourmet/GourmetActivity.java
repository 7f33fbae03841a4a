/*
 * Hosts two stacked panels, the player's own home layer and a friend layer, and moves between them
 * on vertical swipes. dispatchTouchEvent turns a swipe into message 37, posted through
 * HandleManager. The registered MyHandler routes that message, and other numbered ones, to
 * moveDown/moveUp, dialogs, guide steps and server requests. mCurrentPlayerIndex records which
 * home is shown: 0 is the player's own, and n above 0 is the n-th id from FriendManager. A
 * one-second timer, restarted by messages 32 and 34, raises the displayed coin total from daily
 * income until the mStopTimestamp countdown runs out.
 */
package com.pelviro.bd.gourmet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.BuildingLayer;
import com.pelviro.bd.gourmet.layer.FightFailLayer;
import com.pelviro.bd.gourmet.layer.FriendLayer;
import com.pelviro.bd.gourmet.layer.MyLayer;
import com.pelviro.bd.gourmet.layer.NewbieGuide;
import com.pelviro.bd.gourmet.layer.StoryLayer;
import com.pelviro.bd.gourmet.manager.FriendManager;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.monkey.model.CStudyRecord;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;
import com.pelviro.coll.app.layer.StudyPecLayer;
import com.pelviro.coll.app.util.CUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GourmetActivity extends BaseActivity {

    private final String TAG = "GourmetActivity";

    /**
     * Set true on the up event of a swipe that crossed the threshold and reset on every down
     * event, so views can call hasEventTouchMove to tell a swipe from a tap.
     */
    private boolean mEventTouchMove = false;
    private Context mContext;

    /**
     * Down position and latest move position of the current gesture; the current values start
     * equal to the down position, so a tap with no move gives a zero delta.
     */
    private float mPosX, mPosY, mCurPosX, mCurPosY;    
    // 0:我自己,>0:好友列表序号
    private int mCurrentPlayerIndex = 0;
    /**
     * Direction of travel through the friend list, set only while the index is 0: 1 if the trip
     * started with a downward swipe, -1 if upward; later swipes are read relative to it.
     */
    private int mDirValue = 1;

    FriendLayer mFriendLayer;
    MyLayer mMyLayer;

    /**
     * handleMessage returns early when getHolder() yields null or the activity is finishing, so
     * late messages after destroy do nothing.
     */
    @Handle(name = "GourmetActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);

////////////////////////////////////////////////////////
//////////////////activity生命周期函数//////////////////////
////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must run before any posted message can reach this activity's handler; a failure is
            // only printed and creation continues.
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException ex) {
            ex.printStackTrace();
        }
        mContext = this;
        setContentView(R.layout.gourmet_main_layout);
        // The layers exist before login starts, so the login callback's vipMsg can update
        // mMyLayer.
        initView(getWindow().getDecorView());
        // Empty account and cuid mean the account key is left out and the device id goes in as the
        // default account.
        loginDefault(CUtils.getDeviceId(this), "", "");
    }
 
    public boolean hasEventTouchMove() {
        return mEventTouchMove;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the coin timer so no further ticks are scheduled after destroy.
        stopTimer();
        HandleManager.getInstance().free(this, getClass());
        if (mMyLayer != null)
            mMyLayer.clear();
        Glide.get(mContext).clearMemory();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEventTouchMove = false;
                mPosX = event.getX();
                mPosY = event.getY();
                mCurPosX = mPosX;
                mCurPosY = mPosY;
                break;
            case MotionEvent.ACTION_MOVE:
                mCurPosX = event.getX();
                mCurPosY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 竖向滑动超过60像素时通知切换
                if (mCurPosY - mPosY > 0.f && (Math.abs(mCurPosY - mPosY) > 60))
                {
                    HandleManager.getInstance().postMessage(37, 1);
                    mEventTouchMove = true;
                }
                else if (mCurPosY - mPosY < 0.f && (Math.abs(mCurPosY - mPosY) > 60))
                {
                    HandleManager.getInstance().postMessage(37, -1);
                    mEventTouchMove = true;
                }
                break;

        }
        // The event is always passed on, so child views still get every touch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * From home, a downward swipe sets direction 1 and goes to index 1. On a friend, it steps
     * forward if the trip began downward and back otherwise. Example: at 2 with mDirValue -1 it
     * goes to 1.
     */
    private void moveDown()
    {
        Log.d(TAG, "moveDown index:" + mCurrentPlayerIndex);
        if (mCurrentPlayerIndex == 0)
        {
            mDirValue = 1;
        }
        int index = mCurrentPlayerIndex;
        if (mDirValue == 1)
            index++;
        else
            index--;
        doTouch(index);
    }

    /**
     * Mirror of moveDown: from home it sets direction -1 and also goes to index 1, so either swipe
     * reaches the first friend. Example: at 2 with mDirValue -1 it goes to 3.
     */
    private void moveUp()
    {
        Log.d(TAG, "moveUp index:" + mCurrentPlayerIndex);
        if (mCurrentPlayerIndex == 0)
        {
            mDirValue = -1;
        }
        int index = mCurrentPlayerIndex;
        if (mDirValue == -1)
            index++;
        else
            index--;
        doTouch(index);
    }

    /**
     * Index 0 shows home, and 1..size shows the friend whose id sits at index-1. Any other index
     * goes to searchFriend, and it is kept only when the button type is below 3. Example: with 3
     * friends, index 4 starts a search.
     */
    private void doTouch(int index)
    {
        List<Integer> ids = FriendManager.getInstance().getFriendIds();
        if (index == 0)
        {
            mCurrentPlayerIndex = index;
            resetMyHome();
            return;
        }
        if (ids.size() > 0 &&  (ids.size() >= index) && (index > 0))
        {
            mCurrentPlayerIndex = index;
            resetFriendHome(ids.get(mCurrentPlayerIndex - 1));
        }
        else
        {
            if (mFriendLayer.getBtnType() < 3)
                mCurrentPlayerIndex = index;
            searchFriend();
        }
    }

    /**
     * Nothing happens without a friend layer or with button type 3 or more; otherwise the swap and
     * search run on the main thread.
     */
    private void searchFriend()
    {
        if (mFriendLayer == null)
            return;
        if (mFriendLayer.getBtnType() >= 3)
        {
            return ;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMyLayer.setVisibility(View.INVISIBLE);
                mFriendLayer.setVisibility(View.VISIBLE);
                mFriendLayer.doSearch();
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void doFriend(long playerId)
    {
        // Friends are cached under the decimal string of their id, the same key resetFriendHome
        // checks.
        final String key = String.format("%d", playerId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMyLayer.setVisibility(View.INVISIBLE);
                mFriendLayer.setVisibility(View.VISIBLE);
                mFriendLayer.doFriend(FriendManager.getInstance().getFriend(key));
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void resetFriendHome(long playerId)
    {
        String key = String.format("%d", playerId);
        // A cached friend is shown at once. Otherwise details are requested, and only a JSONObject
        // result leads to doFriend, which looks the friend up again by the same key; any other
        // result leaves the view as it was.
        if (FriendManager.getInstance().getFriend(key) != null)
        {
            doFriend(playerId);
        }
        else
        {
            HttpRequest.getInstance().friendDetail(playerId, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object result) {
                    if (result instanceof JSONObject)
                    {
                        doFriend(playerId);
                    }
                }
            });

        }
    }

    private void resetMyHome()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index is also reset here, so entry through messages 35 and 36 always ends at
                // 0.
                mCurrentPlayerIndex = 0;
                mMyLayer.setVisibility(View.VISIBLE);
                mFriendLayer.setVisibility(View.INVISIBLE);
                mFriendLayer.reset();
            }
        });
    }

    /**
     * Each tick decrements the shared countdown under the activity lock. A task that is no longer
     * mCoinTask returns, so a tick from a replaced timer cannot touch the new count. Example: from
     * 2, ticks leave 1 and then 0; both add income, and the second stops the timer.
     */
    class CoinTimeTask extends TimerTask {
        @Override
        public void run() {
            final long left;
            synchronized (GourmetActivity.this) {
                if (mCoinTask != this)
                    return ;
                mStopTimestamp--;
                left = mStopTimestamp;
                // A count of -1 still refreshes the shown coins without adding income; below -1
                // the tick does nothing.
                if (left < -1)
                    return ;
                if (left <= 0) {
                    stopTimer();
                }
            }
            // Posted to the layer because TimerTask runs on the timer's own thread, not the UI
            // thread.
            mMyLayer.post(new Runnable() {
                @Override
                public void run() {
                    if (left >= 0) {
                        int incomeSecond = UserInfo.getInstance().getUser().getDayIncome();

                        // 日收益折算为每秒收益
                        mCurrentCoin += incomeSecond * 1.f / 24 / 3600;
                    }
                    mMyLayer.updateCoin((int)mCurrentCoin);
                }
            });

        }

    }

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null)
                return;
            GourmetActivity activity =(GourmetActivity) getHolder();
            if (activity.isFinishing()) {
                return ;
            }

            switch(msg.what) {
                // arg1 is 1 for a downward swipe and -1 for an upward one, as posted by
                // dispatchTouchEvent.
                case 37: {
                    int value = msg.arg1;
                    if (value == 1)
                        activity.moveDown();
                    else if (value == -1)
                        activity.moveUp();
                } break;
                case 39: {
                    Bundle bundle = msg.getData();
                    long playerId = bundle.getLong("playerId");
                    BuildingLayer layer = new BuildingLayer.Builder(activity).create();
                    layer.updateWithId(playerId);
                    layer.show();
                } break;
                case 128: {
                    Bundle data = msg.getData();
                    int winStatus = data.getInt("winStatus");
                    int sceneType = data.getInt("sceneType");
                    int popType = data.getInt("popType");
                    // Results for any scene other than 2 return before the free challenge count is
                    // touched.
                    if (sceneType != 2) {
                        return ;
                    }
                    String goodJson = data.getString("resultGoods");

                    Gson gson = new Gson();
                    // winStatus 3 or below shows awards, but only with resultGoods present and no
                    // AwardLayer already on screen; higher values show the fail dialog with
                    // popType.
                    if (winStatus <= 3)
                    {
                        if (goodJson != null) {
                            List<CAwardGoods> goodsList = gson.fromJson(goodJson, new TypeToken<List<CAwardGoods>>() {
                            }.getType());
                            if (!com.pelviro.bd.gourmet.manager.CUtils.isStayView(activity, "AwardLayer")) {
                                AwardLayer awardLayer = new AwardLayer.Builder(activity).create();
                                awardLayer.setGoodList(goodsList);
                                awardLayer.show();
                            }
                        }
                    }else
                    {
                        FightFailLayer failLayer = new FightFailLayer.Builder(activity).create();
                        failLayer.setPopType(popType);
                        failLayer.show();
                    }
                    // The free challenge count is clamped at 0, and message 153 then refreshes
                    // player info.
                    int freeChallengeNum = UserInfo.getInstance().getUser().getFreeChallengeNum();
                    UserInfo.getInstance().getUser().setFreeChallengeNum(Math.max(freeChallengeNum - 1, 0));
                    HandleManager.getInstance().postMessage(153);
                    if (activity.mFriendLayer != null && activity.mFriendLayer.getVisibility() == View.VISIBLE)
                        activity.mFriendLayer.refresh();
                } break;
                case 32: {
                    if (activity.mMyLayer != null) {
                        activity.mMyLayer.updateView();
                    }
                    // startTimer re-reads income and stop time from UserInfo, so counting restarts
                    // from the refreshed values.
                    activity.startTimer();
                } break;

                case 130: {
                    Bundle bunddle = msg.getData();
                    if (bunddle == null)
                        return ;


                    int plotId = bunddle.getInt("plotId");
                    String plotInfo = bunddle.getString("story");
                    // Only plot 1 with story text opens the story dialog.
                    if (plotId == 1 && plotInfo != null) {
                        StoryLayer storyLayer = new StoryLayer.Builder(activity).create();
                        storyLayer.setData(plotInfo);
                        storyLayer.show();
                    }
                }  break;

                case 34:
                {
                    com.pelviro.bd.gourmet.manager.CUtils.showToast("金币+" + msg.getData().getInt("takeCoinNum"));
                    if (activity.mMyLayer != null) {
                        activity.mMyLayer.updateView();
                    }
                    activity.startTimer();
                    HandleManager.getInstance().postMessage(152);
                }break;

                case 35:
                    activity.resetMyHome();
                    break;

                case 36:
                {
                    // Steps back one friend; reaching 0 or below goes home. Example: index 3
                    // becomes 2 and shows ids.get(1). If the list has shrunk below the index,
                    // nothing changes.
                    int index = activity.mCurrentPlayerIndex - 1;
                    if (index <= 0) {
                        activity.resetMyHome();
                        break;
                    }
                    List<Integer> ids = FriendManager.getInstance().getFriendIds();
                    if (ids.size() > 0 && ids.size() >= index) {
                        activity.mCurrentPlayerIndex = index;
                        activity.resetFriendHome(ids.get(activity.mCurrentPlayerIndex - 1));
                    }
                }break;

                case 131:
                case 132: {

                    // With arg1 1, a guide id below 1003 is advanced by one on the server, and the
                    // study record list opens either way.
                    if (msg.arg1 == 1) {
                        int guideId = com.pelviro.bd.gourmet.manager.CUtils.getGuideId();
                        if (guideId < 1003)
                        {
                            HttpRequest.getInstance().selectGuide(guideId + 1, null);
                        }
                        activity.getStudyPec();
                    }
                } break;

                case 133:
                {
                    Bundle bundle = msg.getData();
                    int bizType = bundle.getInt("bizType");
                    boolean isUsed = bundle.getBoolean("isUsed");
                    // Guide step 1001 shows the newbie guide if unused, otherwise selects 1002.
                    // Step 1002 selects 1003 once used. Step 1003 shows the build guide while
                    // unused.
                    if (bizType == 1001) {
                        if (!isUsed) {
                            activity.showGuide();
                        } else {
                            HttpRequest.getInstance().selectGuide(1002, null);
                        }
                    } else if (bizType == 1002) {
                        if (isUsed) {
                            HttpRequest.getInstance().selectGuide(1003, null);
                        }
                    } else if (bizType == 1003) {
                        if (!isUsed && activity.mMyLayer != null) {
                            activity.mMyLayer.showBuildGuide();
                        }
                    }
                }break;

                case 151:
                    if (activity.mMyLayer != null)
                    activity.mMyLayer.updateHotNews();
                    break;

                case 152:
                    HttpRequest.getInstance().remind(null);
                break;

                case 153:
                    // 153 always chains into 152, so a remind request follows each player info
                    // refresh.
                    HttpRequest.getInstance().getPlayerInfo();
                    HandleManager.getInstance().postMessage(152);
                break;
            }
        }
    }

    ///////////////////////////////////////////////
    //////////////////////////////////////////////
    //////////////////定时器部分///////////////////
    private Timer mTimer;
    /**
     * Kept as double so per-second increments below 1 add up between ticks.
     */
    private double mCurrentCoin = 0;
    /**
     * Remaining seconds of income, counted down once per tick.
     */
    private long mStopTimestamp = 0;
    /**
     * Marks the live task; ticks from any other task return immediately.
     */
    private TimerTask mCoinTask;

    /**
     * Synchronized with the tick, and stops the old timer first, so only one timer counts at a
     * time.
     */
    private synchronized void startTimer() {
        mCurrentCoin = UserInfo.getInstance().getUser().getIncome();
        mStopTimestamp = UserInfo.getInstance().getUser().getIncomeStopTimeSecond();
        stopTimer();
        mTimer = new Timer();
        mCoinTask = new CoinTimeTask();
        // First tick after one second, then every second.
        mTimer.schedule(mCoinTask, 1000, 1000);
    }

    private synchronized void stopTimer() {
        // Cleared before cancelling, so a tick already running on the old timer fails its identity
        // check.
        mCoinTask = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////
    //////////////////仅初始化函数/////////////////////////////
    /////////////////////////////////////////////////////////

    protected void initView(View contentView) {
        ViewGroup friendGroupView = (ViewGroup) contentView.findViewById(R.id.main_friend);
        ViewGroup myGroupView = (ViewGroup) contentView.findViewById(R.id.main_my);


        mFriendLayer = new FriendLayer(mContext, null);
        mMyLayer = new MyLayer(mContext, null);

        friendGroupView.addView(mFriendLayer);
        myGroupView.addView(mMyLayer);


        // Starts with home shown and the friend layer hidden, matching index 0.
        mFriendLayer.setVisibility(View.INVISIBLE);
    }

    // 登陆
    public void loginDefault(String defaultAccount, String account, String cuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The account key is added only for a non-empty account.
            if (account.length() > 0) {
                jsonObject.put("account", account);
            }
            jsonObject.put("cuid", cuid);
            jsonObject.put("defaultAccount", defaultAccount);
            jsonObject.put("pwd", com.pelviro.bd.gourmet.manager.CUtils.stringToMD5("123456"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().loginDefault(jsonObject, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                // Runs whatever the result: the index goes back to home and the marquee is
                // requested.
                mCurrentPlayerIndex = 0;
                vipMsg();
            }
        });
    }

    private void showStudyPec(ArrayList<CStudyRecord> list, int NeedNum) {
        // Guards against showing a dialog on an activity that is closing.
        if (isFinishing()) {
            return;
        }
        StudyPecLayer studyLayer = new StudyPecLayer.Builder(this).create();
        studyLayer.setList(list, NeedNum);
        studyLayer.show();
    }

    private void getStudyPec() {
        HttpRequest.getInstance().getStudyPec(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                ArrayList<CStudyRecord> list;
                try {
                    // Expects a JSONObject with a records array and learnNum. Any cast or parse
                    // error, including a missing records array, is caught and printed, and no
                    // dialog appears.
                    JSONObject j = (JSONObject) result;
                    JSONArray jArray = j.optJSONArray("records");
                    int maxCount = j.optInt("learnNum");
                    list = new ArrayList<CStudyRecord>();
                    for (int i = 0; i < jArray.length(); i++) {
                        CStudyRecord m = new Gson().fromJson(((JSONObject) jArray.get(i)).toString(), CStudyRecord.class);
                        list.add(m);
                    }
                    // The list is built on the callback thread, and only the dialog is shown on
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showStudyPec(list, maxCount);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void vipMsg(){
        HttpRequest.getInstance().marqueeList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                // Only a JSONArray result is parsed into the marquee strings.
                if (result instanceof JSONArray) {
                    List<String> notices = new Gson().fromJson(result.toString(), new TypeToken<List<String>>() {}.getType());
                    if (mMyLayer != null)
                        mMyLayer.updateMarquee(notices);
                }
            }
        });
    }

    private void showGuide()
    {
        NewbieGuide newbieGuide = new NewbieGuide(this, R.layout.gourmet_guide_main);
        newbieGuide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {
            @Override
            public void onEnter(View contentView) {

            }

            @Override
            public void onLeave() {
                // Leaving the guide records step 1001 locally and on the server. TaskActivity then
                // starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK because
                // it is not an activity.
                com.pelviro.bd.gourmet.manager.CUtils.saveGuide(1001);
                HttpRequest.getInstance().saveGuide(1001, null);

                Intent intent1 = new Intent (MainHostApplication.getContext(), TaskActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent1);
            }
        });
        newbieGuide.show();
    }

}
