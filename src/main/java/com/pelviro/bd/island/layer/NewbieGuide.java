/*
 * Lays a full-screen guide layout over an Activity's content. The constructor makes sure the
 * content view sits in a FrameLayout, wrapping it in a new one at the same index and layout params
 * when it is not. show posts the creation of a CustomView from resId on top of that FrameLayout,
 * starts a looping hand animation and makes the guide_content view dismiss the guide. remove posts
 * the removal of that overlay and unwraps the content again when the host is not a FrameLayout.
 * isShowing makes repeated show or remove calls do nothing, and OnLayoutListener gets the overlay
 * view on enter and a callback on leave.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;

public class NewbieGuide {

    public interface OnLayoutListener {
        void onEnter(View view);

        void onLeave();
    }

    View anchor;
    Activity activity;
    private CustomView currentLayout;
    private OnLayoutListener onLayoutListener;
    private int resId;
    /**
     * The content's position in its parent, saved only when the constructor has to wrap it, so
     * that remove can put the content back in the same place.
     */
    private int indexOfChild = -1;
    private FrameLayout mParentView;
    private boolean isShowing;

    public NewbieGuide(Activity activity, int resId) {
        this.activity = activity;
        this.resId = resId;

        // The anchor field is still null during construction, so the host is always built from
        // android.R.id.content.
        View anchor = this.anchor;
        if (anchor == null) {
            anchor = activity.findViewById(android.R.id.content);
        }

        if (anchor instanceof FrameLayout) {
            mParentView = (FrameLayout) anchor;
        } else {
            mParentView = new FrameLayout(activity);

            // The wrapper takes the content's index and layout params, so it fills the same place
            // in the hierarchy; the content is then added inside it at full size.
            final ViewGroup mContent = (ViewGroup) anchor.getParent();
            indexOfChild = mContent.indexOfChild(anchor);
            mContent.removeView(anchor);
            if (indexOfChild >= 0) {
                mContent.addView(mParentView, indexOfChild, anchor.getLayoutParams());
            } else {
                mContent.addView(mParentView, anchor.getLayoutParams());
            }
            mParentView.addView(anchor, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public void show() {
        // isShowing is set before the post, so a second show called before the Runnable runs does
        // not add a second overlay.
        if (isShowing) return;

        isShowing = true;
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                final CustomView toupingLayout = new CustomView(activity, resId);
                mParentView.addView(toupingLayout, new FrameLayout.LayoutParams(-1, -1));
                currentLayout = toupingLayout;
                isShowing = true;

                // 添加动画
                View hand = toupingLayout.findViewById(R.id.guide_hand);
                if (hand != null) {
                    // Moves the hand from its place to 5% of the parent's width left and 5% of its
                    // height down, then back, every 600 ms without end; on a 1000 px parent that
                    // is 50 px on each axis.
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, -0.05f,
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, 0.05f);
                    translateAnimation.setDuration(600L);
                    translateAnimation.setRepeatCount(-1);
                    translateAnimation.setRepeatMode(Animation.REVERSE);
                    hand.startAnimation(translateAnimation);
                }
                View guideContent = currentLayout.findViewById(R.id.guide_content);

                if (guideContent != null) {
                    guideContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the guide content removes the overlay first and then reports
                            // onLeave to the listener.
                            remove();
                            if (onLayoutListener != null) {
                                onLayoutListener.onLeave();
                            }
                        }
                    });
                }

                if (onLayoutListener != null) {
                    onLayoutListener.onEnter(toupingLayout);
                }
            }
        });
    }


    public void remove() {
        // isShowing is cleared even when the Activity is finishing and no removal is posted.
        if (!isShowing) return;
        isShowing = false;

        if (this.activity != null && !this.activity.isFinishing()) {
            this.mParentView.post(new Runnable() {
                @Override
                public void run() {
                    if (currentLayout != null && currentLayout.getParent() != null) {
                        final ViewGroup parentView = (ViewGroup) currentLayout.getParent();
                        parentView.removeView(currentLayout);

                        // When the overlay's parent is not a FrameLayout, the content is moved
                        // back into its old parent, using the saved index when it is above 0 and
                        // otherwise appending it with the wrapper's layout params.
                        if (!(parentView instanceof FrameLayout)) {
                            ViewGroup mContent = (ViewGroup) parentView.getParent();
                            View orginChildView = parentView.getChildAt(0);
                            parentView.removeAllViews();
                            if (orginChildView != null) {
                                if (indexOfChild > 0) {
                                    mContent.addView(orginChildView, indexOfChild, parentView.getLayoutParams());
                                } else {
                                    mContent.addView(orginChildView, parentView.getLayoutParams());
                                }
                            }
                        }
                        currentLayout = null;
                    }
                }
            });

        }
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }
}
