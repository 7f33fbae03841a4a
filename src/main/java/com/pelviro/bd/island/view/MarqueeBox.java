/*
 * Shows a list of HTML strings one at a time in a supplied TextView, each for six seconds, sliding
 * it in from below and out upward. Callers set the TextView and list, then call startMarquee. A
 * Timer thread advances a shared counter and hands every view change to the UI thread. When the
 * list runs out, or stopMarquee is called, the timer is cancelled and the box hidden.
 */
package com.pelviro.bd.island.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MarqueeBox extends LinearLayout {

	private Context mContext;
	private TextView mTextView;
	private List<String> mMsgList;
	private Timer mTimer;
	/**
	 * Advanced only by the timer thread; the message index is count / 6 and the step within that
	 * message's slot is count % 6.
	 */
	private int count = 0;

	public MarqueeBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
	}

	public MarqueeBox(Context context) {
		this(context, null);
	}

	public MarqueeBox(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.mContext = context;
	}

	public void setTextView(TextView textView) {
		this.mTextView = textView;
	}

	public void setMsgList(List<String> msgList) {
		this.mMsgList = msgList;
	}

	public void startMarquee() {
		// Cancels any earlier timer so two never advance count at once; its GONE post is queued
		// before the VISIBLE post below, so the box ends up visible.
		stopMarquee();
		count = 0;
		// mContext must be an Activity. The two- and three-argument constructors set it.
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
				}
			});
		}
		// Ticks once per second; each message is shown for six ticks
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// With two messages: ticks 0 and 6 show messages 0 and 1, ticks 5 and 11 slide
				// them out, and at tick 12 num is 2, so the size check calls stopMarquee.
				int num = count / 6;
				// mMsgList and mTextView are not null-checked, so both must be set before
				// startMarquee.
				if (mMsgList.size() > num) {
					if (count % 6 == 5 && count != 0) {
						doMoveAnimate();
					}
					if (count % 6 == 0) {
						final String str = mMsgList.get(num);
						mTextView.post(new Runnable() {
							public void run() {
								mTextView.setText(Html.fromHtml(str));
							}
						});
						// Slides the text in from one parent height below, which also replaces the
						// upward offset left by the previous fill-after move.
						doBackAnimate();
					}

				} else {
					stopMarquee();
				}
				count++;
			}
		};
		mTimer = new Timer();
		mTimer.schedule(task, 0, 1000);
	}

	public void stopMarquee() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 动画，向上移动
	 */
	private void doMoveAnimate() {
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Lifts the text one parent height over 500 ms; fill-after keeps it there
					// until the next message slides in.
					TranslateAnimation animation = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_PARENT, 0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 0f,
							TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
					animation.setDuration(500);
					animation.setFillEnabled(true);
					animation.setFillAfter(true);
					mTextView.startAnimation(animation);
				}
			});
		}
	}

	/**
	 * 动画，先来自底下，再向上移动
	 */
	private void doBackAnimate() {
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TranslateAnimation animation = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_PARENT, 0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 0f);
					animation.setDuration(500);
					animation.setFillEnabled(true);
					animation.setFillAfter(true);
					mTextView.startAnimation(animation);
				}
			});
		}
	}
}
