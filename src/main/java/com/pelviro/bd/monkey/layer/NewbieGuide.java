/*
 * Overlays a guide layer, a CustomView built from a layout resource id, across an activity's
 * content area and removes it again. The constructor picks the host FrameLayout once. If the
 * target is not a FrameLayout, the constructor wraps it in a new one. show and remove post their
 * view changes to that host, so they run in call order on its thread. isShowing is flipped at call
 * time, before the posted work runs, so repeated calls do nothing. A registered OnLayoutListener
 * gets onEnter with the added layer and onLeave after the guide content is tapped.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.R;

public class NewbieGuide {
    Activity activity;
    View anchor;
    private int indexOfChild = -1;
    private FrameLayout mParentView;
    private int resId;
    private CustomView currentLayout;
    private boolean isShowing;
    private OnLayoutListener onLayoutListener;

    public NewbieGuide(Activity activity, int resId) {
        this.activity = activity;
        this.resId = resId;
        // anchor has not been assigned when the constructor runs, so the lookup falls back to the
        // activity's content view.
        View view = anchor;
        if (view == null) {
            view = activity.findViewById(android.R.id.content);
        }
        if (view instanceof FrameLayout) {
            mParentView = (FrameLayout) view;
        } else {
            // Wrap the anchor in a FrameLayout so the guide can be overlaid on top of it
            FrameLayout frameLayout = new FrameLayout(activity);
            // The wrapper takes the target's slot with the same index and layout params, so
            // siblings keep their order and the wrapper keeps the target's size; the index is kept
            // for remove.
            ViewGroup parent = (ViewGroup) view.getParent();
            indexOfChild = parent.indexOfChild(view);
            parent.removeView(view);
            if (indexOfChild >= 0) {
                parent.addView(frameLayout, indexOfChild, view.getLayoutParams());
            } else {
                parent.addView(frameLayout, view.getLayoutParams());
            }
            // The target fills the wrapper, and the guide is later added above it as a later
            // child.
            frameLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mParentView = frameLayout;
        }
    }

    public void show() {
        // isShowing is set before the post, so a second show before the runnable runs adds no
        // second layer.
        if (isShowing) return;
        isShowing = true;
        // Posting defers the add to the host's queue, which also orders it after any removal
        // posted earlier.
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                CustomView cLayerView = new CustomView(activity, resId);
                mParentView.addView(cLayerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                currentLayout = cLayerView;
                isShowing = true;
                View guide_hand = cLayerView.findViewById(R.id.guide_hand);
                if (guide_hand != null) {
                    // Moves the hand 5% of its own width left and 5% of its height down over 600
                    // ms, reversing endlessly so it sways back and forth.
                    Animation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.05f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.05f);
                    mHiddenAction.setDuration(600);
                    mHiddenAction.setRepeatCount(Animation.INFINITE);
                    mHiddenAction.setRepeatMode(Animation.REVERSE);
                    guide_hand.startAnimation(mHiddenAction);
                }
                View guide_content = currentLayout.findViewById(R.id.guide_content);
                if (guide_content != null) {
                    // Tapping the guide content closes it: the layer is removed first, then the
                    // listener's onLeave runs.
                    guide_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remove();
                            if (onLayoutListener != null) {
                                onLayoutListener.onLeave();
                            }
                        }
                    });
                }
                // onEnter receives the layer only after it is attached and wired, so the listener
                // can look up views inside it.
                if (onLayoutListener != null) {
                    onLayoutListener.onEnter(cLayerView);
                }
            }
        });
    }

    public void remove() {
        if (!isShowing) return;
        isShowing = false;
        // isShowing clears even when the activity is finishing; in that case nothing is posted and
        // the layer stays attached.
        if (activity != null && !activity.isFinishing()) {
            mParentView.post(new Runnable() {
                @Override
                public void run() {
                    // Both runnables go through the same host queue, so a remove called right
                    // after show still finds the layer that show's runnable added.
                    if (currentLayout != null && currentLayout.getParent() != null) {
                        ViewGroup parent = (ViewGroup) currentLayout.getParent();
                        parent.removeView(currentLayout);
                        // If the layer sat in a parent that is not a FrameLayout, that parent's
                        // first remaining child is moved into the grandparent with the parent's
                        // layout params, at the recorded index when it is positive.
                        if (!(parent instanceof FrameLayout)) {
                            ViewGroup grandView = (ViewGroup) parent.getParent();
                            View view = parent.getChildAt(0);
                            parent.removeAllViews();
                            if (view != null) {
                                if (indexOfChild > 0) {
                                    grandView.addView(view, indexOfChild, parent.getLayoutParams());
                                } else {
                                    grandView.addView(view, parent.getLayoutParams());
                                }
                            }
                        }
                        currentLayout = null;
                    }
                }
            });
        }
    }

    /**
     * The listener is read when the posted runnable and the click handler run, so it must be set
     * before then for onEnter to fire.
     */
    public void setOnLayoutListener(NewbieGuide.OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public interface OnLayoutListener {
        void onEnter(View view);

        void onLeave();
    }
}
