/*
 * A full-screen overlay layer that inflates a given layout into itself and adds itself to the
 * hosting Activity's content. It can appear directly, slide in from the right, or scale up from
 * the centre. Each show method records its entry style in mAnimateType, so leave() can play the
 * matching exit animation and then remove the view. isOver makes teardown run once, whether the
 * layer leaves through close or dismiss or is simply detached from the window. Subclasses hook in
 * through initView, onEnter and onLeave; outside code listens through LeaveListen.
 */
package com.pelviro.bd.gourmet.view;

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

import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.coll.app.R;

public class CustomView extends RelativeLayout {

	/**
	 * When inflate is given a non-null root to attach to, it returns that root, so this is this
	 * view itself with the layout's children added under it.
	 */
	private View mView;
	/**
	 * 0 means no entry animation was recorded, so leave() removes the view at once; 1 means it
	 * slid in from the right; 2 means it scaled up.
	 */
	private int mAnimateType = 0;
	private Context mContext;
	/**
	 * Becomes true when teardown has run and never goes back to false.
	 */
	private boolean isOver = false;
	private LeaveListen mLeaveListen;

	public CustomView(Context context, int layoutResID) {
		this(context, null, layoutResID);
	}

	public CustomView(Context context, AttributeSet attrs, int layoutResID) {
		super(context, attrs);
		init(context, layoutResID);
		// This is assigned after init, so mContext is still null while initView runs.
		mContext = context;
	}

	private void init(Context context, int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mView = inflater.inflate(layoutResID, this);
		// 拦截点击，防止点击穿透到下层
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		View closeBtn = mView.findViewById(R.id.close);
		if (closeBtn != null) {
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When CUtils.click returns false, the tap is ignored and the layer stays.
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
	 * Called once from the constructor, after inflation and close-button wiring, with the inflated
	 * root, which is this view.
	 */
	protected void initView(View view) {

	}

	public boolean isLayerOver() {
		return isOver;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with delBackCount on detach, so the shared count follows how many such layers are
		// attached.
		com.pelviro.coll.app.util.CUtils.addBackCount();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		com.pelviro.coll.app.util.CUtils.delBackCount();
		// If the layer is detached without finishing leave(), onLeave still runs once here, but
		// mLeaveListen is not notified on this path.
		if (!isOver) {
			isOver = true;
			onLeave();
		}
	}

	/**
	 * Runs when an animated entry ends; showNormal never calls it.
	 */
	protected void onEnter() {
		
	}

	/**
	 * 从右向左滑动
	 */
	public void show() {
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		// If a view with the same non-empty String tag is already in the window, nothing is added.
		// Because mView is this view, calling show twice on one tagged instance also returns
		// early. A non-String tag makes this cast throw.
		String tag = (String) getTag();
		if (tag != null && tag.length() > 0) {
			View v = ((Activity) mContext).getWindow().getDecorView()
					.findViewWithTag(tag);
			if (v != null) {
				return;
			}
		}
		((Activity) mContext).addContentView(mView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The X offset goes from 1.0 to 0.0 of the view's own width, so the view starts fully
		// off-screen to the right.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		animation.setRepeatCount(0);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new Animation.AnimationListener() {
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

		mView.startAnimation(animation);
		// leave() reads this to choose the slide-out exit.
		mAnimateType = 1;
	}

	/**
	 * 直接显示
	 */
	public void showNormal() {
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		String tag = (String) getTag();
		if (tag != null && tag.length() > 0) {
			View v = ((Activity) mContext).getWindow().getDecorView()
					.findViewWithTag(tag);
			if (v != null) {
				return;
			}
		}
		((Activity) mContext).addContentView(mView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 从中间放大
	 */
	public void showWithScale() {
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		String tag = (String) getTag();
		if (tag != null && tag.length() > 0) {
			View v = ((Activity) mContext).getWindow().getDecorView()
					.findViewWithTag(tag);
			if (v != null) {
				return;
			}
		}
		((Activity) mContext).addContentView(mView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Scales from 0.5 to 1.05 around the centre. Without fillAfter, the view draws at normal
		// size once the animation ends.
		ScaleAnimation animation = new ScaleAnimation(0.5f, 1.05f, 0.5f, 1.05f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		animation.setRepeatCount(0);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new Animation.AnimationListener() {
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

		mView.startAnimation(animation);
		mAnimateType = 2;
	}

	/**
	 * Picks the exit animation from mAnimateType. For showNormal, or a layer never shown, no
	 * animation is made and the view is removed at once.
	 */
	private void leave() {
		Animation animator = null;
		if (mAnimateType == 1) {// 从右向左滑动
			AnimationSet set = new AnimationSet(true);
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(200);
			animation.setRepeatCount(0);
			animation.setRepeatMode(Animation.REVERSE);
			set.addAnimation(animation);
			animator = set;
		} else if (mAnimateType == 2) {// 从中间放大
			AnimationSet set = new AnimationSet(true);
			set.setRepeatMode(AnimationSet.RESTART);
			set.setRepeatCount(0);
			// Shrinks to 0.1 around the centre while fading alpha from 1 to 0, both over 100 ms in
			// one set.
			ScaleAnimation animation = new ScaleAnimation(1.0f, 0.1f, 1.0f,
					0.1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(100);
			animation.setRepeatCount(0);
			animation.setRepeatMode(Animation.REVERSE);
			AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(100);
			set.addAnimation(animation);
			set.addAnimation(a);
			animator = set;
		}
		if (animator != null) {
			animator.setRepeatMode(Animation.REVERSE);
			animator.setRepeatCount(0);
			animator.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// If a detach already ran teardown during the animation, nothing more happens
					// here.
					if (!isOver) {
						isOver = true;
						onLeave();
						if (mLeaveListen != null) {
							mLeaveListen.onLeave();
						}
						if (mView != null && mView.getAnimation() != null) {
							mView.clearAnimation();
							// Hidden before removal, so the view does not flash at full size once
							// its animation is cleared.
							mView.setVisibility(View.INVISIBLE);
							// Removal is posted, so the parent is not changed from inside the
							// animation callback.
							mView.postDelayed(new Runnable() {
								@Override
								public void run() {
									((ViewGroup) mView.getParent())
											.removeView(mView);
								}
							}, 0);
						}
					}
				}
			});

			mView.startAnimation(animator);

		} else {
			if (!isOver) {
				isOver = true;
				onLeave();
				if (mLeaveListen != null) {
					mLeaveListen.onLeave();
				}
				// The parent is null when the view was never added, for example when show returned
				// early.
				if (mView.getParent() != null) {
					((ViewGroup) mView.getParent()).removeView(mView);
				}
			}
		}
	}

	protected void onLeave() {

	}

	/**
	 * 隐藏页面
	 */
	public void dismiss() {
		// Unlike the close button, this path skips the CUtils.click check.
		leave();
	}

	public void setLeaveListen(LeaveListen leaveListen) {
		mLeaveListen = leaveListen;
	}

	public interface LeaveListen {

		public void onLeave();
	}
}
