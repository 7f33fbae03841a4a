/*
 * A restaurant table tile that shows a table picture, the food served to it, a short eating
 * animation and then a coin reward that flies toward the top centre of the window. updateImgItem
 * marks the tile as shown and, in its non-table mode, makes mImgTable visible. That visibility
 * gates both updateFood and isServeFood. eating sets mIsEating, runs the cover animation and, when
 * it ends, clears the food and shows the coin label. Tapping the coin, or starting the next meal
 * while coins still show, calls moveCoin. mIsMoveCoin stops a second tap from restarting the
 * flight.
 */
package com.pelviro.bd.gourmet.item;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

public class TableItem extends LinearLayout {
    private ImageView mImgTable,mImgFood,ImgDown,mImgCoin1,mImgCoin2;
    private View mViewCarpet,mViewCoin;
    private StrokeTextView mStCoin;
    private Context mContext;
    private Boolean mIsShow=false,mIsEating=false,mIsMoveCoin=false;
    /**
     * mCookingCount counts calls to eating and never goes down. sortId is only stored and returned
     * for callers; nothing here reads it.
     */
    private int mCookingCount=0,sortId=0;

    public TableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // mContext is set after init, which uses the context parameter directly. Later Glide loads
        // and moveView read mContext, and moveView casts it to Activity.
        mContext=context;
    }


    private void init(Context context, AttributeSet attrs){
        mViewCarpet = LayoutInflater.from(context).inflate(R.layout.gourmet_main_building_table,this);
        mImgTable = mViewCarpet.findViewById(R.id.building_table);
        // The table image starts hidden. Until updateImgItem is called with isTable false,
        // updateFood loads nothing and isServeFood returns false.
        mImgTable.setVisibility(View.INVISIBLE);
        mImgFood = mViewCarpet.findViewById(R.id.building_food);
        ImgDown = mViewCarpet.findViewById(R.id.building_down);
        mViewCoin = mViewCarpet.findViewById(R.id.building_coin);
        mImgCoin1 = mViewCarpet.findViewById(R.id.building_coin1);
        mImgCoin2 = mViewCarpet.findViewById(R.id.building_coin2);
        mViewCoin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CUtils.click(v,false)) return;
                // The flag stays true until a coin's translate animation ends, so taps during the
                // 500 ms flight are ignored.
                if(!mIsMoveCoin){
                    mIsMoveCoin=true;
                    moveCoin();
                }
            }
        });
        mStCoin = mViewCarpet.findViewById(R.id.building_coin_text);
    }

    /**
     * With isTable true, the image becomes the background of the inflated layout and mImgTable
     * stays hidden. With false, it goes into mImgTable, which is made visible. mIsShow is set
     * either way.
     */
    public void updateImgItem(String img,boolean isTable){
        mIsShow=true;
        if(isTable){
            try {
                mViewCarpet.setBackgroundResource(R.drawable.activity_shape_000000);
                Glide.with(mContext)
                        .load(img)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                mViewCarpet.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }
        }else{
            try {
                mImgTable.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(img)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(mImgTable);
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }
        }
    }

    public void updateFood(String f){
        if(mImgTable.getVisibility()==VISIBLE)
            Glide.with(mContext).asBitmap().load(f).into(mImgFood);
    }


    public boolean isServeFood(){
        // True only when the tile was shown, no meal is running and the table image is visible.
        return (mIsShow&&!mIsEating&&mImgTable.getVisibility()==VISIBLE)?true:false;
    }

    public int getCookingCount(){
        return mCookingCount;
    }

    public void setSortId(int sort){ this.sortId=sort;}

    public int getSortId(){return this.sortId;}


    public void eating(String img,final int money){
        mCookingCount++;
        mIsEating=true;

        Glide.with(mContext).asBitmap().load(img).into(mImgFood);
        // The set runs its animators in sequence: 300 ms, then 700 ms delay plus 300 ms, twice
        // more, ending after 300 + 3 × 1000 = 3300 ms with ImgDown turned twice through 360
        // degrees.
        AnimatorSet aniSet = new AnimatorSet();
        ObjectAnimator Ani1 = ObjectAnimator.ofFloat(ImgDown,"rotation",0f,180f);
        Ani1.setDuration(300);
        ObjectAnimator Ani2 = ObjectAnimator.ofFloat(ImgDown,"rotation",180f,360f);
        Ani2.setDuration(300);
        Ani2.setStartDelay(700);
        ObjectAnimator Ani3 = ObjectAnimator.ofFloat(ImgDown,"rotation",0f,180f);
        Ani3.setDuration(300);
        Ani3.setStartDelay(700);
        ObjectAnimator Ani4 = ObjectAnimator.ofFloat(ImgDown,"rotation",180f,360f);
        Ani4.setDuration(300);
        Ani4.setStartDelay(700);

        aniSet.play(Ani1).before(Ani2);
        aniSet.play(Ani2).before(Ani3);
        aniSet.play(Ani3).before(Ani4);
        aniSet.start();
        // The listener is attached after start but still gets the end callback, since the set runs
        // about 3.3 s.
        aniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("eating","onAnimationEnd");
                // If eating is called again before an earlier set ends, the first end to arrive
                // does the cleanup. Later ends find the flag cleared and do nothing.
                if(mIsEating){
                    mIsEating=false;
                    ImgDown.setVisibility(INVISIBLE);
                    mImgFood.setImageDrawable(null);
                    mViewCoin.setVisibility(VISIBLE);
                    mStCoin.setText(CUtils.getCoinUnit(money,4));
                }


            }
        });

        ImgDown.setVisibility(VISIBLE);
        // A reward still showing from an earlier meal is collected now, before this meal's coins
        // appear.
        if(mViewCoin.getVisibility()==VISIBLE) moveCoin();
    }

    private void moveCoin(){
        CUtils.playSound("/sound_food/money");
        moveView(mImgCoin1);
        moveView(mImgCoin2);
    }

    /**
     * Flies one coin image from its place to the horizontal centre of the window, 20 px below the
     * window top.
     */
    private void moveView(View v){
        // 父布局的宽度和高度
        float pWidth = ((ViewGroup)v.getParent()).getWidth();
        float pHeight = ((ViewGroup)v.getParent()).getHeight();
        // 子View在窗口中的位置
        int[] location = new int[2];
        v.getLocationInWindow(location);


        // Worked example: window width 1080, view left 100, width 40 gives 540 − 120 = 420 px to
        // the right.
        float moveToRight = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth()/2-(location[0] + (v.getWidth()/2f));
        // RELATIVE_TO_PARENT multiplies the value by the parent's width, so dividing here turns
        // pixels back into that fraction. With a parent width of 300, the fraction 1.4 moves the
        // coin 420 px.
        float mTranslationY=moveToRight / pWidth;
        // Example: view top 800, height 40 gives 20 − 820 = −800 px, an upward move.
        float moveToLeft=20f-(location[1] + (v.getHeight()/2f));
        float mTranslationYY=moveToLeft/pHeight;
        TranslateAnimation moveToTopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                mTranslationY , Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                mTranslationYY
        );
        moveToTopAnimation.setDuration(500);
        moveToTopAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mStCoin.setText("");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both coin animations run this, so the flag and the coin view are reset twice.
                // The coins snap back, but their container is hidden by then.
                mIsMoveCoin=false;
                mViewCoin.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(moveToTopAnimation);
    }


}
