/*
 * A full-screen layer shown over an Activity. It inflates a given layout into itself and swallows
 * clicks so they do not reach the views below. show() or showWithScale() adds the layer to the
 * Activity content with a slide-in or scale-in animation and calls onEnter when that animation
 * ends. leave(), reached through the optional close button or dismiss(), plays the matching exit
 * animation, then calls onLeave and the LeaveListen, and removes the layer. The isOver flag makes
 * onLeave run once, whether leaving or detaching from the window comes first. Subclasses customise
 * the layer through initView, onEnter and onLeave.
 */
package com.pelviro.bd.monkey.view;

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

import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.coll.app.R;

public class CustomView extends RelativeLayout {
    private View mView;

    private Context mContext;

    /**
     * 1 means the layer was shown by sliding and 2 by scaling; leave() picks the matching exit
     * from this value. It starts at 1, so a dismiss before any show takes the slide path.
     */
    private int mAnimateType = 1;

    private boolean isOver = false;

    private LeaveListen mLeaveListen;

    public interface LeaveListen {
        public void onLeave();
    }

    public void setLeaveListen(LeaveListen mLeaveListen) {
        this.mLeaveListen = mLeaveListen;
    }

    public CustomView(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    /**
     * mContext is assigned after init runs, so it is still null inside initView. Subclasses should
     * use the view's own context there.
     */
    public CustomView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        init(context, layoutId);
        mContext = context;
    }

    private void init(Context context, int layoutId) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // When a root is given and attached, inflate returns that root. mView is therefore this
        // layout itself, and it is what show() adds and leave() animates.
        mView = mInflater.inflate(layoutId, this);
        // swallow clicks so they do not reach the views underneath
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The close button is optional. A layout without btn_close can only be closed through
        // dismiss().
        View btnClose = mView.findViewById(R.id.btn_close);
        if (btnClose != null){
            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If CUtils.click(null) returns false, the tap is ignored and the layer stays.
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
     * Subclass hook, called once from the constructor after inflation, with the inflated layout.
     */
    protected void initView(View view) {

    }

    protected void onEnter() {

    }

    protected void onLeave() {

    }

    /**
     * This becomes true once leaving has completed or the layer has been detached.
     */
    public boolean isLayerOver() {
        return isOver;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach adds one to this count and each detach takes one away, so the count stays
        // balanced per time on screen.
        com.pelviro.coll.app.util.CUtils.addBackCount();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        com.pelviro.coll.app.util.CUtils.delBackCount();

        // When the layer is removed without going through leave(), this is the point where onLeave
        // runs. Removal from inside leave() skips it here because isOver is already set.
        if (!isOver) {
            isOver = true;
            onLeave();
        }
    }

    public void show() {
        // mContext must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        if (((Activity)mContext).isFinishing()) {
            return;
        }

        // The tag must be a String. If a view with the same non-empty tag is already in the decor
        // view, nothing is added, which stops the same layer from being shown twice. A layer with
        // no tag has no such check.
        String showTag = (String) getTag();
        if (showTag != null && showTag.length() > 0) {
            if (((Activity)mContext).getWindow().getDecorView().findViewWithTag(showTag) != null) {
                return;
            }
        }

        ((Activity)mContext).addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The layer slides in from one full parent width to the right to its resting place over
        // 200 ms.
        TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mShowAction.setDuration(200);
        mShowAction.setRepeatCount(0);
        mShowAction.setRepeatMode(Animation.REVERSE);

        mShowAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                onEnter();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        mView.startAnimation(mShowAction);

        mAnimateType = 1;
    }

    public void showWithScale() {
        if (((Activity)mContext).isFinishing()) {
            return;
        }

        String showTag = (String) getTag();
        if (showTag != null && showTag.length() > 0) {
            if (((Activity)mContext).getWindow().getDecorView().findViewWithTag(showTag) != null) {
                return;
            }
        }

        ((Activity)mContext).addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The layer grows about its centre from 50% to 105% of its size over 200 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.05f, 0.5f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                onEnter();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        mView.startAnimation(scaleAnimation);

        mAnimateType = 2;
    }

    private void leave() {
        Animation mHideAction = null;
        // Type 1 slides out to the right over 200 ms. Type 2 shrinks to 10% while fading out over
        // 100 ms. Any other value plays no animation and removes the layer at once.
        if (mAnimateType == 1) {
            AnimationSet set = new AnimationSet(true);
            mHideAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            mHideAction.setDuration(200);
            mHideAction.setRepeatCount(0);
            mHideAction.setRepeatMode(Animation.REVERSE);
            set.addAnimation(mHideAction);
            mHideAction = set;

        } else if (mAnimateType == 2) {
            AnimationSet set = new AnimationSet(true);
            set.setRepeatMode(Animation.RESTART);
            set.setRepeatCount(0);

            ScaleAnimation scaleHideAction = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleHideAction.setDuration(100);
            scaleHideAction.setRepeatCount(0);
            scaleHideAction.setRepeatMode(Animation.REVERSE);


            AlphaAnimation alphaHideAction = new AlphaAnimation(1.0f, 0.0f);
            alphaHideAction.setDuration(100);
            set.addAnimation(scaleHideAction);
            set.addAnimation(alphaHideAction);

            mHideAction = set;
        }

        if (mHideAction != null) {
            mHideAction.setRepeatMode(Animation.REVERSE);
            mHideAction.setRepeatCount(0);
            mHideAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag stops the leave steps from running twice if leave() is started
                    // again before the first exit finishes.
                    if (!isOver) {
                        isOver = true;
                        onLeave();

                        if (mLeaveListen !=null) {
                            mLeaveListen.onLeave();
                        }

                        // The view is hidden right away, and its removal is posted so that it runs
                        // after this animation callback returns. The removal then detaches the
                        // view, which reduces the back count; onLeave is not called again because
                        // isOver is already set.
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

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            mView.startAnimation(mHideAction);
        } else {
            // With no exit animation the same steps run at once, and removing the view again ends
            // in onDetachedFromWindow.
            if (!isOver) {
                isOver = true;
                onLeave();

                if (mLeaveListen !=null) {
                    mLeaveListen.onLeave();
                }

                ((ViewGroup) mView.getParent()).removeView(mView);

            }
        }
    }

    /**
     * This is the public way to close the layer; it runs the same exit as the close button.
     */
    public void dismiss() {
        leave();
    }
}
