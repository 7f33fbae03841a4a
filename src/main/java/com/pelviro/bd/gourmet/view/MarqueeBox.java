/*
 * Rotates a list of HTML-formatted messages through a supplied TextView, one message every six
 * ticks of a one-second java.util.Timer. Each tick runs on the timer thread, so text changes,
 * animations and visibility changes are posted to the UI thread. A message slides in from below on
 * its first tick and slides up out on its sixth. The box is shown on start and hidden on stop or
 * when the list runs out. setTextView and setMsgList must be called before startMarquee, and the
 * context must be an Activity.
 */
package com.pelviro.bd.gourmet.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MarqueeBox extends LinearLayout {
	
	private Context mContext;
	private List<String> mMsgList;//存放了跑马灯显示的信息
	private TextView mTextView;
	private Timer mTimer;
	
	
	public MarqueeBox(Context context) {
		this(context, null);
	}
	
	public MarqueeBox(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
	}

	/**
	 * This constructor keeps the context, so the visibility changes and animations run.
	 */
	public MarqueeBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public void setTextView(TextView tv){
		mTextView = tv;
	}
	
	public void setMsgList(List<String> msgList){
		mMsgList = msgList;
	}
	
	private int count = 0;
	/**
	 * 每六秒变换一条，在中间停顿一段时间,通过Timer定时执行
	 */
	public void startMarquee(){
		
		stopMarquee();
		// count / 6 is the message index. With 3 messages and count 18, the index is 3, which is
		// at least 3, so the run restarts at the first message.
		if(count / 6 >= mMsgList.size()){
			count = 0;
		}
		if(mContext != null && !((Activity)mContext).isFinishing()){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MarqueeBox.this.setVisibility(View.VISIBLE);
				}
			});
		}
		
		// Trace with 2 messages: at count 0 message 0 is set and slides in; counts 1 to 4 do
		// nothing; at count 5 it slides up; at count 6 message 1 appears; at count 12 the index is
		// 2, so the timer stops.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				
				int listCount = count / 6;					
				if(mMsgList.size()> listCount){
					
					if(count % 6 == 5 && count != 0){
						//上移
						doMoveAnimate();
					}
					if(count % 6 == 0){
						final String msg = mMsgList.get(listCount);
						
						mTextView.post(new Runnable() {
							
							@Override
							public void run() {
								mTextView.setText(Html.fromHtml(msg));
							}
						});
						//从下方移入
						doBackAnimate();
					}
				}else{
					// This cancels the timer that is running this task, so no later tick follows;
					// count is still incremented below.
					stopMarquee();
				}
				// count is reset only after all messages were shown, so a restart otherwise resumes where the last run stopped.
				count++;
			}
		};
		
		mTimer = new Timer();
		// The first tick runs at once, then one runs every 1000 ms.
		mTimer.schedule(task, 0, 1000);
		
	}
	
	/**
	 * 跑马灯停止移动
	 */
	public void stopMarquee(){
		// startMarquee calls this first, so at most one timer advances count. The GONE post is
		// queued before startMarquee's VISIBLE post, so the box ends up visible.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mContext != null && !((Activity)mContext).isFinishing()){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MarqueeBox.this.setVisibility(View.GONE);
				}
			});
		}
		
	}
	
	private void doMoveAnimate(){
		if(mContext != null && !((Activity)mContext).isFinishing()){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Moves the text up by its own height. fillAfter keeps it there until the next
					// slide-in replaces the animation.
					TranslateAnimation mHiddenAction = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -1.0f);  
					mHiddenAction.setDuration(500);  
					mHiddenAction.setFillEnabled(true);  
					mHiddenAction.setFillAfter(true);  
					
					mTextView.startAnimation(mHiddenAction);  
				}
			});
		}
		
	}
	
	private void doBackAnimate(){
		if(mContext != null && !((Activity)mContext).isFinishing()){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Starts one text height below its place and ends in place.
					TranslateAnimation mHiddenAction = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);  
					mHiddenAction.setDuration(500);  
					mHiddenAction.setFillEnabled(true);  
					mHiddenAction.setFillAfter(true);  
					
					mTextView.startAnimation(mHiddenAction); 
				}
			});
		}
		
	}
	
}
