/*
 * Full-screen tutorial overlay placed on top of an Activity's content. The constructor finds the
 * content view and, if it is not already a FrameLayout, wraps it in one so that overlays can be
 * stacked above it. show() inflates the guide layout into a CustomView, starts an endless bobbing
 * animation on the hand and makes the guide_content view close the guide. OnLayoutListener
 * receives onEnter after inflation and onLeave after that tap. isShowing stops show and remove
 * from running twice in a row.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.R;

public class NewbieGuide {

    Activity activity;// 上下文
    /**
     * Never assigned here, so the constructor always falls back to the content view.
     */
    View anchor;
    private int resId;// 引导布局
    private CustomView currentLayout;
    private boolean isShowing;
    private FrameLayout mParentView;
    /**
     * Position of the wrapped content view inside its parent; it stays -1 when no wrapping was
     * needed.
     */
    private int indexOfChild = -1;
    private OnLayoutListener onLayoutListener;// 事件回调

    public NewbieGuide(Activity activity, int layout) {
        this.activity = activity;
        this.resId = layout;
        View parent = anchor;
        if (parent == null) {
            parent = activity.findViewById(android.R.id.content);
        }
        if (parent instanceof FrameLayout) {
            mParentView = (FrameLayout) parent;
        } else {
            // Wrapping removes the content view, inserts a new FrameLayout at the same index with
            // the same layout params, then puts the content view inside it at full size.
            FrameLayout frameLayout = new FrameLayout(activity);
            ViewGroup decorChild = (ViewGroup) parent.getParent();
            indexOfChild = decorChild.indexOfChild(parent);
            decorChild.removeView(parent);
            if (indexOfChild >= 0)
                decorChild.addView(frameLayout, indexOfChild, parent.getLayoutParams());
            else
                decorChild.addView(frameLayout, parent.getLayoutParams());
            frameLayout.addView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mParentView = frameLayout;
        }
    }

    /**
     * 显示
     */
    public void show() {
        if (isShowing) {
            return;
        }
        isShowing = true;
        // Posting delays building the overlay until the parent's queued work has run. isShowing is
        // already true, so a second show() in the meantime is ignored.
        mParentView.post(new Runnable() {

            @Override
            public void run() {
                CustomView currentLayout = new CustomView(activity, resId);
                mParentView.addView(currentLayout, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                NewbieGuide.this.currentLayout = currentLayout;
                isShowing = true;

                final View hand = currentLayout.findViewById(R.id.guide_hand);
                if (hand != null) {
                    // Moves the hand from its position to 5% of the parent's size left and down.
                    // Each pass takes 600 ms, and the motion reverses forever.
                    TranslateAnimation ta = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, -0.05f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0.05f);
                    ta.setDuration(600);
                    ta.setRepeatCount(Animation.INFINITE);
                    ta.setRepeatMode(Animation.REVERSE);
                    hand.startAnimation(ta);
                }

                View view = NewbieGuide.this.currentLayout.findViewById(R.id.guide_content);
                if (view != null) {
                    // A tap removes the overlay first and then notifies onLeave.
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            remove();
                            if (onLayoutListener != null) {
                                onLayoutListener.onLeave();
                            }
                        }

                    });
                }

                if (onLayoutListener != null) {
                    // onEnter receives the inflated overlay, so the listener can fill views such
                    // as guide_content.
                    onLayoutListener.onEnter(currentLayout);
                }
            }

        });
    }

    /**
     * 移除
     */
    public void remove() {
        if (!isShowing)
            return;
        // isShowing is cleared even when the Activity is finishing and the view removal is
        // skipped.
        isShowing = false;
        if (activity == null || activity.isFinishing())
            return;
        mParentView.post(new Runnable() {

            @Override
            public void run() {
                // The parent check makes a repeated posted removal do nothing.
                if (currentLayout != null && currentLayout.getParent() != null) {
                    ViewGroup parent = (ViewGroup) currentLayout.getParent();
                    parent.removeView(currentLayout);
                    if (!(parent instanceof FrameLayout)) {
                        ViewGroup decorChild = (ViewGroup) parent.getParent();
                        View child = parent.getChildAt(0);
                        parent.removeAllViews();
                        if (child != null) {
                            if (indexOfChild > 0) {
                                decorChild.addView(child, indexOfChild, parent.getLayoutParams());
                            } else
                                decorChild.addView(child, parent.getLayoutParams());
                        }
                    }
                    currentLayout = null;
                }
            }

        });
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public interface OnLayoutListener {
        void onEnter(View view);
        void onLeave();
    }

}
