/*
 * An overlay panel that inflates a layout into itself, adds itself over the host activity's
 * content, and removes itself with an exit matching how it was shown. show slides in from the
 * right, showWithScale grows from the centre, and showNormal appears without animation. The first
 * two record mAnimateType, which leave reads to choose the exit. Subclasses hook in through
 * initView after inflation, onEnter after an entry animation ends, and onLeave on departure.
 * isOver makes onLeave run at most once, whether the panel closes through leave or is detached
 * another way. Every show method casts the context to Activity, so it must be one.
 */
package com.pelviro.bd.island.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.coll.app.R;

public class CustomView extends RelativeLayout {

    // 是否已离开，防止重复回调onLeave
    private boolean isOver = false;
    /**
     * This is 0 until an animated show runs, then 1 after show and 2 after showWithScale;
     * showNormal leaves it unchanged.
     */
    private int mAnimateType = 0;
    private Context mContext;
    /**
     * inflate attaches to this view and returns that root, so mView is this CustomView itself, and
     * the show methods add and remove this panel.
     */
    private View mView;

    public CustomView(Context context, int viewId) {
        this(context, null, viewId);
    }

    public CustomView(Context context, AttributeSet attrs, int viewId) {
        super(context, attrs);
        // init runs before mContext is assigned, so initView overrides cannot rely on mContext,
        // though getContext is already available.
        init(context, viewId);
        mContext = context;
    }

    private void init(Context context, int viewId) {
        mView = LayoutInflater.from(context).inflate(viewId, this);
        mView.setOnClickListener(new View.OnClickListener() {
            // 防止click事件穿透
            @Override
            public void onClick(View v) {
            }
        });
        // If the layout has views with id close or btn_close, each runs leave once
        // CUtils.click(null) returns true. Layouts without them close only through dismiss.
        View closeView = mView.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(null)) {
                        return;
                    }
                    leave();
                }
            });
        }
        View closeView2 = mView.findViewById(R.id.btn_close);
        if (closeView2 != null) {
            closeView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(null)) {
                        return;
                    }
                    leave();
                }
            });
        }
        initView(mView);
    }

    /**
     * Called once, at the end of init, with the inflated root.
     */
    protected void initView(View v) {
    }

    public boolean isLayerOver() {
        return isOver;
    }

    protected void onEnter() {
    }

    protected void onLeave() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach adds to the back counter and the matching detach removes one.
        com.pelviro.coll.app.util.CUtils.addBackCount();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.pelviro.coll.app.util.CUtils.delBackCount();
        // Removal by any route reports onLeave here, unless leave has already done so.
        if (!isOver) {
            isOver = true;
            onLeave();
        }
    }

    public void show() {
        // 防止两次被add到view中 且要在当前activity不被销毁的情况下使用
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        // The duplicate check applies only when a non-empty tag is set, and that tag must be a
        // String or null for this cast. A panel without a tag is added again on every call.
        String tagString = (String) getTag();
        if (tagString != null && tagString.length() > 0 && ((Activity) mContext).getWindow().getDecorView()
                .findViewWithTag(tagString) != null) {
            return;
        }
        // 显示界面
        ((Activity) mContext).addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Animation
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        // The panel slides in over 200 ms from one full parent width to the right until it reaches
        // its place. A repeat count of 0 means it plays once.
        translateAnimation.setDuration(200);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onEnter fires only when the entry animation finishes, not when the view is
                // added.
                onEnter();
            }
        });
        mView.startAnimation(translateAnimation);
        mAnimateType = 1;
    }

    /**
     * Runs the same checks as show but adds the panel without animation and without setting
     * mAnimateType. onEnter is therefore never called, and leave removes the panel at once unless
     * an earlier show set a type.
     */
    public void showNormal() {
        // 防止两次被add到view中 且要在当前activity不被销毁的情况下使用
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        String tagString = (String) getTag();
        if (tagString != null && tagString.length() > 0 && ((Activity) mContext).getWindow().getDecorView()
                .findViewWithTag(tagString) != null) {
            return;
        }
        // 显示界面
        ((Activity) mContext).addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public void showWithScale() {
        // 防止两次被add到view中 且要在当前activity不被销毁的情况下使用
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        String tagString = (String) getTag();
        if (tagString != null && tagString.length() > 0 && ((Activity) mContext).getWindow().getDecorView()
                .findViewWithTag(tagString) != null) {
            return;
        }
        // 显示界面
        ((Activity) mContext).addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The panel grows from half size to 105% around its centre over 200 ms. Fill-after is not
        // set, so it returns to normal size when the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.05f, 0.5f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onEnter();
            }
        });
        mView.startAnimation(scaleAnimation);
        mAnimateType = 2;
    }

    /**
     * Chooses the exit from mAnimateType: 1 slides back out to the right over 200 ms, and 2
     * shrinks to a tenth while fading out over 100 ms. Any other value removes the panel
     * immediately.
     */
    private void leave() {
        AnimationSet animationSet = null;

        if (mAnimateType == 1) {
            animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
            translateAnimation.setDuration(200);
            translateAnimation.setRepeatCount(0);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            animationSet.addAnimation(translateAnimation);
        } else if (mAnimateType == 2) {
            animationSet = new AnimationSet(true);
            animationSet.setRepeatMode(Animation.RESTART);
            animationSet.setRepeatCount(0);
            Animation scaleAnim = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            scaleAnim.setDuration(100);
            scaleAnim.setRepeatCount(0);
            scaleAnim.setRepeatMode(Animation.REVERSE);
            Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setDuration(100);
            animationSet.addAnimation(scaleAnim);
            animationSet.addAnimation(alphaAnim);
        }

        // Cleanup waits for the end of the animation so the exit plays fully, and isOver makes it
        // run once even if leave is called again while the exit is playing.
        if (animationSet != null) {
            animationSet.setRepeatMode(Animation.REVERSE);
            animationSet.setRepeatCount(0);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isOver) {
                        isOver = true;
                        onLeave();
                        if (mLeaveListen != null) {
                            mLeaveListen.onLeave();
                        }
                        // The view is hidden first, and its removal from the parent is posted to
                        // run after this callback returns. When removal detaches the panel,
                        // onDetachedFromWindow finds isOver set and does not repeat onLeave.
                        if (mView != null && mView.getAnimation() != null) {
                            mView.clearAnimation();
                            mView.setVisibility(View.INVISIBLE);
                            mView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((ViewGroup) mView.getParent()).removeView(mView);
                                }
                            }, 0);
                        }
                    }
                }
            });
            mView.startAnimation(animationSet);
        } else {
            if (!isOver) {
                isOver = true;
                onLeave();
                if (mLeaveListen != null) {
                    mLeaveListen.onLeave();
                }
                // Without an animation the panel is removed straight away if it has a parent. The
                // detach that follows sees isOver set and skips a second onLeave.
                if (mView.getParent() != null) {
                    ((ViewGroup) mView.getParent()).removeView(mView);
                }
            }
        }
    }

    /**
     * The public route to leave, reaching it without the CUtils.click check that the close views
     * apply.
     */
    public void dismiss() {
        leave();
    }

    private LeaveListen mLeaveListen;

    /**
     * Only one listener is kept. It is called after onLeave, and only when the panel closes
     * through leave or dismiss, not when it is just detached.
     */
    public void setLeaveListen(LeaveListen mLeaveListen) {
        this.mLeaveListen = mLeaveListen;
    }

    public interface LeaveListen {
        void onLeave();
    }

}
