/*
 * Runs a quiz-then-battle screen whose entry is named by the "from" extra: "task", "mine" or
 * "rank". Task and mine first fetch both roles from the server; task also fetches start and end
 * plot ids and may show a story first. initFight then opens SubjectActivity. When the quiz reports
 * its result, doFight turns the server's sessions into ordered bouts. A repeating timer then posts
 * 98 every 3 s, and onFightRound moves the session and bout indices and posts 99 a second later.
 * onFightStart then plays the lunge, damage text, blood bar and rope animations. Quiz, story and
 * timer events all arrive as MyHandler messages.
 */
package com.pelviro.bd.monkey;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.monkey.layer.StoryLayer;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CFightBout;
import com.pelviro.bd.monkey.model.CFightSession;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.model.CStory;
import com.pelviro.bd.monkey.model.Role;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图活动窗口
 */
public class FightActivity extends BaseActivity {

    /**
     * Same object as this activity; the timer tasks and onDestroy reach it through this field.
     */
    private Context mContext;
    /**
     * Repeating timer created by startRound that drives the bouts. It is cancelled when
     * onFightRound runs out of bouts and in onDestroy, and set to null each time so later checks
     * skip it.
     */
    private Timer mTimer;
    // 当前战斗会话轮索引 
    private int mCurrentSessionRoundIndex = -1;
    // 当前战斗会话索引
    private int mCurrentSessionIndex = 0;
    // 当前回合
    private int mCurrentRoundIndex = 0;
    // 当前战斗会话对象
    private CopyOnWriteArrayList<CFightSession> mFightSessions;
    /**
     * Filled from the server's "watchRole" and "fightRole" objects on the task and mine entries.
     * initFight loads icons only when both are non-null, which is not the case on the rank entry,
     * where neither is set.
     */
    private Role mMyRole;
    private Role mFightRole;
    // 当前战斗 
    private CFightBout mCurrentBout;
    // 观战的玩家进度条
    private ProgressBar mWatchBlood;
    // 观战的玩家头像 
    private ImageView mWatchRoleImg;
    // 主要战斗玩家的血条
    private ProgressBar mFightBlood;
    // 主要战斗玩家图像
    private ImageView mFightRoleImg;
    // 主要战斗玩家的第一等待图像
    private ImageView mFightRoleWait1Img;
    // 主要战斗玩家的第二等待图像
    private ImageView mFightRoleWait2Img;
    // 减血的动画
    private TextView mBloodText;
    // 从哪个入口调用到拼图活动窗口
    private String mFromPage;
    // 任务战斗使用
    private int mCustomsId;
    // 任务战斗使用
    private int mPlayerSectionId;
    // 我的战斗使用
    private int mMineId;
    // 我的战斗使用
    private int mChallengePlayerId;
    // 我的战斗使用
    private boolean mIsNpc = true;
    // 开始剧情ID
    private int mStartPlotId;
    // 结束剧情ID
    private int mEndPlotId;
    // 结束是否成功
    private boolean mCombatResult;
    // 奖励等级
    private int mStars = 0;
    // 掉落物品列表
    private List<CGoods> mCombatGoods;
    // 答题结束后是否已开始战斗
    private boolean mIsBegin = false;
    // 是否结束
    private boolean mIsEnd = false;
    // 拼图绳子的动画距离
    private float mAnimatorPosx = 0;
    /**
     * Set by leave so that HandleManager.free and postLeave run at most once, although both
     * onPause and onDestroy call leave.
     */
    private boolean mIsFree = false;

    /**
     * Dispatches quiz, story and timer messages to this activity. onCreate passes this activity
     * and its class to HandleManager.paste, and leave passes the same pair to free.
     */
    @Handle(name = "FightActivity")
    public MyHandler<Activity> handler = new MyHandler<Activity>(this);

    /**
     * Reads the entry extras and starts the matching setup request; everything after that is
     * driven by request callbacks and handler messages.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monkey_fight_layout);
        try {
            // Done before any request is sent; a failure is only logged and setup carries on.
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        mContext = this;
        // Views must be looked up before any callback or animation touches them.
        initView();
        // Both lists are created here and filled only by doFight.
        mCombatGoods = new ArrayList<CGoods>();
        mFightSessions = new CopyOnWriteArrayList<CFightSession>();
        // Without extras mFromPage stays null and no request is made.
        if (getIntent().getExtras() != null) {
            Bundle mBundleParams = getIntent().getExtras();
            try {
                mFromPage = mBundleParams.getString("from");
                // Task entry: taskDetail stores the plot ids, then calls enterFightWithTask to
                // load both roles.
                if (mFromPage != null && mFromPage.equals("task")) {
                    mCustomsId = mBundleParams.getInt("customsId");
                    mPlayerSectionId = mBundleParams.getInt("playerSectionId");
                    taskDetail();
                } else if (mFromPage != null && mFromPage.equals("mine")) {
                    mMineId = mBundleParams.getInt("mineId");
                    mChallengePlayerId = mBundleParams.getInt("challengePlayerId");
                    mIsNpc = mBundleParams.getBoolean("isNpc");
                    enterFightWithMine();
                } else if (mFromPage != null && mFromPage.equals("rank")) {
                    initFight();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // leave acts only when isFinishing is true, so a pause without finishing, such as
        // SubjectActivity opening on top, does nothing here.
        leave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the round timer so no more 98 messages are posted once the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // 离开活动窗口时停止剧情音乐
        StoryLayer layer = (StoryLayer) ((Activity) mContext).getWindow().getDecorView()
                .findViewWithTag("StoryLayer");
        // The layer is found by the "StoryLayer" tag that onStoryInfo sets; it is null when no
        // story was shown.
        if (layer != null) {
            layer.stopMediaPlayer();
        }
        // Repeats the onPause call; mIsFree keeps the body from running twice.
        leave();
    }

    /**
     * Runs its body only while the activity is finishing and only once overall. postLeave then
     * reports the result only if a fight result was received.
     */
    private void leave() {
        if (isFinishing() && !mIsFree) {
            mIsFree = true;
            HandleManager.getInstance().free(this, getClass());
            postLeave();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mWatchBlood = (ProgressBar) findViewById(R.id.watch_blood);
        mWatchRoleImg = (ImageView) findViewById(R.id.watch_role);
        mFightBlood = (ProgressBar) findViewById(R.id.fight_blood);
        mFightRoleImg = (ImageView) findViewById(R.id.fight_role);
        mFightRoleWait1Img = (ImageView) findViewById(R.id.fight_role_wait_1);
        mFightRoleWait2Img = (ImageView) findViewById(R.id.fight_role_wait_2);
        mBloodText = (TextView) findViewById(R.id.blood_text);
        mFightRope = (ImageView) findViewById(R.id.fight_rope);
    }

    /**
     * 初始化观战角色头像
     */
    private void initWatchRole(final String watchRole) {
        // Only the rank entry takes the watch icon from session data and mirrors the opponent
        // image here; task and mine set both icons in initFight.
        if (mFromPage.equals("rank")) {
            try {
                Glide.with(this).load(watchRole).into(mWatchRoleImg);
                mFightRoleImg.setScaleX(-1);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化当前回合战斗角色
     */
    private void initFightRoles(CFightSession session) {
        // The thumbnails are the opponent queue: index 0 is the active fighter, and 1 and 2 go to
        // the two waiting slots.
        List<String> thumbnails = session.getFightThumbnails();
        int thumbnailCount = thumbnails.size();
        int visibly1 = mFightRoleWait1Img.getVisibility();
        int visibly2 = mFightRoleWait2Img.getVisibility();
        // 回合开始初始化
        mWatchBlood.setProgress(0);
        // Resets the remembered rope offset, so the next ropeMoveAnimator starts its translation
        // from 0.
        mAnimatorPosx = 0;
        // A waiting slot that is still showing while the new list is shorter means a queued
        // fighter moves up, so the images slide along instead of being set directly. Example:
        // wait1 visible and wait2 hidden (2 fighters), and the new session lists 1, which takes
        // this first branch.
        if (visibly1 == View.VISIBLE && thumbnailCount == 1) {
            rolesMove(thumbnails);
        } else if (visibly2 == View.VISIBLE && thumbnailCount == 2) {
            rolesMove(thumbnails);
        } else {
            // Otherwise the slots are set directly. Example: with 2 thumbnails, main gets [0],
            // wait1 shows [1] and wait2 is hidden.
            try {
                if (thumbnailCount >= 1) {
                    Glide.with(this).load(thumbnails.get(0)).into(mFightRoleImg);
                }
                mFightRoleWait1Img.setVisibility(thumbnailCount >= 2 ? View.VISIBLE : View.INVISIBLE);
                if (thumbnailCount >= 2) {
                    Glide.with(this).load(thumbnails.get(1)).into(mFightRoleWait1Img);
                }
                mFightRoleWait2Img.setVisibility(thumbnailCount >= 3 ? View.VISIBLE : View.INVISIBLE);
                if (thumbnailCount >= 3) {
                    Glide.with(this).load(thumbnails.get(2)).into(mFightRoleWait2Img);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化战斗场景
     */
    private void initFight() {
        // Posted to the main thread because request callbacks and the story handlers also call
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 回合开始初始化
                mWatchBlood.setProgress(0);
                if (mMyRole != null && mFightRole != null) {
                    try {
                        Glide.with(FightActivity.this).load(mMyRole.getIcon()).into(mWatchRoleImg);
                        Glide.with(FightActivity.this).load(mFightRole.getIcon()).into(mFightRoleImg);
                        // mIsNpc defaults to true and only the mine extras change it, so only a
                        // mine fight against a player mirrors the opponent image (scale -1).
                        if (!mIsNpc) {
                            mFightRoleImg.setScaleX(-1);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                mFightBlood.setProgress(0);
                Toast.makeText(MainHostApplication.getContext(), "开始答题比拼", Toast.LENGTH_SHORT).show();
                // One-shot timer: 1.5 s after the toast it opens SubjectActivity unless this
                // activity is finishing, then cancels itself so its thread ends.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            Intent intent = new Intent(mContext, SubjectActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1500);
            }
        });
    }

    /**
     * 答题完成后, 开始战斗
     *
     * @param first
     */
    public void onSubjectFinish(final int first) {
        // first is arg1 of message 96; each entry's request turns first == 1 into the flag for our
        // side striking first. mFromPage must be set by this point.
        if (mFromPage.equals("task")) {
            doFightWithTask(first);
        } else if (mFromPage.equals("mine")) {
            doFightWithMine(first);
        } else if (mFromPage.equals("rank")) {
            doFightWithRank(first);
        }
        // Set once the request is sent, not when it answers, so a later quiz close (message 97) no
        // longer closes this screen.
        mIsBegin = true;
    }

    public void onSubjectEnd() {
        // The quiz closed without reporting a result, so there is no fight to show.
        if (!mIsBegin) {
            finish();
        }
    }

    /**
     * 战斗回合
     */
    public void onFightRound() {
        int size = mFightSessions.size();
        boolean isEnd = false;
        CFightSession session = null;
        // Starts at -1, so the first tick reads bout 0. Trace with two sessions of 2 and 1 bouts:
        // ticks give (session 0, bout 0), (0, 1), (1, 0), then the session index passes the list
        // and the fight ends.
        mCurrentSessionRoundIndex++;// 回合数加1
        CFightBout bout = null;
        if (size > mCurrentSessionIndex) {
            session = mFightSessions.get(mCurrentSessionIndex);
            List<CFightBout> bouts = session.getFightBouts();
            int boutCount = bouts.size();
            if (boutCount > mCurrentSessionRoundIndex) {
                bout = bouts.get(mCurrentSessionRoundIndex);
            } else {
                // Current session is used up, so move to the next session's first bout. A next
                // session with no bouts ends the fight rather than being skipped.
                mCurrentSessionIndex++; // 下一个会话
                mCurrentSessionRoundIndex = 0; // 重置当前回合数
                if (size > mCurrentSessionIndex) {
                    //小轮完成
                    session = mFightSessions.get(mCurrentSessionIndex);
                    bouts = session.getFightBouts();
                    boutCount = bouts.size();
                    if (boutCount > mCurrentSessionRoundIndex) {
                        bout = bouts.get(mCurrentSessionRoundIndex);
                    } else {
                        isEnd = true;
                    }
                } else {
                    isEnd = true;
                }
            }
        } else {
            // Also reached when no sessions were parsed, so an empty result ends the fight on the
            // first tick.
            isEnd = true;
        }

        if (isEnd) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            // A won fight with an end plot shows that story first, while a loss or a plot id of 0
            // finishes at once. No callback is passed, so the flow goes on only through
            // onStoryInfo or onStoryEnd.
            if (mEndPlotId > 0 && mCombatResult) {
                HttpRequest.getInstance().storyDetail(mEndPlotId, null);
            } else {
                endFight();
            }
        } else {
            mCurrentRoundIndex++;
            roundAnimate(mCurrentRoundIndex);
            // Kept for onFightStart, which the one-second timer below triggers through message 99.
            mCurrentBout = bout;
            // Round index 0 means a session has just begun, so the opponent slots are refreshed.
            // For the first session this repeats doFight's call and reloads the same images.
            if (session != null && mCurrentSessionRoundIndex == 0) {
                initFightRoles(session);
            }
            // One-shot timer: 1 s after the tick it posts 99 to start the bout animation, then
            // cancels itself.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    HandleManager.getInstance().postMessage(99);
                    timer.cancel();
                }
            };
            timer.schedule(task, 1000);
        }
    }

    /**
     * 战斗动作
     */
    public void onFightStart() {
        // Null before the first tick, in which case nothing plays.
        if (mCurrentBout != null) {
            String mChangeBlood = mCurrentBout.getHarmBlood();    //人物进度增加
            int mStartBloodProgress = mCurrentBout.getStartBloodProgress();//起始进度
            int mEndBloodProgress = mCurrentBout.getEndBloodProgress();    //结束进度
            try {
                // isFightRole is true for bouts parsed from a "watch" object in doFight. Then the
                // watching player lunges right and the watch bar moves; otherwise the opponent
                // lunges left and the fight bar moves.
                if (mCurrentBout.isFightRole()) {
                    Log.d("FightActivity", "人物进度增加：" + mChangeBlood + " 当前进度从" + mStartBloodProgress + "到" + mEndBloodProgress);
                    playerMoveAnimator(mChangeBlood, mStartBloodProgress, mEndBloodProgress);
                } else {
                    Log.d("FightActivity", "人物当前扣血：" + mChangeBlood + " 当前进度从" + mStartBloodProgress + "到" + mEndBloodProgress);
                    fightMoveAnimator(mChangeBlood, mStartBloodProgress, mEndBloodProgress);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示剧情内容
     *
     * @param result
     */
    public void onStoryInfo(String result) {
        // Parses the JSON that message 513 carries under "story".
        CStory story = new Gson().fromJson(result, CStory.class);
        if (story.getStatus() != 2) {
            // 未看过, 则弹框
            if (story.getPlotId() == mStartPlotId || story.getPlotId() == mEndPlotId) {
                StoryLayer layer = new StoryLayer(mContext);
                // Tagged so that onDestroy can find the layer and stop its music.
                layer.setTag("StoryLayer");
                layer.setData(story);
                layer.show();
            }
        } else {
            // 已看过, 直接进入
            if (story.getPlotId() == mStartPlotId) {
                initFight();
            } else if (story.getPlotId() == mEndPlotId) {
                endFight();
            }
        }
    }

    /**
     * 剧情结束进入下一流程
     *
     * @param plotId
     */
    public void onStoryEnd(int plotId) {
        // The start plot leads on to the quiz, the end plot closes the screen, and other ids are
        // ignored.
        if (plotId == mStartPlotId) {
            initFight();
        } else if (plotId == mEndPlotId) {
            endFight();
        }
    }

    /******************任务战斗内容********************/

    /**
     * 查询任务详情
     */
    public void taskDetail() {
        HttpRequest.getInstance().taskDetail(mCustomsId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                // optInt gives 0 for a missing key, and every later check needs an id above 0, so
                // 0 means no story.
                mStartPlotId = jsonObject.optInt("startPlotId2");
                mEndPlotId = jsonObject.optInt("endPlotId2");
                // Called only after the plot ids are stored, because enterFightWithTask reads
                // mStartPlotId.
                enterFightWithTask();
            }
        });
    }

    /**
     * 进入战斗观试对决双方
     */
    public void enterFightWithTask() {
        HttpRequest.getInstance().enterTask(mPlayerSectionId, mCustomsId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                Gson gson = new Gson();
                JSONObject rolesObj = jsonObject.optJSONObject("watchRole");
                // The reply must carry both role objects, since toString is called directly on
                // what optJSONObject returns.
                mMyRole = gson.fromJson(rolesObj.toString(), Role.class);
                JSONObject fightObj = jsonObject.optJSONObject("fightRole");
                mFightRole = gson.fromJson(fightObj.toString(), Role.class);
                // 是否进入剧情模式
                if (mStartPlotId > 0) {
                    // With a start story, the quiz is opened later from onStoryInfo or onStoryEnd.
                    HttpRequest.getInstance().storyDetail(mStartPlotId, null);
                } else {
                    initFight();
                }
            }
        });
    }

    /******************我的战斗内容********************/

    /**
     * 进入战斗观试对决双方
     */
    public void enterFightWithMine() {
        HttpRequest.getInstance().mineEnter(mMineId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                JSONObject bizData = jsonObject.optJSONObject("bizData");
                // Without bizData neither role is set and initFight is never called.
                if (bizData != null) {
                    Gson gson = new Gson();
                    JSONObject myRoleObj = bizData.optJSONObject("watchRole");
                    mMyRole = gson.fromJson(myRoleObj.toString(), Role.class);
                    JSONObject roleObj = bizData.optJSONObject("fightRole");
                    mFightRole = gson.fromJson(roleObj.toString(), Role.class);
                    initFight();
                }
            }
        });
    }

    /**
     * 结束战斗
     */
    public void endFight() {
        // Only finishes; the result is reported later, when leave calls postLeave.
        finish();
    }

    /**
     * 返回之前活动窗口
     */
    public void postLeave() {
        // mIsEnd is set as soon as a fight result arrives, so leaving before that posts nothing.
        if (!mIsEnd) {
            return;
        }
        // Each entry posts message 113 with what its caller gets: task sends result, stars,
        // customs id and goods; mine sends only the result; rank sends result and goods. Goods go
        // as a Gson JSON string.
        if (mFromPage.equals("task")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("combatResult", mCombatResult);
            bundle.putInt("stars", mStars);
            bundle.putString("from", mFromPage);
            bundle.putInt("customsId", mCustomsId);
            Gson gson = new Gson();
            bundle.putString("combatGoods", gson.toJson(mCombatGoods));
            HandleManager.getInstance().postMessage(113, bundle);
        } else if (mFromPage.equals("mine")) {
            Bundle bundle = new Bundle();
            bundle.putString("from", mFromPage);
            bundle.putBoolean("combatResult", mCombatResult);
            HandleManager.getInstance().postMessage(113, bundle);
        } else if (mFromPage.equals("rank")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("combatResult", mCombatResult);
            bundle.putString("from", mFromPage);
            Gson gson = new Gson();
            bundle.putString("combatGoods", gson.toJson(mCombatGoods));
            HandleManager.getInstance().postMessage(113, bundle);
        }
    }

    /**
     * 进入任务战斗
     *
     * @param first 1 表示我方优先出手
     */
    public void doFightWithTask(final int first) {
        // The reply of every challenge request goes to doFight together with the same first value.
        HttpRequest.getInstance().challengeTask(mPlayerSectionId, mCustomsId, first == 1, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                doFight(first, result);
            }
        });
    }

    /**
     * 进入一般战斗
     *
     * @param first 1 表示我方优先出手
     */
    public void doFightWithMine(final int first) {
        // Also sends the opponent id and the NPC flag taken from the entry extras.
        HttpRequest.getInstance().mineChallenge(mMineId, mChallengePlayerId, first == 1, mIsNpc, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                doFight(first, result);
            }
        });
    }

    /**
     * 进入排名挑战
     *
     * @param first 1 表示我方优先出手
     */
    public void doFightWithRank(final int first) {
        HttpRequest.getInstance().rankChallenge(first == 1, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object result) {
                doFight(first, result);
            }
        });
    }

    /**
     * 初始化战斗数据
     * @param first
     * @param result
     */
    public void doFight(final int first, Object result) {
        // Fills the shared lists before startRound's first tick, 2 s later, reads them.
        JSONObject jsonObject = (JSONObject) result;
        Gson gson = new Gson();
        // Marked ended as soon as a result exists, so leaving even mid-animation still reports it
        // through postLeave.
        mIsEnd = true;
        mCombatResult = jsonObject.optBoolean("combatResult");
        // starNum falls back to 0 when missing.
        mStars = jsonObject.optInt("starNum", 0);
        // isNull is true for both a missing key and a JSON null, so an absent award list adds
        // nothing. Parsed goods are appended to mCombatGoods.
        if (!jsonObject.isNull("awardMenuList")) {
            JSONArray goodsArray = jsonObject.optJSONArray("awardMenuList");
            try {
                for (int i = 0; i < goodsArray.length(); i++) {
                    JSONObject obj = (JSONObject) goodsArray.get(i);
                    CGoods roundGoods = gson.fromJson(obj.toString(), CGoods.class);
                    mCombatGoods.add(roundGoods);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray sessionsArray = jsonObject.optJSONArray("sessions");
        try {
            // Cleared first so only this reply's sessions are played.
            mFightSessions.clear();
            for (int i = 0; sessionsArray != null && i < sessionsArray.length(); i++) {
                JSONObject obj = (JSONObject) sessionsArray.get(i);
                CFightSession fightSession = gson.fromJson(obj.toString(), CFightSession.class);
                List<String> thumbnails = new ArrayList<String>();
                JSONArray thumbnailArray = obj.optJSONArray("thumbnails");
                if (thumbnailArray != null) {
                    for (int ti = 0; ti < thumbnailArray.length(); ti++) {
                        JSONObject thuObj = (JSONObject) thumbnailArray.get(ti);
                        // Each thumbnail entry contributes its "icon" value as one image URL, in
                        // array order.
                        thumbnails.add(thuObj.optString("icon"));
                    }
                }
                fightSession.setFightThumbnails(thumbnails);
                JSONArray boutsArray = obj.optJSONArray("bouts");
                List<CFightBout> bouts = new ArrayList<CFightBout>();
                // watchFirst sets the order inside each bout pair. Example: two entries with
                // watchFirst true give watch1, fight1, watch2, fight2; false gives fight1, watch1,
                // fight2, watch2. A side missing from an entry is skipped.
                boolean isWatch = obj.optBoolean("watchFirst");
                if (boutsArray != null) {
                    for (int li = 0; li < boutsArray.length(); li++) {
                        JSONObject imgObj = (JSONObject) boutsArray.get(li);
                        JSONObject watchObj = imgObj.optJSONObject("watch");
                        CFightBout watchFightBout = null;
                        if (watchObj != null) {
                            watchFightBout = gson.fromJson(watchObj.toString(), CFightBout.class);
                            // Marks the watching player's action for onFightStart.
                            watchFightBout.setFightRole(true);
                        }
                        JSONObject fightObj = imgObj.optJSONObject("fight");
                        CFightBout fightFightBout = null;
                        if (fightObj != null) {
                            fightFightBout = gson.fromJson(fightObj.toString(), CFightBout.class);
                            fightFightBout.setFightRole(false);
                        }
                        if (isWatch) {
                            if (watchFightBout != null) {
                                bouts.add(watchFightBout);
                            }
                            if (fightFightBout != null) {
                                bouts.add(fightFightBout);
                            }
                        } else {
                            if (fightFightBout != null) {
                                bouts.add(fightFightBout);
                            }
                            if (watchFightBout != null) {
                                bouts.add(watchFightBout);
                            }
                        }
                    }
                }
                fightSession.setFightBouts(bouts);
                mFightSessions.add(fightSession);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The view part runs on the main thread; startRound below is called right away and does
        // not wait for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainHostApplication.getContext(), first == 1 ? "答题成绩好，我们优先出手" : "答题成绩差，对方优先出手", Toast.LENGTH_SHORT).show();
                // Guarded because an empty sessions array leaves no opponents to show.
                if (mFightSessions.size() > mCurrentSessionIndex) {
                    initFightRoles(mFightSessions.get(mCurrentSessionIndex));
                    // Supplies the watch icon, which initWatchRole uses only on the rank entry.
                    initWatchRole(mFightSessions.get(mCurrentSessionIndex).getWatchRole().getIcon());
                }
            }
        });
        startRound();
    }

    /**
     * 开启一个战斗回合
     */
    public void startRound() {
        // The first 98 comes after 2 s, then one every 3 s. Each tick waits 1 s before 99, and the
        // hit lands 600 ms into the lunge and its effects run 800 ms, so a bout ends at about 2.4
        // s, inside the period.
        TimerTask task = new TimerTask() {
            public void run() {
                HandleManager.getInstance().postMessage(98);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(task, 2000, 3000);
    }

    /******************动画内容********************/

    /**
     * 角色图案碰撞动画
     *
     * @param mChangeBlood 人物进度增加
     * @param mStart       起始进度
     * @param mEnd         结束进度
     */
    private void fightMoveAnimator(final String mChangeBlood, final int mStart, final int mEnd) {
        // Moves the opponent image left by 25% of the parent's width and up by 25% of its height.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.25f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.25f);// 图案碰撞, 向左移动
        translate.setDuration(600);
        translate.setRepeatCount(1);
        // One REVERSE repeat brings the image back. onAnimationRepeat fires at the turning point
        // (600 ms), which is when the hit effects start.
        translate.setRepeatMode(Animation.REVERSE);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("", "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 显示扣血结果
                bloodMoveAnimator(false, mChangeBlood, mStart, mEnd);
                // 战斗后进度移动动画
                ropeMoveAnimator(false, mChangeBlood, mStart, mEnd);
                // 播放击打声音
                CUtils.hitSound();
            }
        });
        // Raised so the lunge is drawn above the other images.
        mFightRoleImg.bringToFront();
        mFightRoleImg.startAnimation(translate);
    }

    private void playerMoveAnimator(final String mChangeBlood, final int mStart, final int mEnd) {
        // The watching player's lunge: right by 25% of the parent's width and down by 25% of its
        // height.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.25f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.25f);//图案碰撞
        translate.setDuration(600);
        translate.setRepeatCount(1);
        translate.setRepeatMode(Animation.REVERSE);
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // isWatch true sends the rope toward the watch side and moves mWatchBlood.
                bloodMoveAnimator(true, mChangeBlood, mStart, mEnd);
                ropeMoveAnimator(true, mChangeBlood, mStart, mEnd);
                // 播放击打声音
                CUtils.hitSound();
            }
        });
        mWatchRoleImg.bringToFront();
        mWatchRoleImg.startAnimation(translate);
    }

    private ImageView mFightRope;

    /**
     * Moves the rope from its last offset to one set by the end progress: 0.0048 of parent width
     * per point, negative for the watch side. Example: mEnd 50 gives 0.24 for the opponent side
     * and -0.24 for the watch side.
     */
    private void ropeMoveAnimator(boolean isWatch, final String mChangeBlood, final int mStart, final int mEnd) {
        float startX = mAnimatorPosx;
        float endX = isWatch ? mEnd * -0.0048f : mEnd * 0.0048f;
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, startX, Animation.RELATIVE_TO_PARENT, endX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        translate.setDuration(800);
        translate.setFillEnabled(true);
        translate.setFillAfter(true);// 图标停留在动画结束的位置
        mFightRope.startAnimation(translate);
        // Remembered so that the next bout starts where this one stopped, matching where fillAfter
        // leaves the view.
        mAnimatorPosx = endX;
    }

    /**
     * Shows the damage text 30% of parent width off to the acting side and moves it up by 20% of
     * parent height over 800 ms. The fade starts at 500 ms and lasts 300 ms, so both end together.
     */
    private void bloodMoveAnimator(final boolean isWatch, final String mChangeBlood, final int mStart, final int mEnd) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setRepeatMode(Animation.RESTART);
        animationSet.setRepeatCount(0);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, isWatch ? -0.3f : 0.3f,
                Animation.RELATIVE_TO_PARENT, isWatch ? -0.3f : 0.3f,
                Animation.RELATIVE_TO_PARENT, isWatch ? -0.3f : 0.3f,
                Animation.RELATIVE_TO_PARENT, isWatch ? -0.5f : 0.1f);// 伤害移动
        translate.setDuration(800);
        translate.setRepeatCount(0);
        translate.setRepeatMode(Animation.RESTART);
        Animation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAlphaAnimation.setDuration(300);
        mAlphaAnimation.setStartOffset(500);
        animationSet.addAnimation(translate);

        animationSet.addAnimation(mAlphaAnimation);

        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mBloodText.setVisibility(View.VISIBLE);
                // Counts the bar from start to end progress over 500 ms. Example: 20 to 45 steps
                // through the integers in between.
                ValueAnimator mAnimator = ValueAnimator.ofInt(mStart, mEnd).setDuration(500);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (isWatch) {
                            mWatchBlood.setProgress((Integer) animation.getAnimatedValue());
                        } else {
                            mFightBlood.setProgress((Integer) animation.getAnimatedValue());
                        }
                    }
                });
                mAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this the text would show again at full opacity, since the set has no
                // fill-after.
                mBloodText.setVisibility(View.INVISIBLE);
            }
        });
        mBloodText.bringToFront();
        mBloodText.setText(mChangeBlood);
        mBloodText.startAnimation(animationSet);
    }

    /**
     * 观战玩家对战的替换与移动效果
     *
     * @param thumbnails
     */
    private void rolesMove(List<String> thumbnails) {
        // Fades the current opponent over 300 ms; with no fill-after it shows again at the end. If
        // wait1 is showing, wait1's animation also ends at 300 ms and loads thumbnails[0] into it.
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFightRoleImg.startAnimation(alphaAnimation);

        if (mFightRoleWait1Img.getVisibility() == View.VISIBLE) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setRepeatMode(Animation.RESTART);
            animationSet.setRepeatCount(0);
            // Wait1 slides toward the main slot (right 14%, up 4% of parent) and grows to 2x
            // during its first 100 ms. At the end the main image takes thumbnails[0] and wait1 is
            // hidden.
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.14f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.04f);
            translate.setDuration(300);
            translate.setRepeatCount(0);
            translate.setRepeatMode(Animation.RESTART);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            scaleAnimation.setRepeatCount(0);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            animationSet.addAnimation(translate);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    if (thumbnails.size() > 0) {
                        try {
                            Glide.with(FightActivity.this).load(thumbnails.get(0)).into(mFightRoleImg);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    mFightRoleWait1Img.setVisibility(View.INVISIBLE);
                    mFightRoleImg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFightRoleWait1Img.startAnimation(animationSet);
        }
        if (mFightRoleWait2Img.getVisibility() == View.VISIBLE) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setRepeatMode(Animation.RESTART);
            animationSet.setRepeatCount(0);
            // The 100 ms delay makes this end after wait1's animation, so wait1 is shown again
            // with thumbnails[1] after that animation has hidden it. Wait2 slides 14% right into
            // wait1's place.
            animationSet.setStartOffset(100);
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.14f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            translate.setDuration(300);
            translate.setRepeatCount(0);
            translate.setRepeatMode(Animation.RESTART);
            animationSet.addAnimation(translate);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    if (thumbnails.size() > 1) {
                        try {
                            Glide.with(FightActivity.this).load(thumbnails.get(1)).into(mFightRoleWait1Img);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    mFightRoleWait1Img.setVisibility(View.VISIBLE);
                    mFightRoleWait2Img.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFightRoleWait2Img.startAnimation(animationSet);
        }
    }

    private void roundAnimate(int backs) {
    }

    /**
     * Routes messages by what: 96 quiz result with arg1 as the first-strike value, 97 quiz closed,
     * 513 story JSON under "story", 514 story ended with arg1 as plot id, 98 round tick and 99
     * bout animation.
     */
    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null) {
                return;
            }
            FightActivity activity = (FightActivity) getHolder();
            // Messages that arrive while the activity is finishing, such as late timer ticks, are
            // dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 96:
                    activity.onSubjectFinish(msg.arg1);
                    break;
                case 97:
                    activity.onSubjectEnd();
                    break;
                case 513: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        activity.onStoryInfo(bundle.getString("story"));
                    }
                    break;
                }
                case 514: {
                    activity.onStoryEnd(msg.arg1);
                    break;
                }
                case 98:
                    activity.onFightRound();
                    break;
                case 99:
                    activity.onFightStart();
                    break;
            }
        }
    }
}
