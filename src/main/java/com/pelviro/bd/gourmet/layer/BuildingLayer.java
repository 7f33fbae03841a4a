/*
 * Shows a player's restaurant as a full-screen dialog and, for the current player only, runs a
 * timed cooking round on the pot. updateWithId fills the decoration, stove and table images from
 * that player's build list and collects the dishes into mCBuildList. A tap on the pot moves
 * mCookingStatus from 1 to 2, starts a 100 ms Timer and sends a cooking request. Its callback
 * loads the dish image and moves the status to 3, and CookTimeTask then drives the progress bar
 * and finally animates the dish to a table. The status, tick count and dish indices are shared
 * between the UI thread and the Timer thread, so they are read and written while synchronized on
 * the layer. Instances come from Builder, which must set the context and call initView before
 * updateWithId or show are used.
 */
package com.pelviro.bd.gourmet.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelviro.bd.gourmet.item.TableItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.FriendManager;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CBuild;
import com.pelviro.bd.gourmet.model.CFriendUser;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BuildingLayer extends BaseDialog implements DialogInterface.OnDismissListener,DialogInterface.OnShowListener {
    private static final String Tag = "BuildingLayer";
    private View mView;
    /**
     * Dish image from the last finished Glide load; it is shown only if the status is still 2 when
     * the load posts back.
     */
    private Bitmap mBitmap;
    /**
     * Non-null from startTimer until stopTimer; each startTimer call creates a new Timer thread.
     */
    private Timer mTimer;
    /**
     * Number of 100 ms ticks counted in the current cooking phase; it is set to 0 when the image
     * arrives and status becomes 3.
     */
    private int	mTimerCount = 0;
    /**
     * Index in mCBuildList of the dish the next tap cooks; it advances after each finished cook
     * and wraps to 0 in the click handler.
     */
    private int	mCurrentFoodIndex = 0;
    /**
     * Dish that has just finished, read by the animation end handler to feed a table after
     * mCurrentFoodIndex has moved on.
     */
    private int	mLastFoodIndex = 0;

    private ProgressBar mProBar;
    private StrokeTextView mStTake;
    private StrokeTextView mStTaking;
    private ImageView	mImgFire;
    private ImageView	mImgCookFood;
    private View mViewPotBox;

    /**
     * Only the click handler moves 1 to 2, only the image callback moves 2 to 3, and only
     * CookTimeTask returns to 1.
     */
    private int mCookingStatus = 1;		//1表示空闲,2表示等待火苗亮,3表示火开始亮
    /**
     * Set by any cooking request callback; on dismiss it triggers refreshHRemind and message 153.
     */
    private boolean mHasCooking = false;

    /**
     * Keys are type codes formatted as decimal strings and values are view ids; it is consulted
     * only for types that no other branch in updateWithId handles.
     */
    private Map<String, Integer>	mImageResMap;
    /**
     * Only builds of the food type for the player currently shown, in the order the build list
     * gave them.
     */
    private List<CBuild> mCBuildList;
    /**
     * Holds the four tables added by initView, with sortIds 1 to 4.
     */
    private List<TableItem> mTableItemList;

    /**
     * Cast to Activity by show, the click handler and the animation code, so it must be an
     * Activity.
     */
    private Context mContext;

    /**
     * Values compared against CBuild.getType(); carpet and chair types pair up per table as 5/7,
     * 20/17, 21/18 and 22/19 for tables 1 to 4.
     */
    private final int BUILDING_ROOM_COOKING = 1;
    private final int BUILDING_ROOM_FOOD = 2;
    private final int BUILDING_ROOM_BRAND = 3;
    private final int BUILDING_ROOM_CARPET1 = 5;
    private final int BUILDING_BG = 6;
    private final int BUILDING_ROOM_CHAIRS1 = 7;
    private final int BUILDING_ROOM_CHAIRS2 = 17;
    private final int BUILDING_ROOM_CHAIRS3 = 18;
    private final int BUILDING_ROOM_CHAIRS4 = 19;
    private final int BUILDING_ROOM_CARPET2 = 20;
    private final int BUILDING_ROOM_CARPET3 = 21;
    private final int BUILDING_ROOM_CARPET4 = 22;

    /**
     * Creates the weak handler before passing itself to HandleManager.paste; a HandleException
     * there is only printed and construction continues.
     */
    public BuildingLayer(Context context, int themeResId) {
        super(context, themeResId);
        handler = new MyHandler<>(this);
        setOnDismissListener(this);
        setOnShowListener(this);

        mImageResMap = new HashMap<>();

        mCBuildList = new ArrayList<>();

        mTableItemList = new ArrayList<>(); // 店内顾客的icon

        initMap();
        try {
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builder calls this before initView; until it runs, show() does nothing.
     */
    private void setContext(Context context){
        mContext = context;
    }

    // 消息处理
    @Handle(name = "BuildingLayer")
    public MyHandler<Dialog> handler;

    /**
     * Holds the dialog weakly, so a message arriving after the dialog is collected is dropped.
     */
    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        /**
         * Messages are acted on only while the dialog is showing; 67 is the only code handled and
         * all others are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            if( getHolder() == null )return;

            BuildingLayer layer = (BuildingLayer) getHolder();
            if( null == layer )return;
            if( layer.isShowing() ) {
                switch (msg.what) {
                    case 67:
                        layer.onCookNotEnough(msg.getData());
                        break;
                }
            }
        }
    }

    /**
     * A missing "code" reads as 0 and so gets the second text; only 66001 makes confirm open the
     * shop, and cancel does nothing.
     */
    public void onCookNotEnough(Bundle data){
        int code = data.getInt("code");
        String info = code == 66001 ? "做菜次数达到上限了，是否开通特权增加次数" :
                "做菜次数达到上限，明天再来做菜吧！";

        // Final copy for the confirm listener to test.
        final int resultCode = code;
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setInfo(info);
        builder.setButtonCancel("取消",
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        builder.setButtonConfirm("确定",
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( resultCode == 66001 ){
                            CUtils.startShop(mContext);
                        }
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    //启动计时器
    public synchronized void startTimer(){
        // Runs CookTimeTask at once and then every 100 ms on the Timer's thread; the old mTimer is
        // not cancelled here, so the click handler calls this only after checking the status is 1.
        mTimer = new Timer();
        mTimer.schedule(new CookTimeTask(), 0, 100);  // 100ms执行一次
    }

    // 结束计时器
    public synchronized void stopTimer(){
        // A repeat call returns at the null check; CookTimeTask calls this from inside its own
        // run, which lets that run finish.
        if( null == mTimer )return;

        mTimer.cancel();
        mTimer = null;
    }

    // 按照烹饪的总数升序来排列,选择一个食客,来进行吃饭
    private TableItem getCurrentTable(){
        // Orders by cooking count ascending and breaks ties by sortId; for counts 2,0,0,1 on
        // sortIds 1 to 4 the order becomes 2,3,4,1.
        Comparator<TableItem> comparator = (o1, o2) -> {
            if (o1.getCookingCount() != o2.getCookingCount()) {
                return o1.getCookingCount() - o2.getCookingCount();
            } else {
                return (o1.getSortId() - o2.getSortId());
            }
        };
        // Sorts mTableItemList in place, so after this call its order follows cooking count rather
        // than sortId.
        Collections.sort(mTableItemList, comparator);
        for (int i = 0; i < mTableItemList.size(); i++) {
            if (mTableItemList.get(i).isServeFood()) {
                return mTableItemList.get(i);
            }
        }
        // Null when no table reports isServeFood.
        return null;
    }

    /**
     * @Description 正在做菜,烹饪的菜进入客人的嘴里.
     */
    public void startFoodMove() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Called from the Timer thread, so the table choice and the animation are posted
                // to the UI thread.
                TableItem view =  getCurrentTable();
                if(view != null) {
                    moveViewToTargetView(mImgCookFood, view);
                } else {
                    Log.d(Tag,"选择桌椅出错");
                }
            }
        });
    }

    /**
     * @param view  view
     * @param target  目标
     * @Description 将View移动到目标View的中心
     */
    private void moveViewToTargetView(View view, View target) {
        // 注意伸缩比例
        float parentWidth = ((ViewGroup) view.getParent()).getWidth();
        float parentHeight = ((ViewGroup) view.getParent()).getHeight();

        // Both positions are window coordinates, so the difference between the two centres is in
        // pixels whatever the views' parents are.
        int[] locationView = new int[2];
        view.getLocationInWindow(locationView);

        int[] tagetLocationView = new int[2];
        target.getLocationInWindow(tagetLocationView);

        // RELATIVE_TO_PARENT reads the deltas as fractions of the parent's size; a food centre at
        // x 100, a table centre at x 400 and a parent 1000 wide give 0.3, which moves the food 300
        // px.
        float toXDelta = ((tagetLocationView[0] + target.getWidth() / 2f) - (locationView[0] + view.getWidth() / 2f)) / parentWidth;
        float toYDelta = ((tagetLocationView[1] + target.getHeight() / 2f) - (locationView[1] + view.getHeight() / 2f)) / parentHeight;

        // The start offsets are 0, so the animation runs from the food's laid-out position; it
        // lasts 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, toXDelta,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, toYDelta);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(Tag,"moveViewToTargetView onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation){
                // Hides the food image and then picks the table again with getCurrentTable instead
                // of reusing the animated target.
                Log.d(Tag,"moveViewToTargetView onAnimationEnd");
                mImgCookFood.setVisibility(View.INVISIBLE);

                // The size check covers mCBuildList being cleared or shortened by updateWithId
                // while the animation ran.
                if( mCBuildList.size() > mLastFoodIndex ) {
                    CBuild build = mCBuildList.get(mLastFoodIndex);

                    TableItem view =  getCurrentTable();
                    if(view != null){
                        view.eating(build.getImg(), build.getIncome());
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(translateAnimation);
    }

    protected void initView(View view){
        mView = view;
        // These sortIds break cooking-count ties in getCurrentTable.
        TableItem pos =  mView.findViewById(R.id.building_pos_1);
        pos.setSortId(1);
        TableItem pos2 =  mView.findViewById(R.id.building_pos_2);
        pos2.setSortId(2);
        TableItem pos3 =  mView.findViewById(R.id.building_pos_3);
        pos3.setSortId(3);
        TableItem pos4 =  mView.findViewById(R.id.building_pos_4);
        pos4.setSortId(4);

        mTableItemList.add(pos);
        mTableItemList.add(pos2);
        mTableItemList.add(pos3);
        mTableItemList.add(pos4);

        mStTake = mView.findViewById(R.id.building_cook_take);
        mStTaking = mView.findViewById(R.id.building_cook_taking);
        mProBar = mView.findViewById(R.id.building_cook_bar);
        mImgFire = mView.findViewById(R.id.building_fire);
        mImgCookFood = mView.findViewById(R.id.building_food_img);
        mViewPotBox = mView.findViewById(R.id.building_pot_box);
        // The pot is made visible only for the current player in updateWithId.
        mViewPotBox.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(final View v) {
                       // Returns early whenever CUtils.click(null) reports false.
                       if(!CUtils.click(null)){ // 用户烹饪
                            return;
                       }
                       // With no dishes there is no index to cook, so a toast is shown and the
                       // status stays 1.
                       if( mCBuildList.size() <= 0 ){
                           ((Activity)mContext).runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   CUtils.showToast("暂无菜品,无法烹饪");
                               }
                           });
                           return;
                       }
                       // The status check, the status change and the timer start happen under the
                       // lock that CookTimeTask uses, so a second tap during status 2 or 3 is
                       // logged and ignored.
                       synchronized (BuildingLayer.this) {
                       if( mCookingStatus >= 2 ){
                           Log.d(Tag, "正在烹饪");
                           return;
                       }

                       mCookingStatus = 2;
                       // With 3 dishes, an index of 3 after the third cook wraps back to 0.
                       if( mCurrentFoodIndex >= mCBuildList.size() ){
                           mCurrentFoodIndex = 0;
                       }
                       // The timer starts before the request is sent, so if the image has not
                       // reached status 3 within about 5 s (51 ticks) CookTimeTask puts the status
                       // back to 1.
                       startTimer();
                       }

                       CBuild build = mCBuildList.get(mCurrentFoodIndex);

                       // The dish is read outside the lock; the callback reads it again by index
                       // rather than using this local.
                       HttpRequest.getInstance().cookingFood(build.getPlayerPackageId(), new HttpCallback.HttpClientListener() {
                           @Override
                           public void onCallback(Object result) {
                               mHasCooking = true;
                               try {
                                   // Re-checked because mCBuildList can change between the tap and
                                   // the callback.
                                   if(mCBuildList.size()>mCurrentFoodIndex){
                                       CBuild build = mCBuildList.get(mCurrentFoodIndex);
                                       Glide.with(mContext)
                                               .asBitmap()
                                               .load(build.getImg())
                                               .into(new CustomTarget<Bitmap>() {
                                                   @Override
                                                   public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                       // Runs on the UI thread, and status 3 is entered
                                                       // only if the status is still 2, so an image that
                                                       // arrives after the timeout is stored but not shown.
                                                       mBitmap = resource;

                                                       ((Activity) mContext).runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               synchronized (BuildingLayer.this) {
                                                               // Resetting mTimerCount here makes the 55-tick
                                                               // cooking phase start when the image appears.
                                                               if ( mCookingStatus == 2 ){
                                                                   mCookingStatus = 3;
                                                                   mTimerCount = 0;
                                                                   mImgCookFood.setImageBitmap(mBitmap);

                                                               }
                                                               }
                                                           }
                                                       });
                                                   }
                                                   @Override
                                                   public void onLoadCleared(@Nullable Drawable placeholder) {
                                                   }
                                               });
                                   }
                               } catch (IllegalArgumentException e) {
                                   // When this is thrown, the status stays 2 until the timer times
                                   // it out.
                                   e.printStackTrace();
                               }
                           }
                       });
                   }
        });

    }

    /**
     * Registers only the brand (3) and background (6) types; any other type not matched by
     * updateWithId's branches is skipped.
     */
    @SuppressLint("DefaultLocale")
    private void initMap(){
        mImageResMap.put(String.format("%d", BUILDING_ROOM_BRAND), R.id.building_room_brand);
        mImageResMap.put(String.format("%d", BUILDING_BG), R.id.building_bg);
    }

    /**
     * Takes the current account's builds and shows the pot when playerId is the player's own id;
     * otherwise it takes the friend's builds looked up by decimal id string, uses an empty list
     * when the friend is not found, and hides the pot.
     */
    @SuppressLint("DefaultLocale")
    public void updateWithId(long playerId) {
        List<CBuild> list = new ArrayList<>();

        long myId = UserInfo.getInstance().getAccount().getPlayerId();
        if( playerId == myId ){
            list = UserInfo.getInstance().getBuild();
            mViewPotBox.setVisibility(View.VISIBLE);
        } else {
            String strPlayerId = String.format("%d", playerId);
            CFriendUser friendUser = FriendManager.getInstance().getFriend(strPlayerId);
            if( friendUser != null ) {
                list = friendUser.getFitmentIndexVos();
            }
            mViewPotBox.setVisibility(View.INVISIBLE);
        }
        // Cleared before the walk, so the dish list reflects only the player just loaded.
        mCBuildList.clear();
        try {
            // Only the first two stove builds are drawn, into cooking_1 and cooking_2; any later
            // ones are ignored.
            int	nCooking = 1;

            for (int i = 0; i < list.size(); i++) {
                CBuild build = list.get(i);
                if( build == null )continue;

                if( build.getType() == BUILDING_ROOM_COOKING ){
                    if( nCooking == 1 ){
                        ++nCooking;
                        updateImageView(build.getImg(), R.id.building_cooking_1);
                    } else if( nCooking == 2 ){
                        ++nCooking;
                        updateImageView(build.getImg(), R.id.building_cooking_2);
                    }
                } else if( build.getType() == BUILDING_ROOM_FOOD ){
                    mCBuildList.add(build);
                } else if( build.getType() == BUILDING_ROOM_CARPET1 || build.getType() ==  BUILDING_ROOM_CHAIRS1) {
                    // The second argument is true for the carpet type and false for the chair type
                    // of the same table.
                    mTableItemList.get(0).updateImgItem(build.getImg(), build.getType() ==  BUILDING_ROOM_CARPET1);//加载桌椅
                } else if ( build.getType() == BUILDING_ROOM_CARPET2 || build.getType() == BUILDING_ROOM_CHAIRS2) {
                    mTableItemList.get(1).updateImgItem(build.getImg(), build.getType() == BUILDING_ROOM_CARPET2);
                } else if ( build.getType() == BUILDING_ROOM_CARPET3 || build.getType() == BUILDING_ROOM_CHAIRS3) {
                    mTableItemList.get(2).updateImgItem(build.getImg(), build.getType() == BUILDING_ROOM_CARPET3);
                } else if ( build.getType() == BUILDING_ROOM_CARPET4 || build.getType() == BUILDING_ROOM_CHAIRS4) {
                    mTableItemList.get(3).updateImgItem(build.getImg(), build.getType() == BUILDING_ROOM_CARPET4);
                } else {
                    Integer ret = mImageResMap.get(String.format("%d", build.getType()));
                    // Types missing from mImageResMap, or mapped to 0, are skipped.
                    if (null == ret || ret == 0) continue;
                        updateImageView(build.getImg(), ret);
                }
            }
        }catch (NullPointerException e){
            // A null inside the walk ends it, so the remaining builds are not drawn.
            e.printStackTrace();
        }

        if( playerId != UserInfo.getInstance().getAccount().getPlayerId()) {
            if( mCBuildList.size() > 0 && playerId != myId ){
                // For another player's restaurant, each serving table at index i shows dish i %
                // size; with 3 dishes, tables 0 to 3 show dishes 0, 1, 2 and 0.
                for(int i=0; i < mTableItemList.size(); ++i){
                    if( mTableItemList.get(i).isServeFood() ) {
                        TableItem item = mTableItemList.get(i);
                        item.updateFood(mCBuildList.get(i % mCBuildList.size()).getImg());
                    }
                }
            }
        }
    }

    /**
     * Runs every 100 ms on the Timer thread under the same lock as the click handler.
     */
    class CookTimeTask extends TimerTask {
        @Override
        public void run() {
            synchronized (BuildingLayer.this) {
            // In status 2 nothing is drawn; once the tick count is past 50 the cook is abandoned.
            if( mCookingStatus == 2 ){  //2的时候等待火苗亮
                if( mTimerCount > 50 ){
                    mTimerCount = 0;
                    mCookingStatus = 1;
                    stopTimer();
                }
            }else if(mCookingStatus == 3) { //3的时候火开始亮
                // After 56 ticks in status 3 the cook ends; the return skips the increment so
                // mTimerCount stays 0.
                if( mTimerCount > 55 ) {
                    mTimerCount = 0;
                    mCookingStatus = 1;
                    stopTimer();
                    Log.d(Tag,"startFoodMove");
                    // The finished dish is recorded before the index advances, and the animation
                    // end handler reads it back.
                    mLastFoodIndex = mCurrentFoodIndex;
                    mCurrentFoodIndex++;
                    startFoodMove();//食物移动
                    return;

                } else {
                    // The posted code reads mTimerCount when it runs on the UI thread, not when it
                    // is posted, so it may see a later tick.
                    mProBar.post(new Runnable() { //更新烹饪进度
                        @Override
                        public void run() {
                            if( mTimerCount >= 55 ){
                                mImgFire.setVisibility(View.INVISIBLE); //火苗隐藏
                                mStTake.setVisibility(View.VISIBLE);
                                mStTaking.setVisibility(View.INVISIBLE);
                                mProBar.setProgress(0);
                            } else {
                                mImgCookFood.setVisibility(View.VISIBLE);
                                mImgFire.setVisibility(View.VISIBLE);
                                mStTake.setVisibility(View.INVISIBLE);
                                mStTaking.setVisibility(View.VISIBLE);
                                // Progress is twice the tick count, so tick 25 shows 50.
                                mProBar.setProgress(mTimerCount * 2);
                            }
                        }
                    });
                }
            }

            mTimerCount++;
            }
        }
    }

    /**
     * Handles ImageView and LinearLayout targets; a view of any other type, or a missing view, is
     * left unchanged.
     */
    private void updateImageView(String url, final int resId){

        View view = mView.findViewById(resId);
        Log.d("buildLayer","url:"+url);
        if( view instanceof ImageView ){
            ImageView imageView = (ImageView) view;
            // An empty or null URL clears the image instead of loading.
            if( null == url || url.length() <= 0 ){
                imageView.setImageDrawable(null);
            } else {
                try {
                    Glide.with(mContext)
                            .load(url)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(imageView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else if( view instanceof LinearLayout ){
            // For a layout, the URL is applied as the background: a plain shape is set first, and
            // the loaded drawable replaces it.
            Log.d(Tag,"LinearLayout url:"+url);
            if( null == url || url.length() <= 0 ){
                view = mView.findViewById(resId);
                if( view != null ){
                    view.setBackground(null);
                }
            } else {
                try {
                    view = mView.findViewById(resId);
                    if( view != null ){
                        view.setBackgroundResource(R.drawable.activity_shape_000000);
                    }

                    Glide.with(mContext)
                            .load(url)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                    // Looks the view up again by id when the load completes rather
                                    // than keeping the earlier reference.
                                    View view = mView.findViewById(resId);
                                    if( view != null ){
                                        view.setBackground(resource);
                                    }
                                }
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 退出
     */
    public interface LeaveListen
    {
        void onLeave();
    }
    /**
     * Called from onDismiss when set.
     */
    private BoxLayer.LeaveListen mDismissListener;

    public void setLeaveListener(BoxLayer.LeaveListen listener){
        mDismissListener = listener;
    }

    /**
     * Shows nothing when the context was never set or its activity is finishing.
     */
    @Override
    public void show() {
        if( mContext != null ){
            if( ((Activity)mContext).isFinishing() ){
                return;
            }
            super.show();
        }
    }
    /**
     * The timer stops first, so no more ticks run after the listener and HandleManager.free are
     * called.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        stopTimer();

        if( null != mDismissListener ){
            mDismissListener.onLeave();
        }
        HandleManager.getInstance().free(this, this.getClass());

        // Runs only if at least one cooking request callback arrived while the dialog was open.
        if( mHasCooking ){
            HttpRequest.getInstance().refreshHRemind();
            HandleManager.getInstance().postMessage(153);
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    /**
     * Builds a ready BuildingLayer; callers use create() on it, then updateWithId and show.
     */
    public static class Builder{

        private BuildingLayer mDialog;
        private View mLayout;
        private View tvClose;
        private Context mContext;

        /**
         * Sets the context before initView, because the listeners that initView attaches use
         * mContext.
         */
        public Builder(Context context) {
            mContext = context;

            //全局样式 gourmet_custom_dialog_2
            mDialog = new BuildingLayer(context, R.style.gourmet_custom_dialog_2);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.gourmet_main_building, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialog.setContext(mContext);
            mDialog.initView(mLayout);

            tvClose = mLayout.findViewById(R.id.close);
        }

        /**
         * The close button dismisses only when CUtils.click(null) reports true, which triggers
         * onDismiss.
         */
        public BuildingLayer create() {
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( !CUtils.click(null) )return;

                    mDialog.dismiss();
                }
            });

            // Back presses cancel the dialog, while touches outside it are ignored.
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
            return mDialog;
        }
    }
}
