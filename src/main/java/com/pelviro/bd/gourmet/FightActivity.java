/*
 * Runs a multi-round food battle as a chain of handler messages. The chosen start request fills a
 * list of rounds, and message 114 plays an optional opening story. Each round then shows a round
 * toast (115), opens a quiz in SubjectActivity (116), and commits the quiz result returned as
 * message 112; the commit reply shows a result toast, then the battle cards are drawn (117) and
 * the round result is shown (118) before 115 starts the next round. doTimer schedules each next
 * step from a one-shot Timer, so steps run in strict order and share state through fields such as
 * mCurrentRoundNum, mFightSession and mRoundWinStatus. Once the counter passes the total, endGame
 * shows the overall result, an optional closing story follows, and leave posts the results and
 * releases the handler before the activity finishes.
 */
package com.pelviro.bd.gourmet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.pelviro.bd.gourmet.layer.StoryLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CConstants;
import com.pelviro.bd.gourmet.model.CFightSession;
import com.pelviro.bd.gourmet.model.CToastMsg;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomToast;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole battle state in fields and is driven by MyHandler; the scene type from the
 * intent picks which of the three start and commit requests is used, while every other step is
 * shared by all three types.
 */
public class FightActivity extends BaseActivity {

    /**
     * Values of the sceneType extra; any other value, including a missing extra read as 0, sends
     * no start request and the screen stays idle.
     */
    private static final int FIGHT_TYPE_TASK = 1;
    private static final int FIGHT_TYPE_FRIEND = 2;
    private static final int FIGHT_TYPE_MATCH = 3;

    /**
     * Chooses the start and commit requests and is forwarded by postLeave only when positive.
     */
    private int mSceneType = 0;
    /**
     * Cleared just before the quiz screen opens and set when a quiz result arrives; onSubjectEnd
     * leaves the game if it is still false.
     */
    private boolean mDoSubject = false;
    /**
     * Points gained this round from the commit reply, added to the own side's shown value, e.g.
     * property 10 plus 5 shows 15.
     */
    private int mAddProperty = 0;
    private int mRoundWinStatus = 0;// 1: own side wins, 2: opponent wins, 3: draw
    /**
     * Final score string from the last round's commit, shown under the end title when not null.
     */
    private String mGameScore;
    private int mGameWinStatus = 1;// 2: win, 3: draw, 4: loss
    /**
     * Read from the final commit reply together with mGameWinStatus and mCombatResultGoods, and
     * passed on only through postLeave.
     */
    private int mGamePopType = 1;
    /**
     * Reward list from the final commit kept as a JSON array string; stays null when the reply has
     * none.
     */
    private String mCombatResultGoods;
    /**
     * One-based index of the running round: 0 before the first round and one past the total once
     * the game ends.
     */
    private int mCurrentRoundNum = 0;
    /**
     * Round count from the start reply; onFightRoundStart ends the game once the counter exceeds
     * it.
     */
    private int mTotalSessionNum;
    /**
     * Set only when the commit for the final round arrives; while false, postLeave sends nothing.
     */
    private boolean mIsEnd = false;

    /**
     * Rounds parsed from the start reply in reply order; round n uses index n - 1.
     */
    private List<CFightSession> mFightSessionList;
    /**
     * Session of the running round, set by startRound and read by the commit and card-drawing
     * steps.
     */
    private CFightSession mFightSession;

    private StrokeTextView mTextRound;
    private LinearLayout mLinearMyBattleBox;
    private LinearLayout mLinearFightBattleBox;
    private LinearLayout mLinearMyFlagBox;
    private LinearLayout mLinearFightFlagBox;
    private LinearLayout mLinearMyShowBox;
    private LinearLayout mLinearFightShowBox;

    /**
     * Story plot IDs where 0 means no story; the start ID comes from the start reply, and each
     * commit reply overwrites the end ID.
     */
    private int mStartPlotId = 0;
    private int mEndPlotId = 0;
    /**
     * Round labels indexed by round number minus one; rounds beyond the third get an empty label.
     */
    private String[] mRoundTextList = new String[]{"\u7b2c\u4e00\u56de\u5408", "\u7b2c\u4e8c\u56de\u5408",
            "\u7b2c\u4e09\u56de\u5408"};

    /**
     * Toast display time in milliseconds, also the base of most step delays.
     */
    private int mTimerDur = 1500;

    /**
     * Kept so Timer tasks can check isFinishing and build views off the main call path.
     */
    private Context mContext;
    private long mInstanceId;
    private long mFriendId;

    /**
     * Registered with HandleManager in onCreate and released in leave; every step of the battle
     * arrives here as a message.
     */
    @Handle(name = "FightActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);

    /**
     * Makes leave run its body once, even though both leaveGame and onDestroy call it.
     */
    private boolean mIsFree = false;

    /**
     * Registers the handler before sending the start request whose reply posts message 114, then
     * reads the scene type and IDs from the extras and sends the matching request; without extras
     * nothing starts.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        try {
            HandleManager.getInstance().paste(FightActivity.this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.gourmet_fight);
        initView();
        mFightSessionList = new ArrayList<>();
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            try {
                mSceneType = bundle.getInt("sceneType");
                mInstanceId = bundle.getLong("instanceId");
                mFriendId = bundle.getLong("friendId");
                if (FIGHT_TYPE_TASK == mSceneType) {
                    startFightWithCopy();
                } else if (FIGHT_TYPE_FRIEND == mSceneType) {
                    startFightWithFriend();
                } else if (FIGHT_TYPE_MATCH == mSceneType) {
                    startFightWithMatch();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Calls leave so results are posted and the handler released even when the activity closes
     * without going through leaveGame.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        leave();
    }

    /**
     * Posts the final results and frees the handler registration, guarded by mIsFree so a second
     * call does nothing.
     */
    private void leave() {
        if (!mIsFree) {
            mIsFree = true;
            postLeave();
            HandleManager.getInstance().free(FightActivity.this, getClass());
        }
    }

    /**
     * Binds the containers that later steps fill and animate; the battle boxes are hidden and
     * shown again in every round.
     */
    protected void initView() {
        mLinearMyShowBox = findViewById(R.id.my_show_box);
        mLinearFightShowBox = findViewById(R.id.fight_show_box);
        mLinearMyFlagBox = findViewById(R.id.my_flag_box);
        mLinearFightFlagBox = findViewById(R.id.fight_flag_box);

        mTextRound = findViewById(R.id.fight_round_text);
        mLinearMyBattleBox = findViewById(R.id.my_battle_box);
        mLinearFightBattleBox = findViewById(R.id.fight_battle_box);

        ImageView fightBattleBoxImg = findViewById(R.id.fight_battle_box_img);
        ImageView fightBattleBoxWin = findViewById(R.id.fight_battle_box_win);
        TextView fightBattleName = findViewById(R.id.fight_battle_name);
        TextView fightBattleAttrName = findViewById(R.id.fight_battle_attr_name);
        TextView fightBattleAttrValue = findViewById(R.id.fight_battle_attr_value);
    }

    /**
     * Default step delay is mTimerDur plus 100, so 1600 ms with the 1500 ms toast time, letting
     * the current toast run out before the next step.
     */
    private void doTimer(int msgWhat) {
        doTimer(msgWhat, mTimerDur + 100);
    }

    /**
     * Posts msgWhat through HandleManager after timerDur milliseconds from a new Timer thread,
     * then cancels that Timer so its thread ends. Each call has its own Timer, so a pending step
     * still fires after the activity closes, and MyHandler's isFinishing check drops it.
     */
    private void doTimer(final int msgWhat, int timerDur) {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                HandleManager.getInstance().postMessage(msgWhat);
                timer.cancel();
            }
        };
        timer.schedule(task, timerDur);
    }

    /**
     * Handles message 112 with the quiz result in arg1: records that a result arrived and commits
     * it for the current round through the request matching the scene type; the reply continues in
     * commit.
     */
    public void onSubjectFinish(int isFinish) {
        mDoSubject = true;
        // Nothing is sent before startRound has set mFightSession.
        if (mCurrentRoundNum <= mFightSessionList.size() && mFightSession != null) {
            if (FIGHT_TYPE_TASK == mSceneType) {
                commitWithCopy(mFightSession.getId(), isFinish);
            } else if (FIGHT_TYPE_FRIEND == mSceneType) {
                commitWithFriend(mFightSession.getId(), isFinish);
            } else if (FIGHT_TYPE_MATCH == mSceneType) {
                commitWithMatch(mFightSession.getId(), isFinish);
            }
        }
    }

    /**
     * Handles message 113: if no result arrived since the quiz opened, the battle is abandoned and
     * the activity closes.
     */
    public void onSubjectEnd() {
        if (!mDoSubject) {
            leaveGame();
        }
    }

    /**
     * Handles message 130: shows the story in a StoryLayer only when its plot ID equals the start
     * or end plot of this battle and the text is present.
     */
    public void onStoryInfo(Bundle bundle) {
        if (bundle != null) {
            int plotId = bundle.getInt("plotId");
            String storyText = bundle.getString("story");
            if ((plotId == mStartPlotId || plotId == mEndPlotId) && storyText != null) {
                StoryLayer storyView = new StoryLayer.Builder(mContext).create();
                storyView.setData(storyText);
                storyView.show();
            }
        }
    }

    /**
     * Handles message 131: the end of the start story begins the game, the end of the end story
     * leaves it, and other IDs are ignored.
     */
    public void onStoryEnd(int plotId) {
        if (plotId == mStartPlotId) {
            startGame();
        } else if (plotId == mEndPlotId) {
            leaveGame();
        }
    }

    /**
     * Handles message 114 after the start reply: requests the opening story when one is set, so
     * startGame waits for message 131, and otherwise lays out the rounds at once.
     */
    public void onFightGameStart() {
        if (mStartPlotId != 0) {
            HttpRequest.getInstance().storyDetail(mStartPlotId, null);
        } else {
            startGame();
        }
    }

    /**
     * Handles message 115, posted after the layout and after each round result; with 3 rounds the
     * counter goes 1, 2 and 3 into startRound, then 4 into endGame.
     */
    public void onFightRoundStart() {
        mCurrentRoundNum++;
        if (mCurrentRoundNum > mTotalSessionNum) {
            endGame();
        } else {
            startRound();
        }
    }

    /**
     * Handles message 119 after the final toast: requests the closing story when the last commit
     * named one, otherwise leaves.
     */
    public void onFightGameEnd() {
        if (mEndPlotId != 0) {
            HttpRequest.getInstance().storyDetail(mEndPlotId, null);
        } else {
            leaveGame();
        }
    }

    /**
     * Start request for scene type 1, using the instance ID from the intent.
     */
    public void startFightWithCopy() {
        HttpRequest.getInstance().startGameScene(mInstanceId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                startFight(data);
            }
        });
    }

    /**
     * Start request for scene type 2, using the friend ID from the intent.
     */
    public void startFightWithFriend() {
        HttpRequest.getInstance().startGameSceneWithFriend(mFriendId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                startFight(data);
            }
        });
    }

    /**
     * Start request for scene type 3, which passes no ID.
     */
    public void startFightWithMatch() {
        HttpRequest.getInstance().startGameSceneWithMatch(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                startFight(data);
            }
        });
    }

    /**
     * Parses the start reply: totalBoutNum sets the round count, plotId (default 0) sets the
     * opening story, and Gson turns each element of playerInstanceBoutList into a CFightSession.
     * Message 114 is posted even when parsing stopped on a JSONException, so the game goes on with
     * whatever was read; a reply that is not a JSONObject posts nothing.
     */
    public void startFight(Object data) {
        if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            Gson gson = new Gson();
            try {
                mTotalSessionNum = jsonObject.getInt("totalBoutNum");
                mStartPlotId = jsonObject.optInt("plotId", 0);
                JSONArray sessionArray = jsonObject.getJSONArray("playerInstanceBoutList");
                if (sessionArray != null) {
                    // Clearing first keeps a repeated reply from doubling the rounds.
                    mFightSessionList.clear();
                    for (int i = 0; i < sessionArray.length(); i++) {
                        CFightSession sFightSession = gson.fromJson(((JSONObject) sessionArray.get(i)).toString(), CFightSession.class);
                        mFightSessionList.add(sFightSession);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HandleManager.getInstance().postMessage(114);
        }
    }

    /**
     * Fills both show rows with one image per round before round 1. Own images are appended left
     * to right and opponent images inserted at index 0, so the opponent row runs in reverse with
     * round 1 at its far end. It then schedules message 115 for the first round.
     */
    private void startGame() {
        int roundTotalNum = mFightSessionList.size();
        // Read once so each image takes a third of the row: a 900 px row gives 300 px images.
        // getWidth is 0 if the row has not been laid out yet.
        int containerW = mLinearMyShowBox.getWidth();
        for (int i = 0; i < roundTotalNum; i++) {
            CFightSession sFightSession = mFightSessionList.get(i);
            if (sFightSession != null) {
                ImageView showView = new ImageView(mContext);
                showView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.width = containerW / 3; // one third of the row per round
                showView.setLayoutParams(params);
                // Rounds of battle type 3 get a background behind the image, only when that side
                // has an image.
                if (sFightSession.getBattleType() == 3) {
                    if (sFightSession.getP1Img() != null) {
                        showView.setBackground(getResources().getDrawable(R.drawable.gourmet_fight_z));
                    }
                }
                mLinearMyShowBox.addView(showView);
                // Glide loads the image at its original size; an IllegalArgumentException is
                // logged and the slot stays blank.
                try {
                    ((RequestBuilder) Glide.with(mContext).load(sFightSession.getP1Img())
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                            .into(showView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                ImageView showView2 = new ImageView(mContext);
                showView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params2.width = params.width;
                showView2.setLayoutParams(params2);
                if (sFightSession.getBattleType() == 3) {
                    if (sFightSession.getP2Img() != null) {
                        showView2.setBackground(getResources().getDrawable(R.drawable.gourmet_fight_r));
                    }
                }
                // Index 0 places each later round before the earlier ones.
                mLinearFightShowBox.addView(showView2, 0);
                try {
                    ((RequestBuilder) Glide.with(mContext).load(sFightSession.getP2Img())
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                            .into(showView2);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        doTimer(115);
    }

    /**
     * Starts the round named by mCurrentRoundNum: picks its session, plays the sound for its
     * battle type, and toasts the round label with the battle-type text. It also hides both battle
     * boxes and schedules message 116 to open the quiz. If the list holds fewer sessions than the
     * round number, it returns without scheduling anything.
     */
    private void startRound() {
        int totalRoundNum = mFightSessionList.size();
        if (mCurrentRoundNum <= totalRoundNum) {
            mFightSession = mFightSessionList.get(mCurrentRoundNum - 1);
        } else {
            return;
        }

        String roundText = "";
        // Guards the label lookup; round 2 reads index 1, and round 4 keeps the empty label.
        if ((mRoundTextList.length >= mCurrentRoundNum) && (mCurrentRoundNum > 0)) {
            roundText = mRoundTextList[mCurrentRoundNum - 1];
        }
        int operatorType = mFightSession.getBattleType();
        if (operatorType == 1) {
            CUtils.playSound("/sound_food/round1");
        } else if (operatorType == 2) {
            CUtils.playSound("/sound_food/round2");
        } else if (operatorType == 3) {
            CUtils.playSound("/sound_food/round3");
        }

        List<String> operatorList = CConstants.getOperatorList();
        String operatorText = "";
        // The size check keeps get(operatorType - 1) inside the operator list; types 2 and 3 use
        // fixed text, and other types add a fixed prefix to the list entry.
        if (operatorList.size() >= operatorType) {
            if (operatorType == 3) {
                operatorText = "\u5236\u4f5c\u83dc\u54c1";
            } else if (operatorType == 2) {
                operatorText = "\u5c55\u793a\u53a8\u827a";
            } else {
                operatorText = String.format("\u6bd4\u62fc%s", operatorList.get(operatorType - 1));
            }
        }
        CToastMsg msg = new CToastMsg();
        msg.setAttr_title(msg.new Attr(roundText, Color.parseColor("#cc623e"), 0, 0));
        int font_content_id = 3;
        msg.setAttr_content(msg.new Attr(operatorText, Color.parseColor("#8dfd5b"), font_content_id, Color.parseColor("#198e4d")));
        CustomToast.showToast(MainHostApplication.getContext(), msg, mTimerDur);

        mTextRound.setText(Integer.toString(mCurrentRoundNum));
        // Hidden here so updateBattleView can slide them in again after the quiz.
        mLinearMyBattleBox.setVisibility(View.INVISIBLE);
        mLinearFightBattleBox.setVisibility(View.INVISIBLE);
        doTimer(116);
    }

    /**
     * Shows the quiz-start toast, then after 1600 ms opens SubjectActivity from a Timer thread
     * unless this activity is finishing. mDoSubject is cleared first, so a later message 113 with
     * no result ends the game.
     */
    private void startSubject() {
        CToastMsg msg = new CToastMsg();
        msg.setAttr_title(msg.new Attr("\u5f00\u59cb\u7b54\u9898", Color.parseColor("#cc623e"), 0, 0));
        CustomToast.showToast(MainHostApplication.getContext(), msg, mTimerDur);

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (mContext != null) {
                    if (!((Activity) mContext).isFinishing()) {
                        mDoSubject = false;

                        Intent intent = new Intent(MainHostApplication.getContext(), SubjectActivity.class);
                        // NEW_TASK is needed because the start goes through the application
                        // context rather than this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainHostApplication.getContext().startActivity(intent);
                    }
                }
                timer.cancel();
            }
        };
        timer.schedule(task, mTimerDur + 100);
    }

    /**
     * Commit request for scene type 1; it passes the round's session ID and the quiz result and
     * hands the reply to commit.
     */
    public void commitWithCopy(long successSessionId, int isSuccess) {
        HttpRequest.getInstance().commitGameScene(successSessionId, isSuccess, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                commit(data, isSuccess);
            }
        });
    }

    /**
     * Same as commitWithCopy, for scene type 2.
     */
    public void commitWithFriend(long successSessionId, int isSuccess) {
        HttpRequest.getInstance().commitGameSceneWithFriend(successSessionId, isSuccess, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                commit(data, isSuccess);
            }
        });
    }
    /**
     * Same as commitWithCopy, for scene type 3.
     */
    public void commitWithMatch(long successSessionId, int isSuccess) {
        HttpRequest.getInstance().commitGameSceneWithMatch(successSessionId, isSuccess, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                commit(data, isSuccess);
            }
        });
    }

    /**
     * Reads the round outcome from the commit reply: points gained, the closing story ID, and
     * p1Win as the round result. The toast goes through runOnUiThread so it runs on the main
     * thread whichever thread delivers the reply. If p1AddProperty or p1Win is missing, getInt
     * throws, the rest is skipped and no next step is scheduled.
     */
    public void commit(Object data, int isSuccess) {
        try {
            if (data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                mAddProperty = jsonObject.getInt("p1AddProperty");
                mEndPlotId = jsonObject.optInt("plotId", 0);
                mRoundWinStatus = jsonObject.getInt("p1Win");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endSubject(isSuccess);
                    }
                });
                // Checked before the counter advances, so it matches only while the last round is
                // running; it stores the game result, score, pop type and rewards and sets mIsEnd
                // for postLeave.
                if (mCurrentRoundNum == mTotalSessionNum) {
                    mIsEnd = true;
                    mGameWinStatus = jsonObject.optInt("instanceStatus");
                    mGameScore = jsonObject.optString("endScoreStr");
                    mGamePopType = jsonObject.optInt("popType");
                    JSONArray jsonGoods = jsonObject.optJSONArray("addEventAwardVos");
                    if (jsonGoods != null) {
                        mCombatResultGoods = jsonGoods.toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the quiz result: with isFinish 1 the title reports full success and the content joins
     * the attribute and gained points, e.g. a name and 5 give name+5. Any other value shows only
     * the failure title. Message 117 then draws the battle cards.
     */
    private void endSubject(int isFinish) {
        CToastMsg msg = new CToastMsg();
        if (isFinish == 1) {
            if (mFightSession != null) {
                int operatorType = mFightSession.getBattleType();
                String operatorText = "";
                List<String> operatorList = CConstants.getOperatorList();
                if (operatorList.size() >= operatorType) {
                    if (operatorType == 3) {
                        operatorText = "\u7f8e\u5473";
                    } else {
                        operatorText = String.format("%s", operatorList.get(operatorType - 1));
                    }
                }

                msg.setAttr_title(msg.new Attr("\u5168\u90e8\u7b54\u5bf9\u5566!", Color.parseColor("#cc623e"), 0, 0));
                int font_content_id = 3;
                msg.setAttr_content(msg.new Attr(String.format("%s+%d", operatorText, mAddProperty),
                        Color.parseColor("#fff727"),
                        font_content_id,
                        Color.parseColor("#ba6316")
                ));
            }
        } else {
            msg.setAttr_title(msg.new Attr("\u6709\u9898\u76ee\u7b54\u9519\u4e86", Color.parseColor("#6a6878"), 0, 0));
        }
        CustomToast.showToast(MainHostApplication.getContext(), msg, mTimerDur);
        doTimer(117);
    }

    /**
     * Fills both battle boxes and slides them in over 800 ms, the own box from half the parent
     * width to the left and the opponent's from the right; fill-after holds the end position.
     * Message 118 follows after 3300 ms (1500 + 1000 + 800), which covers the slide and the 2000
     * ms wait before the flags appear.
     */
    private void updateBattleView() {
        if (mLinearMyBattleBox != null) {
            updateMyBattleView(mLinearMyBattleBox);
            TranslateAnimation animationMove = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animationMove.setDuration(800);
            animationMove.setFillEnabled(true);
            animationMove.setFillAfter(true);
            mLinearMyBattleBox.setVisibility(View.VISIBLE);
            mLinearMyBattleBox.startAnimation(animationMove);
        }

        if (mLinearFightBattleBox != null) {
            updateFightBattleView(mLinearFightBattleBox);
            TranslateAnimation animationMove = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animationMove.setDuration(800);
            animationMove.setFillEnabled(true);
            animationMove.setFillAfter(true);
            mLinearFightBattleBox.setVisibility(View.VISIBLE);
            mLinearFightBattleBox.startAnimation(animationMove);
        }

        doTimer(118, 1500 + 1000 + 800);
    }

    /**
     * Draws the opponent card from the P2 fields; the shown value is P2Property alone, with a
     * different unit suffix for battle type 1. If the opponent won or drew, a flag and the mark
     * are added 2000 ms later; otherwise the mark is removed from the layout.
     */
    private void updateFightBattleView(View view) {
        ImageView fightBattleBoxImg = (ImageView)view.findViewById(R.id.fight_battle_box_img);
        ImageView fightBattleBoxWin = (ImageView)view.findViewById(R.id.fight_battle_box_win);
        TextView fightBattleName = (TextView)view.findViewById(R.id.fight_battle_name);
        TextView fightBattleAttrName = (TextView)view.findViewById(R.id.fight_battle_attr_name);
        StrokeTextView fightBattleAttrValue = (StrokeTextView)view.findViewById(R.id.fight_battle_attr_value);

        // Starts hidden so the mark appears only through winAnimate.
        fightBattleBoxWin.setVisibility(View.INVISIBLE);

        if (mFightSession != null) {
            try {
                ((RequestBuilder) Glide.with(mContext).load(mFightSession.getP2Img())
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .into(fightBattleBoxImg);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            fightBattleName.setText(mFightSession.getP2Name());

            int operatorCount = mFightSession.getP2Property();
            String operatorText = String.format("%d\u5206", operatorCount);
            int operatorType = mFightSession.getBattleType();
            String operatorText2 = "";
            List<String> operatorList = CConstants.getOperatorList();
            if (operatorList.size() >= operatorType) {
                if (operatorType == 3) {
                    operatorText2 = "\u7f8e\u5473";
                } else {
                    operatorText2 = String.format("%s", operatorList.get(operatorType - 1));
                }
            }
            if (operatorType == 1) {
                operatorText = String.format("%d\u4f4d", operatorCount);
            }
            fightBattleAttrName.setText(operatorText2);
            fightBattleAttrValue.setText(operatorText);
        } else {
            return;
        }

        if (mRoundWinStatus == 2 || mRoundWinStatus == 3) {// opponent won or draw: add a flag and show the mark
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    // The Timer runs on its own thread, so the view changes are posted to the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ImageView winView = new ImageView(mContext);
                            winView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // 4 dp converted to pixels, e.g. 8 px at density 2.
                            params.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()));
                            winView.setLayoutParams(params);
                            winView.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_fight_q));
                            mLinearFightFlagBox.addView(winView);

                            winAnimate((ImageView)mLinearFightBattleBox.findViewById(R.id.fight_battle_box_win));
                        }
                    });
                    timer.cancel();
                }
            };
            timer.schedule(task, 2000);
        } else {
            View winView = mLinearFightBattleBox.findViewById(R.id.fight_battle_box_win);
            winView.setVisibility(View.GONE);
        }
    }

    /**
     * Own-side counterpart of updateFightBattleView using the P1 fields; its value adds this
     * round's gained points, so property 10 and 5 gained show 15, and it adds a flag when the own
     * side won or drew.
     */
    private void updateMyBattleView(View view) {
        ImageView myBattleBoxImg = (ImageView)view.findViewById(R.id.my_battle_box_img);
        ImageView myBattleBoxWin = (ImageView)view.findViewById(R.id.my_battle_box_win);
        TextView myBattleName = (TextView)view.findViewById(R.id.my_battle_name);
        TextView myBattleAttrName = (TextView)view.findViewById(R.id.my_battle_attr_name);
        StrokeTextView myBattleAttrValue = (StrokeTextView)view.findViewById(R.id.my_battle_attr_value);

        myBattleBoxWin.setVisibility(View.INVISIBLE);

        if (mFightSession != null) {
            try {
                ((RequestBuilder) Glide.with(mContext).load(mFightSession.getP1Img())
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .into(myBattleBoxImg);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            myBattleName.setText(mFightSession.getP1Name());

            int operatorCount = mFightSession.getP1Property() + mAddProperty;
            String operatorText = String.format("%d\u5206", operatorCount);
            int operatorType = mFightSession.getBattleType();
            String operatorText2 = "";
            List<String> operatorList = CConstants.getOperatorList();
            if (operatorList.size() >= operatorType) {
                if (operatorType == 3) {
                    operatorText2 = "\u7f8e\u5473";
                } else {
                    operatorText2 = String.format("%s", operatorList.get(operatorType - 1));
                }
            }
            if (operatorType == 1) {
                operatorText = String.format("%d\u4f4d", operatorCount);
            }
            myBattleAttrName.setText(operatorText2);
            myBattleAttrValue.setText(operatorText);
        } else {
            return;
        }

        if (mRoundWinStatus == 1 || mRoundWinStatus == 3) {// own side won or draw: add a flag and show the mark
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ImageView winView = new ImageView(mContext);
                            winView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The own flag takes an end margin where the opponent flag takes a
                            // start margin.
                            params.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()));
                            winView.setLayoutParams(params);
                            winView.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_fight_q));
                            // Mirrored so the own flag faces opposite to the opponent's.
                            winView.setScaleX(-1);
                            mLinearMyFlagBox.addView(winView);

                            winAnimate((ImageView)mLinearMyBattleBox.findViewById(R.id.my_battle_box_win));
                        }
                    });
                    timer.cancel();
                }
            };
            timer.schedule(task, 2000);
        } else {
            View winView = mLinearMyBattleBox.findViewById(R.id.my_battle_box_win);
            winView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the mark in over 300 ms while two 200 ms scale animations around its centre run at the
     * same time, since neither sets a start offset. A draw shows the draw image, and any other
     * status shows the win image.
     */
    private void winAnimate(ImageView winView) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setRepeatMode(AnimationSet.RESTART);
        animationSet.setRepeatCount(0);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);

        ScaleAnimation animation1 = new ScaleAnimation(1, 1.5f, 1, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(200);
        animation1.setFillEnabled(true);
        animation1.setFillAfter(true);
        ScaleAnimation animation2 = new ScaleAnimation(1.5f, 1, 1.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(200);
        animation2.setFillEnabled(true);
        animation2.setFillAfter(true);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);

        winView.setVisibility(View.VISIBLE);
        if (mRoundWinStatus == 3) {// draw mark
            winView.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_ping));
        } else {
            winView.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_win));
        }
        winView.startAnimation(animationSet);
    }

    /**
     * Toasts the round result chosen by mRoundWinStatus with its own text, colours and sound, then
     * schedules message 115 for the next round or the end. An unknown status shows an empty line
     * with colour 0 and plays no sound.
     */
    private void endRound() {
        String roundText = "";
        if ((mRoundTextList.length >= mCurrentRoundNum) && (mCurrentRoundNum > 0)) {
            roundText = mRoundTextList[mCurrentRoundNum - 1];
        }
        String operatorText = "";
        int contentColor = 0;
        int borderColor = 0;
        if (mRoundWinStatus == 1) {
            operatorText = "\u6211\u65b9\u80dc\u51fa";
            contentColor = Color.parseColor("#8dfd5b");
            borderColor = Color.parseColor("#198e4d");
            CUtils.playSound("/sound_food/win");
        } else if (mRoundWinStatus == 2) {
            operatorText = "\u5bf9\u65b9\u80dc\u51fa";
            contentColor = Color.parseColor("#c7c5d9");
            borderColor = Color.parseColor("#5c5971");
            CUtils.playSound("/sound_food/lose");
        } else if (mRoundWinStatus == 3) {
            operatorText = "\u53cc\u65b9\u6218\u5e73";
            contentColor = Color.parseColor("#fff727");
            borderColor = Color.parseColor("#ba6316");
            CUtils.playSound("/sound_food/draw");
        }

        CToastMsg msg = new CToastMsg();
        msg.setAttr_title(msg.new Attr(roundText, Color.parseColor("#cc623e"), 0, 0));
        int font_content_id = 3;
        msg.setAttr_content(msg.new Attr(operatorText, contentColor,
                font_content_id, borderColor));
        CustomToast.showToast(MainHostApplication.getContext(), msg, mTimerDur);
        doTimer(115);
    }

    /**
     * Toasts the overall result from mGameWinStatus with the score below when present, then posts
     * message 119 after 2500 ms. A status with no branch, such as the initial 1 or a missing
     * instanceStatus read as 0, leaves the title empty and plays no sound.
     */
    private void endGame() {
        String roundText = "";
        int contentColor = 0;
        int borderColor = 0;
        if (mGameWinStatus == 2) {
            roundText = "\u80dc\u5229";
            contentColor = Color.parseColor("#fff727");
            borderColor = Color.parseColor("#ba6316");
            CUtils.playSound("/sound_food/win1");
        } else if (mGameWinStatus == 4) {
            roundText = "\u5931\u8d25";
            contentColor = Color.parseColor("#c7c5d9");
            borderColor = Color.parseColor("#5c5971");
            CUtils.playSound("/sound_food/lose1");
        } else if (mGameWinStatus == 3) {
            roundText = "\u5e73\u5c40";
            contentColor = Color.parseColor("#fff727");
            borderColor = Color.parseColor("#ba6316");
            CUtils.playSound("/sound_food/draw1");
        }

        CToastMsg msg = new CToastMsg();
        msg.setAttr_title(msg.new Attr(roundText, contentColor,
                3, borderColor));
        if (mGameScore != null) {
            msg.setAttr_content(msg.new Attr(mGameScore, Color.parseColor("#cc623e"), 0, 0));
        }
        CustomToast.showToast(MainHostApplication.getContext(), msg, mTimerDur);

        doTimer(119, 2500);
    }

    /**
     * Leaves at most once: leave posts the results and frees the handler, then finish runs 100 ms
     * later from a Timer thread.
     */
    private void leaveGame() {
        if (mIsFree) {
            return;
        }
        this.leave();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
                timer.cancel();
            }
        }, 100);
    }

    /**
     * Sends the final results as message 128 with winStatus and popType, plus sceneType when
     * positive and resultGoods when present; nothing is sent unless the final round's commit
     * arrived.
     */
    public void postLeave() {
        if (!mIsEnd) {
            return;
        }
        Bundle msg = new Bundle();
        msg.putInt("winStatus", mGameWinStatus);
        msg.putInt("popType", mGamePopType);
        if (mSceneType > 0) {
            msg.putInt("sceneType", mSceneType);
        }
        if (mCombatResultGoods != null) {
            msg.putString("resultGoods", mCombatResultGoods);
        }
        HandleManager.getInstance().postMessage(128, msg);
    }

    /**
     * Holds the activity through WeakHandler and maps each message code to its step; messages
     * arriving after the holder is gone or while it is finishing are dropped.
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
            FightActivity owenr = (FightActivity) getHolder();
            if (owenr == null || owenr.isFinishing()) {
                return;
            }
            // arg1 carries the quiz result for 112 and the plot ID for 131, and the data bundle
            // carries the story for 130.
            switch (msg.what) {
                case 114:
                    owenr.onFightGameStart();
                    break;
                case 115:
                    owenr.onFightRoundStart();
                    break;
                case 116:
                    owenr.startSubject();
                    break;
                case 112:
                    owenr.onSubjectFinish(msg.arg1);
                    break;
                case 113:
                    owenr.onSubjectEnd();
                    break;
                case 117:
                    owenr.updateBattleView();
                    break;
                case 118:
                    owenr.endRound();
                    break;
                case 131:
                    owenr.onStoryEnd(msg.arg1);
                    break;
                case 130:
                    owenr.onStoryInfo(msg.getData());
                    break;
                case 119:
                    owenr.onFightGameEnd();
                    break;
                default:
                    break;
            }
        }
    }
}
