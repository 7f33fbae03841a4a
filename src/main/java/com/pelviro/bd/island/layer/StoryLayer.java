/*
 * Plays a scripted sequence of plot entries inside a dialog. setData parses a JSON array into
 * CPlot objects and calls nextPlot, which advances a shared index. updateView then shows the panel
 * for the entry's type, loads its icon, and either plays its voice or starts a timer. Voice
 * completion, the timer and the skip button each call nextPlot again, so entries run one after
 * another. Past the last entry the dialog dismisses itself and reports the last plot id to the
 * server and as message 130. onDismiss stops audio and timer and nulls the list, which turns any
 * later nextPlot into a no-op.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CPlot;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.PrinterTextView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 剧情界面
 */
public class StoryLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	private Context mContext;
	
	private LeaveListen mDismissListener;
	
	private CPlot mPlot;
	/**
	 * Index of the entry being shown. It starts at -1 so the first nextPlot moves to 0, and it
	 * keeps growing past the end, which is how the end of the story is detected.
	 */
	private int mCurrentPlotIndex = -1;
	/**
	 * Replaced by setData and set to null in onDismiss; nextPlot checks for null, and both
	 * nextPlot and the clear in onDismiss lock on this dialog.
	 */
	List<CPlot> mPlotList = new ArrayList<>();
	
	/**
	 * Borrowed from the hosting BaseActivity through getPlayer and handed back with dropPlayer in
	 * stopMediaPlayer; null while no voice is active.
	 */
	private MediaPlayer mMediaPlayer;
	
	private Timer mTimer;
	
	private RelativeLayout mStory1_layout;
	
	/**
	 * 类型1界面
	 */
	private RelativeLayout mStory1;
	private ImageView mStoryImg1_l;
	private ImageView mStoryImg1_r;
	private PrinterTextView mStoryText1;
	private TextView mStoryTextTitle;
	/**
	 * 类型2界面
	 */
	private RelativeLayout mStory2;
	private ImageView mStoryImg2;
	private PrinterTextView mStoryText2;
	/**
	 * 类型3界面
	 */
	private RelativeLayout mStory3;
	private ImageView mStoryImg3;
	private PrinterTextView mStoryText3;

	/**
	 * 监听接口
	 */
	public interface LeaveListen {
		void onLeave();
	}
	
	private StoryLayer(Context context, int theme) {
		super(context, theme);
		// Registering itself as both listeners makes the cleanup in onDismiss run however the
		// dialog closes, including the dismiss that nextPlot issues after the last entry.
		this.setOnDismissListener(this);
		this.setOnShowListener(this);
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		stopMediaPlayer();
		stopTimer();
		resetText();
		if (mDismissListener != null) {
			mDismissListener.onLeave();
		}
		// Nulling the list under the same lock as nextPlot makes every later nextPlot call return
		// early.
		synchronized (this) {
			if (mPlotList != null) {
				mPlotList.clear();
				mPlotList = null;
			}
		}
	}
	
	protected void initView(View layout) {
		mStory1 = layout.findViewById(R.id.story_1);
		mStoryImg1_l = layout.findViewById(R.id.story_1_img_l);
		mStoryImg1_r = layout.findViewById(R.id.story_1_img_r);
		mStoryText1 = layout.findViewById(R.id.story_1_text);
		mStoryTextTitle = layout.findViewById(R.id.story_1_title);
		mStory2 = layout.findViewById(R.id.story_2);
		mStoryImg2 = layout.findViewById(R.id.story_2_img);
		mStoryText2 = layout.findViewById(R.id.story_2_text);
		mStory3 = layout.findViewById(R.id.story_3);
		mStoryImg3 = layout.findViewById(R.id.story_3_img);
		mStoryText3 = layout.findViewById(R.id.story_3_text);
		
		mStory1_layout = layout.findViewById(R.id.story_1_layout);
		// Raised above the panels here, and again in updateView after a portrait is brought
		// forward, so it stays on top.
		mStory1_layout.bringToFront();
		
		ImageView viewById = layout.findViewById(R.id.story_btn);
		viewById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPlot != null) {
					// Skipping works only for entries whose speed is 3; for any other value a tap
					// does nothing.
					if (mPlot.getSpeed() == 3) {
						stopMediaPlayer();
						stopTimer();
						resetText();
						/**
						 * 跳过操作
						 */
						nextPlot();
					}
				}
			}
		});
		
	}
	
	private void setContext(Context context) {
		mContext = context;
	}
	
	public void setLeaveListener(LeaveListen listener) {
		mDismissListener = listener;
	}
	
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			((BaseActivity) mContext).dropPlayer(mMediaPlayer);
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * 开始播放语音
	 * 
	 * @param path 语音地址
	 */
	private void startMediaPlayer(String path) {
		stopMediaPlayer();
		try {
			// mContext must be a BaseActivity here. Any failure in this block is logged, and the
			// plot then prints its text and moves on after 5000 ms.
			mMediaPlayer = ((BaseActivity) mContext).getPlayer();
            mMediaPlayer.setDataSource(mContext, Uri.parse(path));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation is asynchronous. The text starts printing only in onPrepared, and
            // playback starts only when CUtils.isPause() is false, though the text prints either
            // way.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (!CUtils.isPause()) {
						mMediaPlayer.start();
					}
					updateText();
				}
			});
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					nextPlot();
				}
			});
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false makes MediaPlayer call the completion listener after an
					// error, so a failing voice still moves the story on.
					return false;
				}
			});
        } catch(IllegalStateException e) {
        	e.printStackTrace();
        	startTextTimer();
        } catch (Exception e) {
			e.printStackTrace();
			startTextTimer();
		}
	}
	
	// Prints the plot's text and moves on after 5000 ms. stopTimer cancels any earlier timer, so
	// at most one advance is pending.
	private void startTextTimer() {
		updateText();
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				nextPlot();
			}
		}, 5000);
	}
	
	public void setData(String data) {
		// Calling nextPlot right away shows the first entry. A JSON null yields a null list, and
		// nextPlot then returns without showing anything.
		mPlotList = new Gson().fromJson(data, new TypeToken<List<CPlot>>(){}.getType());
		nextPlot();
	}
	
	/**
	 * 打印文本
	 */
	private void updateText() {
		if (mPlot == null) {
			return;
		}
		int type = mPlot.getType();
		// Each type prints into its own text view, and only type 1 also sets a title, from the
		// entry's name. A type outside 1 to 3 prints nothing.
		if (type == 1) {
			mStoryTextTitle.setText(String.format("%s", mPlot.getName()));
			mStoryText1.setPrintText(String.format("%s", mPlot.getContent()));
			mStoryText1.setPrintTime(120);
			mStoryText1.startPrint();
		} else if (type == 2) {
			mStoryText2.setPrintText(mPlot.getContent());
			mStoryText2.setPrintTime(120);
			mStoryText2.startPrint();
		} else if (type == 3) {
			mStoryText3.setPrintText(mPlot.getContent());
			mStoryText3.setPrintTime(120);
			mStoryText3.startPrint();
		}
	}
	
	/**
	 * 清理文本
	 */
	private void resetText() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// runOnUiThread requires mContext to be an Activity; stopPrint halts an ongoing
				// print before each view is cleared.
				mStoryTextTitle.setText("");
				mStoryText1.stopPrint();
				mStoryText1.setText("");
				mStoryText2.stopPrint();
				mStoryText2.setText("");
				mStoryText3.stopPrint();
				mStoryText3.setText("");
			}
		});
	}
	
	/**
	 * 更改 剧情内容
	 */
	private void updateView() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mPlot == null) {
					return;
				}
				int type = mPlot.getType();
				// Exactly one panel is visible for types 1 to 3; any other type hides all three.
				mStory1.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
				mStory2.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
				mStory3.setVisibility(type == 3 ? View.VISIBLE : View.INVISIBLE);
				if (type == 1) {
					ColorMatrix colorMatrix = new ColorMatrix();
		            colorMatrix.setSaturation(0);
		            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
		            // With roleType 1 the left portrait is drawn in full colour and receives the
		            // icon, while the right one is greyed by zero saturation at half alpha. Any
		            // other roleType mirrors this onto the right side.
		            if (mPlot.getRoleType() == 1) {
						mStoryImg1_l.setColorFilter(null);
						mStoryImg1_l.setAlpha(1f);
						mStoryImg1_r.setColorFilter(colorMatrixColorFilter);
						mStoryImg1_r.setAlpha(0.5f);
						
						mStoryImg1_l.bringToFront();
						// Bringing the portrait forward would cover the text layout, so the layout
						// is raised again right after.
						mStory1_layout.bringToFront();
						
						try {
							Glide.with(mContext).load(mPlot.getIcon()).override(Target.SIZE_ORIGINAL).into(mStoryImg1_l);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					} else {
						mStoryImg1_l.setColorFilter(colorMatrixColorFilter);
						mStoryImg1_l.setAlpha(0.5f);
						mStoryImg1_r.setColorFilter(null);
						mStoryImg1_r.setAlpha(1f);
						
						mStoryImg1_r.bringToFront();
						mStory1_layout.bringToFront();
						
						try {
							Glide.with(mContext).load(mPlot.getIcon()).override(Target.SIZE_ORIGINAL).into(mStoryImg1_r);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						// Type 2 loads into its own image; every other type loads into the type 3
						// image.
						Glide.with(mContext).load(mPlot.getIcon()).override(Target.SIZE_ORIGINAL).into(type == 2 ? mStoryImg2 : mStoryImg3);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				
				// Text is cleared here and printed later by updateText, from either onPrepared or
				// startTextTimer.
				mStoryTextTitle.setText("");
				mStoryText1.setText("");
				mStoryText2.setText("");
				mStoryText3.setText("");
				
				String voice = mPlot.getVoice();
				// A null or empty voice path takes the timed path instead of audio.
				if (voice != null && voice.length() > 0) {
					startMediaPlayer(mPlot.getVoice());
				} else {
					startTextTimer();
				}
			}
		});
	}
	
	/**
	 * 更新剧情块 跳转下个剧情
	 */
	private synchronized void nextPlot() {
		// The index moves before the null check, so calls after dismissal still advance it but do
		// nothing else. Example: with two entries, the first call shows index 0, the second shows
		// index 1, and the third finds 2 not below size 2 and ends the story.
		mCurrentPlotIndex ++;
		if (mPlotList == null) {
			return;
		}
		if (mPlotList.size() > mCurrentPlotIndex) {
			mPlot = mPlotList.get(mCurrentPlotIndex);
			updateView();
		} else {
			/**
			 * 这里可能退出 剧情界面
			 */
			try {
				// Exceptions from dismissing are only logged, so the finish report below still
				// runs.
				if (mContext != null && !((Activity) mContext).isFinishing() && isShowing()) {
					dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// mPlot still holds the last entry shown, so its plot id names the finished story.
			// With an empty list mPlot stays null and nothing is reported.
			if (mPlot != null) {
				/**
				 * 完成剧情 任务
				 */
				HttpRequest.getInstance().storyFinish(mPlot.getPlotId(), null);
				HandleManager.getInstance().postMessage(130, mPlot.getPlotId());
			}
		}
	}
	
	@Override
	public void show() {
		if (mContext == null || ((Activity) mContext).isFinishing()) {
			return;
		}
		super.show();
	}
	
	public static class Builder {
		private StoryLayer mDialog;
		private Context mContext;
		private View mLayout;
		private ImageView tvClose;
		
		public Builder(Context context) {
			mContext = context;
			mDialog = new StoryLayer(context, com.pelviro.coll.app.R.style.island_custom_dialog_2);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 实例化布局
			mLayout = inflater.inflate(R.layout.island_story_layout, null, false);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// initView runs only after inflation because it looks up every view in the layout. The
			// context set next is later cast to Activity and BaseActivity.
			mDialog.initView(mLayout);
			
			mDialog.setContext(mContext);
		}
		
		public StoryLayer create() {
			// Sets the same inflated layout as content again, allows cancel by back press and
			// blocks cancel by outside taps.
			mDialog.setContentView(mLayout);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			return mDialog;
		}
	}
}
