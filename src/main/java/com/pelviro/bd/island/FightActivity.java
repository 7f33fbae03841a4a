/*
 * Runs one question-driven battle screen. On creation it reads the two roles, the starting blood
 * ratio and an operation id from the intent, shows the portraits, fetches pet and weapon images,
 * and after 1.5 seconds opens SubjectActivity. Messages reaching MyHandler drive the rest: 112
 * sends the answer through a rankChallenge or gameEventCommit request, 113 closes the screen if
 * nothing was sent, and doFight turns the response into an ordered list of bouts. A repeating
 * timer posts 114 every three seconds to step to the next bout, each step posts 115 a second later
 * to play that bout's lunge, damage text and blood-bar animation, and an exhausted list ends the
 * fight.
 */
package com.pelviro.bd.island;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CFightBout;
import com.pelviro.bd.island.model.CFightRole;
import com.pelviro.bd.island.model.CToastMsg;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomToast;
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

public class FightActivity extends BaseActivity {

    // 宠物和装备位图
    private Bitmap mPetBitmap;
    /**
     * Filled only by the weapon Glide callback in updateHeroPet with a scaled and rotated copy;
     * mPetBitmap above gets a mirrored copy instead.
     */
    private Bitmap mEquipBitmap;

    // 当前题目的回合index
    private int mCurrentBoutRoundIndex = -1;

    // 回合标号
    private int mCurrentRoundIndex = 0;

    // 战斗结果信息
    private String mCombatResultGoods;
    /**
     * Copied from combatVO.combatResult in doFight and sent with the award list in message 97.
     */
    private boolean mCombatResult;
    /**
     * Built only for non-rank fights with a JSON response; stays null otherwise, so postLeave
     * skips message 96.
     */
    private Bundle mBundleResult;
    /**
     * Written by onFightRound and read by onFightStart one second later; it keeps the previous
     * bout until the next step replaces it.
     */
    private CFightBout mCurrentBout;


    private TextView mBloodText;
    /**
     * Starts at 0 in initFight and is animated only by bouts whose isFightRole flag is true.
     */
    private ProgressBar mWatchBlood;
    /**
     * Starts at mInitBloodRatio and is animated only by bouts whose isFightRole flag is false.
     */
    private ProgressBar mFightBlood; //血量

    private ImageView mWatchRoleImg;   //角色头像
    private RelativeLayout mWatchRoleBox;
    private ImageView mWatchRolePetImg;//宠物
    private ImageView mWatchRoleEquipImg;//装备

    // 回合显示
    private RelativeLayout mFightRound;
    private TextView mFightRoundTextIndex;
    private ImageView mFightRoundEffect;

    private ImageView mFightRoleImg;
    private ImageView mFightRoleWait1Img;
    private ImageView mFightRoleWait2Img;



    private Context mContext;
    /**
     * Holds only the repeating round timer from startRound; the one-shot timers elsewhere are
     * local and cancel themselves.
     */
    private Timer mTimer;//计时器

    private boolean mIsNpc = true;   //是否是NPC
    /**
     * Set once an answer has been sent, so a later 113 no longer closes the screen.
     */
    private boolean mIsBegin = false;//是否开始
    /**
     * Set by doFight when any response arrives; postLeave posts nothing while it is false.
     */
    private boolean mIsEnd = false;  //是否结束

    // 初始化血量百分比
    private int mInitBloodRatio = 0;

    // 所有回合
    private List<CFightBout> mFightBouts;

    // 战斗人员
    private CFightRole mFightRole;
    /**
     * Both roles come from Gson; initFight loads their images only when both parsed, and rank
     * fights reload portraits from the response.
     */
    private CFightRole mMyRole;

    /**
     * Exactly "rank" selects the rank path in onSubjectFinish, initFightRoles and doFight; null or
     * any other value takes the task path.
     */
    private String mFromPage;
    private long mOperationId;
    /**
     * Makes leave run once, although endFight and onDestroy both call it.
     */
    private boolean mIsFree = false;


    /**
     * Annotated for HandleManager, which onCreate calls free then paste on for this class; the
     * codes this activity posts itself, 114 and 115, are among those MyHandler dispatches.
     */
    @Handle(name = "FightActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.island_fight_layout);
        try {
            // free precedes paste for this class, and leave calls free again, so the registration
            // is bracketed by this activity's lifetime.
            HandleManager.getInstance().free(this, this.getClass());
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }

        mContext = this;

        // 初始化
        initView();

        // Created before the extras are read so doFight can always clear and refill it.
        mFightBouts = new ArrayList<>();

        // Without extras initFight never runs, so no SubjectActivity is opened and the screen
        // waits.
        if(getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            try {
                mFromPage  = bundle.getString("from");

                Gson gson  = new Gson();

                // getInt yields 0 when the key is absent, so the fighter's bar then starts empty.
                mInitBloodRatio = bundle.getInt("bloodRatio");//血量比率

                String watchRole = bundle.getString("watchRole");//观察角色
                String fightRole = bundle.getString("fightRole");//战斗角色

                if(watchRole != null){
                    mMyRole = gson.fromJson(watchRole, CFightRole.class);
                }
                if(fightRole != null){
                    mFightRole = gson.fromJson(fightRole, CFightRole.class);
                }

                // Defaults to 0 when absent; doFightWithTask sends it as playerInstanceEventId.
                mOperationId = bundle.getLong("operationId");
                initFight();
                refreshHeroPetImg();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further 114 ticks; a pending one-shot 115 is dropped by MyHandler's isFinishing
        // check.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        // A no-op when endFight already ran leave.
        leave();
    }

    /**
     * postLeave runs before free so the result messages go out while this handler is still
     * registered; message 103 follows in every case.
     */
    private void leave(){
        if (!mIsFree){
            mIsFree = true;
            postLeave();
            HandleManager.getInstance().postMessage(103);
            HandleManager.getInstance().free(this, FightActivity.this.getClass());
        }
    }

    /*
      初始化视图
     */
    private void initView(){

        //观察进度
        mWatchBlood = findViewById(R.id.watch_blood);

        //初始化角色
        mWatchRoleImg = findViewById(R.id.watch_role);//角色

        mWatchRoleBox = findViewById(R.id.watch_role_box);

        mWatchRolePetImg = findViewById(R.id.watch_role_pet);//角色的宠物

        mWatchRoleEquipImg = findViewById(R.id.watch_role_equip);//装备

        mFightRound             = findViewById(R.id.fight_round);
        mFightRoundTextIndex    = findViewById(R.id.fight_round_index);
        mFightRoundEffect       = findViewById(R.id.fight_round_effect);

        mFightBlood             = findViewById(R.id.fight_blood);

        mFightRoleImg           = findViewById(R.id.fight_role);
        mFightRoleWait1Img      = findViewById(R.id.fight_role_wait_1);
        mFightRoleWait2Img      = findViewById(R.id.fight_role_wait_2);

        mBloodText              = findViewById(R.id.blood_text);

    }

    // 答题完成后开始战斗
    public void onSubjectFinish(int type){
        // Only the exact string "rank" chooses the rank challenge; the type is passed through to
        // the request and to doFight.
        if(mFromPage != null && mFromPage.equals("rank")){
            doFightWithRank(type);
        }else{
            doFightWithTask(type);
        }
        // Set right after the request is sent, not when its response arrives.
        mIsBegin = true;
    }

    // 判断开始了没，没开始就结束
    public void onSubjectEnd(){
        // Once an answer was sent, a late 113 leaves the fight running.
        if(mIsBegin == false){
            finish();
        }
    }

    // 进入下一回合，没有回合时结束战斗
    public void onFightRound(){

        // mCurrentBoutRoundIndex starts at -1, so the first tick reads bout 0. With six bouts,
        // ticks one to six play indices 0 to 5 and the seventh finds index 6 equal to the size and
        // ends.
        int roundFightBoutsSize = mFightBouts.size();
        mCurrentBoutRoundIndex+= 1;
        boolean isFinish = true;
        CFightBout currentBout = null;
        if(roundFightBoutsSize > mCurrentBoutRoundIndex && mCurrentBoutRoundIndex >= 0){
            currentBout = mFightBouts.get(mCurrentBoutRoundIndex);
            isFinish = false;
        }

        // Cancelling first stops more 114 ticks from arriving while the activity finishes.
        if(isFinish){
            if(mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            endFight();
        }else{
            // The displayed round counter is separate from the list index and starts at 1 on the
            // first bout.
            mCurrentRoundIndex ++;
            roundAnimate(mCurrentRoundIndex);

            // Stored for onFightStart, which runs when the one-shot timer's 115 arrives.
            mCurrentBout = currentBout;

           // This one-shot timer is not kept in mTimer and cancels itself after posting. If the
           // activity finishes first, MyHandler drops the late 115 because it checks isFinishing().
           final Timer timer = new Timer();
           TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    HandleManager.getInstance().postMessage(115);
                    timer.cancel();
                }
            };
            // One second plus the 600 ms lunge plus the 800 ms damage text is 2400 ms, which fits
            // inside the 3000 ms tick period.
            timer.schedule(task, 1000);
        }
    }

    public void onFightStart(){

        CFightBout currentBout = mCurrentBout;

        if(currentBout != null){

            String harmBlood                    = currentBout.getHarmBlood();        //扣血
            int    startProgress                = currentBout.getStartBloodProgress(); //扣血进度
            int    endProgress                  = currentBout.getEndBloodProgress();

            try {
                // A true flag lunges mWatchRoleBox and animates mWatchBlood; a false flag lunges
                // mFightRoleImg and animates mFightBlood.
                if(currentBout.isFightRole()){
                    Log.d("FightActivity", "人物进度增加："+harmBlood + " 当前进度从"+startProgress+"到"+endProgress);
                    playerMoveAnimator(harmBlood, startProgress, endProgress);
                }else{
                    Log.d("FightActivity", "人物当前扣血："+harmBlood + " 当前进度从"+startProgress+"到"+endProgress);
                    fightMoveAnimator(harmBlood, startProgress, endProgress);
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }

    // 刷新使魔宠物和装备
    public void refreshHeroPetImg(){

        // A response that is not a JSONObject is ignored, and a missing petImg or weaponImg key
        // throws before updateHeroPet, so neither image changes.
        HttpRequest.getInstance().gameHeroPetImg(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object response) {
                if(response instanceof JSONObject){
                    JSONObject value = (JSONObject) response;
                    try {
                        String petImg = value.getString("petImg");
                        String weaponImg = value.getString("weaponImg");
                        updateHeroPet(petImg, weaponImg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 加载宠物和装备图片
     * @param petImg 宠物
     * @param weaponImg 装备
     */
    public boolean updateHeroPet(String petImg, String weaponImg){
        // A null or empty URL skips that load, leaving the image view as it was.
        if(petImg != null && petImg.length() > 0){
            Glide.with(mContext)
                    .asBitmap()
                    .load(petImg)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            int startWidth = bitmap.getWidth();
                            int startHeight = bitmap.getHeight();

                            // For a 140 px wide image, sc is 35/140 = 0.25, and the negative x
                            // scale mirrors it, giving a 35 px wide flipped copy.
                            float size = 35;
                            float sc = size / startWidth;
                            Matrix matrix = new Matrix();
                            matrix.postScale(-1 * sc, sc);

                            mPetBitmap = Bitmap.createBitmap(bitmap, 0, 0, startWidth, startHeight, matrix, false);

                            ((Activity)mContext).runOnUiThread(() -> mWatchRolePetImg.setImageBitmap(mPetBitmap));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

        if(weaponImg != null && weaponImg.length() > 0){
            // 设置装备
            Glide.with(mContext)
                    .asBitmap()
                    .load(weaponImg)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            int startWidth = bitmap.getWidth();
                            int startHeight = bitmap.getHeight();

                            // For a 200 px wide image, sc is 0.25 and the copy is 50 px wide
                            // before rotation.
                            float size = 50;
                            float sc = size / startWidth;
                            Matrix matrix = new Matrix();
                            matrix.postScale(sc, sc);
                            // Rotating 30 degrees about the origin makes createBitmap return a
                            // larger canvas that fits the tilted image.
                            matrix.postRotate(30, 0,0);
                            mEquipBitmap = Bitmap.createBitmap(bitmap, 0, 0, startWidth, startHeight, matrix, false);

                            ((Activity)mContext).runOnUiThread(() -> mWatchRoleEquipImg.setImageBitmap(mEquipBitmap));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

        // Returns true whether or not either load was started.
        return true;
    }

    private void initFight(){
        // Runs the view updates and the timer setup on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWatchBlood.setProgress(0);

                if(mMyRole != null && mFightRole != null){

                    try {
                        Glide.with(FightActivity.this).load(mMyRole.getImage()).into(mWatchRoleImg);
                        Glide.with(FightActivity.this).load(mFightRole.getImage()).into(mFightRoleImg);
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }

                // The fighter's bar shows the ratio from the intent, while the watcher's bar was
                // just reset to 0.
                mFightBlood.setProgress(mInitBloodRatio);

                Toast.makeText(MainHostApplication.getContext(), "开始答题比拼", Toast.LENGTH_SHORT).show();

                // The 1500 ms delay lets the portraits and the start toast show before
                // SubjectActivity opens.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Skips opening SubjectActivity if this screen is already finishing.
                        if(mContext != null && ((Activity)mContext).isFinishing() == false){
                            Intent intent = new Intent(MainHostApplication.getContext(), SubjectActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
                            // application context, not an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainHostApplication.getContext().startActivity(intent);
                        }
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1500);
            }
        });
    }

    /**
     * leave posts the results and releases the handler; finish then closes the screen, and the
     * later onDestroy call to leave does nothing.
     */
    public void endFight(){
        leave();
        finish();
    }

    /*
     战斗结束发送战斗结果
     */
    public void postLeave(){
        // Leaving before any response arrived posts no results.
        if (!mIsEnd)
            return;
        // Message 97 carries the award list as a JSON array string, with the combat result and the
        // source page.
        if(mCombatResultGoods != null && mCombatResultGoods.length() > 0){
            Bundle bundle = new Bundle();
            bundle.putString("addEventAwardVos", mCombatResultGoods);
            bundle.putBoolean("isToast", false);
            bundle.putBoolean("combatResult", mCombatResult);
            bundle.putString("from", mFromPage);

            HandleManager.getInstance().postMessage(97, bundle);
        }

        if(mBundleResult != null){
            HandleManager.getInstance().postMessage(96, mBundleResult);
        }
    }

    // 提交事件进入战斗
    public void doFightWithTask(int type){
        JSONObject params = new JSONObject();
        try {
            params.put("playerInstanceEventId", mOperationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response goes straight to doFight with the same type.
        HttpRequest.getInstance().gameEventCommit(params, false, type, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object response) {
                doFight(type, response);
            }
        });
    }

    /**
     * 初始化观察者 角色和战斗角色
     */
    private void initFightRoles(Object object){

        // Task fights keep the portraits loaded by initFight.
        if(mFromPage == null || mFromPage.equals("rank") == false){
            return;
        }

        try{
            // A non-JSONObject response or a missing p1, p2 or image key throws and is caught
            // below, leaving the portraits unchanged.
            JSONObject data = (JSONObject) object;
            JSONObject p1 = data.getJSONObject("p1");
            String watchImg = p1.getString("image");
            Glide.with(FightActivity.this).load(watchImg).into(mWatchRoleImg);
            // The watcher's portrait is mirrored horizontally.
            mWatchRoleImg.setScaleX(-1);

            JSONObject p2 = data.getJSONObject("p2");
            String fightImg = p2.getString("image");
            Glide.with(FightActivity.this).load(fightImg).into(mFightRoleImg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 排行挑战进入战斗
     */
    public void doFightWithRank(int type){
        // The request receives only whether type equals 1.
        HttpRequest.getInstance().rankChallenge(type == 1, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object response) {
                doFight(type, response);
            }
        });
    }


    // 处理返回的数据
    public void doFight(int type, Object response){

        // Any response that is not a JSONObject is handled as empty: no bundle, no awards and no
        // bouts.
        JSONObject mainData      = response instanceof JSONObject ? (JSONObject) response : null;

        Gson gson = new Gson();

        // Set even for an empty response, so postLeave then runs but posts only what was filled.
        mIsEnd = true;

        // optInt and optBoolean give 0 or false for missing keys, so the bundle always has all six
        // entries.
        if(mainData != null && (mFromPage == null || !mFromPage.equals("rank"))){
            mBundleResult = new Bundle();
            mBundleResult.putInt("eventX",             mainData.optInt("eventX"));
            mBundleResult.putInt("eventY",             mainData.optInt("eventY"));
            mBundleResult.putInt("eventStatus",        mainData.optInt("eventStatus"));
            mBundleResult.putBoolean("bossFinishPop",  mainData.optBoolean("bossFinishPop"));
            mBundleResult.putInt("instanceStatus",     mainData.optInt("instanceStatus"));
            mBundleResult.putInt("subtractNum",        mainData.optInt("subtractNum"));
        }

        // Kept as text so it can be put in a Bundle; a missing array keeps any earlier value.
        JSONArray campFireGoods = mainData != null ? mainData.optJSONArray("addEventAwardVos") : null;
        if(campFireGoods != null){
            mCombatResultGoods = campFireGoods.toString();
        }

        // A missing combatVO becomes an empty object so the opt calls below return defaults:
        // addPower 0, result false, no bouts.
        JSONObject subjectFightDetail = mainData != null ? mainData.optJSONObject("combatVO") : null;
        if(subjectFightDetail == null){
            subjectFightDetail = new JSONObject();
        }
        int addPower = subjectFightDetail.optInt("addPower");

        try {
            // Clearing drops bouts from any earlier response.
            mFightBouts.clear();
            mCombatResult = subjectFightDetail.optBoolean("combatResult");

            JSONArray boutList = subjectFightDetail.optJSONArray("bouts");

            if (boutList != null) {
                // Each entry adds its fight bout first and then its watch bout, so two full
                // entries give four list items in the order fight, watch, fight, watch.
                for (int i=0;i<boutList.length();i++){

                    // An entry with neither key adds nothing; one with only one key adds only that
                    // bout.
                    JSONObject boutFightWatch                 = (JSONObject) boutList.get(i);
                    JSONObject boutFight                      = boutFightWatch.optJSONObject("fight");
                    JSONObject boutWatch                      = boutFightWatch.optJSONObject("watch");

                    CFightBout fightBout = null;
                    CFightBout watchBout = null;

                    if(boutFight != null){
                        fightBout = gson.fromJson(boutFight.toString(), CFightBout.class);
                        fightBout.setFightRole(true);
                    }

                    if(boutWatch != null){
                        watchBout = gson.fromJson(boutWatch.toString(), CFightBout.class);
                        watchBout.setFightRole(false);
                    }

                    if(fightBout != null){
                        mFightBouts.add(fightBout);
                    }

                    if(watchBout != null){
                        mFightBouts.add(watchBout);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // View work goes to the main thread because this may run inside the HTTP callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initFightRoles(response);

                if(type == 1){
                    CToastMsg msg = new CToastMsg();
                    // With addPower 5 the content is +5点 wrapped in a green font tag.
                    String tx = String.format("力量<font color=\"#2baa7f\">+%d点</font>", addPower);
                    msg.setAttr_content(msg.new Attr(0, tx, Color.parseColor("#337e91"), 0, 0));
                    msg.setAttr_title(msg.new Attr(0, "答对", Color.parseColor("#fcd24c"), 2, Color.parseColor("#6c5431")));
                    CustomToast.showToast(MainHostApplication.getContext(), msg);
                }
            }
        });

        // Starts the ticks even when no bouts were parsed; then the first tick at 2000 ms ends the
        // fight.
        startRound();
    }


   /*
     开始出招
   */
    public void startRound(){
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                HandleManager.getInstance().postMessage(114);
            }
        };
        mTimer = new Timer();
        // The first 114 comes after 2000 ms and the rest every 3000 ms until onFightRound or
        // onDestroy cancels it.
        mTimer.schedule(task, 2000, 3000);
    }

    /*
        对手攻击动画和击打声音
     */
    private void fightMoveAnimator(String text, int start, int end){
        // Moves the fighter a quarter of the parent left and up.
        TranslateAnimation moveWatchLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.25f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.25f);
        moveWatchLeft.setDuration(600);
        // One reversed repeat plays the move out and back, 600 ms each way.
        moveWatchLeft.setRepeatCount(1);
        moveWatchLeft.setRepeatMode(TranslateAnimation.REVERSE);

        moveWatchLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("", "onAnimationEnd");
            }

            // The repeat callback fires once, at the far point of the lunge, so the damage text,
            // bar change and hit sound start on contact.
            @Override
            public void onAnimationRepeat(Animation animation) {
                bloodMoveAnimator(false, text, start, end);

                CUtils.hitSound();
            }

        });
        // Raised so the lunging portrait draws over the other role.
        mFightRoleImg.bringToFront();
        mFightRoleImg.startAnimation(moveWatchLeft);
    }

    /*
        玩家攻击动画和击打声音
     */
    private void playerMoveAnimator(String textNum, int start, int end){
        // Moves the watcher's box a quarter of the parent right and down, the mirror of the
        // fighter's lunge.
        TranslateAnimation moveWatchLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.25f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.25f
        );
        moveWatchLeft.setDuration(600);
        moveWatchLeft.setRepeatCount(1);
        moveWatchLeft.setRepeatMode(TranslateAnimation.REVERSE);
        moveWatchLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                bloodMoveAnimator(true, textNum, start, end);

                CUtils.hitSound();
            }

        });
        mWatchRoleBox.bringToFront();
        mWatchRoleBox.startAnimation(moveWatchLeft);
    }


    /*
         伤害数字
         text是扣血文字，start和end是血量进度的起点和结束终点
     */
    private void bloodMoveAnimator(boolean safe, String text, int start, int end){
        // safe picks the side and bar: true floats the text on the left and animates mWatchBlood,
        // false floats it on the right and animates mFightBlood.
        int aniTime = 800;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setRepeatMode(Animation.RESTART);
        animationSet.setRepeatCount(0);

        // x stays fixed while y rises by a fifth of the parent: from -0.3 to -0.5 when safe, from
        // 0.3 to 0.1 otherwise.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  safe == true ? -0.3f : 0.3f,
                Animation.RELATIVE_TO_PARENT,  safe == true ? -0.3f : 0.3f,
                Animation.RELATIVE_TO_PARENT,  safe == true ? -0.3f : 0.3f,
                Animation.RELATIVE_TO_PARENT,  safe == true ? -0.5f : 0.1f

        );
        translateAnimation.setDuration(aniTime);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);

        // Starts at 500 ms and lasts 300 ms, so the fade ends with the 800 ms move.
        Animation alphaAnimator = new AlphaAnimation(1, 0);
        alphaAnimator.setDuration(300);
        alphaAnimator.setStartOffset(500);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimator);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBloodText.setVisibility(View.VISIBLE);

                // The bar runs from start to end in 500 ms, inside the 800 ms text animation.
                ValueAnimator lifeAnim = ValueAnimator.ofInt(start, end).setDuration(500);
                lifeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if(safe == true){
                            mWatchBlood.setProgress((Integer) animation.getAnimatedValue());
                        }else{
                            mFightBlood.setProgress((Integer) animation.getAnimatedValue());
                        }
                    }

                });
                lifeAnim.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the text and also the effect image that was shown when this animation
                // began.
                mBloodText.setVisibility(View.INVISIBLE);
                mFightRoundEffect.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        // The text is set and raised before the set starts so it draws above the portraits.
        mBloodText.bringToFront();
        mBloodText.setText(text);
        mBloodText.startAnimation(animationSet);

        // Shown at once; the translate's end callback hides it again.
        mFightRoundEffect.setVisibility(View.VISIBLE);
    }

    /*
       显示回合数
    */
    private void roundAnimate(int round){
                // Shows only the number; the bout list itself is indexed separately.
                mFightRoundTextIndex.setText(String.format("%d", round));
    }

    /**
     * Holds the activity weakly through WeakHandler, so a late timer message cannot keep a
     * destroyed screen alive.
     */
    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if(getHolder() != null){
                FightActivity holder = (FightActivity) getHolder();
                // A finishing activity ignores every code, which also drops a 115 still pending
                // from a one-shot timer.
                if(holder != null && !holder.isFinishing()){
                    switch (msg.what) {
                        case 112: {
                            Log.d("FightActivity", "SUBJECT_FINISH");
                            holder.onSubjectFinish(msg.arg1);
                        }break;
                        case 113: {
                            holder.onSubjectEnd();
                        }break;
                        case 114: {
                            holder.onFightRound();
                        }break;
                        case 115: {
                            holder.onFightStart();
                        }break;
                    }
                }
            }
        }
    }

    /**
     * Shifts a queue of waiting portraits forward: the fighter fades, the first waiter jumps into
     * the fighter's slot and takes thumbnails[0], and the second waiter moves up and leaves
     * thumbnails[1] in the first waiter's place.
     */
    private void rolesMove(final List<String> thumbnails){

        int duration = 300;
        // Without fill-after the fighter returns to full opacity when the 300 ms fade ends; the
        // first waiter's end callback then swaps its image.
        Animation alphaAnimator = new AlphaAnimation(1, 0);

        alphaAnimator.setDuration(duration);
        alphaAnimator.setAnimationListener(new Animation.AnimationListener() {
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

        mFightRoleImg.startAnimation(alphaAnimator);

        // Only a visible first waiter moves, so an already empty slot leaves the fighter's
        // portrait unchanged.
        if(mFightRoleWait1Img.getVisibility() == View.VISIBLE){
            int aniTime = 300; //单次动画时间

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setRepeatMode(Animation.RESTART);
            animationSet.setRepeatCount(0);

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.14f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -0.04f
            );
            translateAnimation.setDuration(aniTime);
            translateAnimation.setRepeatCount(0);
            translateAnimation.setRepeatMode(Animation.RESTART);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The scale runs aniTime / 3 = 100 ms, so the waiter grows to double size in the first
            // third of the 300 ms move.
            scaleAnimation.setDuration(aniTime / 3);
            scaleAnimation.setRepeatCount(0);
            scaleAnimation.setRepeatMode(Animation.REVERSE);

            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(scaleAnimation);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // An empty list keeps the fighter's current image but still swaps visibility
                    // below.
                    if(thumbnails.size() > 0){
                        try{
                            Glide.with(FightActivity.this).load(thumbnails.get(0)).into(mFightRoleImg);
                        }catch(IllegalArgumentException e){
                            e.printStackTrace();
                        }
                    }

                    // The waiter is hidden and the fighter shown, so the image appears to have
                    // moved into the fighter's slot.
                    mFightRoleWait1Img.setVisibility(View.INVISIBLE);
                    mFightRoleImg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mFightRoleWait1Img.startAnimation(animationSet);
        }

        if(mFightRoleWait2Img.getVisibility() == View.VISIBLE){
            int aniTime = 300; //单次动画时间

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setRepeatMode(Animation.RESTART);
            animationSet.setRepeatCount(0);
            // The 100 ms offset makes the second waiter move just after the first one starts.
            animationSet.setStartOffset(100); //开始时间100ms

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.14f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f
            );
            translateAnimation.setDuration(aniTime);
            translateAnimation.setRepeatCount(0);
            translateAnimation.setRepeatMode(Animation.RESTART);

            animationSet.addAnimation(translateAnimation);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // A list of fewer than two items leaves the first waiter's old image in place
                    // when it is shown again.
                    if(thumbnails.size() > 1){
                        try {
                            Glide.with(FightActivity.this).load(thumbnails.get(1)).into(mFightRoleWait1Img);
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }
                    }

                    // The first slot shows again with the second waiter's image while the second
                    // slot empties.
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
}
