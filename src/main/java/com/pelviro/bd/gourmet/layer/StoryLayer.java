/*
 * Plays a story as a dialog: a JSON list of plot entries is shown one at a time, each with a
 * picture, typed-out text and an optional voice clip. setData parses the list and calls nextPlot,
 * which moves the index and has updateView show the panel for the entry's type. updateView then
 * either starts the voice, whose prepare callback prints the text and whose completion advances,
 * or starts a 5-second timer that advances. Past the last entry the story-finish request is sent
 * and the dialog dismisses itself. Dismissal stops audio and timer, clears text, notifies the
 * leave listener and drops the list. The context must be a BaseActivity, because it is cast to it
 * and to Activity.
 */
package com.pelviro.bd.gourmet.layer;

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
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CPlot;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.PrinterTextView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StoryLayer extends BaseDialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
	private Context mContext;
	private RelativeLayout mStory1;
	private ImageView mStoryImg1_l;
	private ImageView mStoryImg1_r;
	private PrinterTextView mStoryText1;
	private TextView mStoryTextTitle;
	private RelativeLayout mStory2;
	private ImageView mStoryImg2;
	private PrinterTextView mStoryText2;
	private RelativeLayout mStory3;
	private ImageView mStoryImg3;
	private PrinterTextView mStoryText3;
	private CPlot mPlot;
	/**
	 * Filled by setData and set to null on dismiss under the same lock as nextPlot. After that,
	 * nextPlot finds no list and does nothing.
	 */
	List<CPlot> mPlotList = new ArrayList<CPlot>();
	/**
	 * Starts at -1 so the first nextPlot shows entry 0. With three entries, calls show indices 0,
	 * 1 and 2, and the fourth call (index 3) ends the story.
	 */
	private int mCurrentPlotIndex = -1;
	private MediaPlayer mMediaPlayer;
	private RelativeLayout mStory1_layout;
	private Timer mTimer;
	private LeaveListen mDismissListener;
	/**
	 * Message 131 can be posted both when the story runs out and on dismiss; this flag makes sure
	 * it is posted at most once for this dialog.
	 */
	private boolean isPostLeave = false;

	public interface LeaveListen {
		public void onLeave();
	}

	/**
	 * Only Builder calls this constructor, and the dialog registers itself for its own show and
	 * dismiss events.
	 */
	private StoryLayer(Context context, int themeResId) {
		super(context, themeResId);
		setOnDismissListener(this);
		setOnShowListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		stopMediaPlayer();
		stopTimer();
		resetText();
		if (mDismissListener != null) {
			mDismissListener.onLeave();
		}
		if (mPlot != null) {
			if (isPostLeave == false) {
				isPostLeave = true;
				HandleManager.getInstance().postMessage(131, mPlot.getPlotId());
			}
		}
		// Uses the same monitor as the synchronized nextPlot, so a timer or media callback can't
		// read the list while it is being cleared.
		synchronized (this) {
			if (mPlotList != null) {
				mPlotList.clear();
				mPlotList = null;
			}
		}
	}

	protected void initView(View layout) {
		mStory1 = (RelativeLayout) layout.findViewById(R.id.story_1);
		mStoryImg1_l = (ImageView) layout.findViewById(R.id.story_1_img_l);
		mStoryImg1_r = (ImageView) layout.findViewById(R.id.story_1_img_r);
		mStoryText1 = (PrinterTextView) layout.findViewById(R.id.story_1_text);
		mStoryTextTitle = (TextView) layout.findViewById(R.id.story_1_title);
		mStory2 = (RelativeLayout) layout.findViewById(R.id.story_2);
		mStoryImg2 = (ImageView) layout.findViewById(R.id.story_2_img);
		mStoryText2 = (PrinterTextView) layout.findViewById(R.id.story_2_text);
		mStory3 = (RelativeLayout) layout.findViewById(R.id.story_3);
		mStoryImg3 = (ImageView) layout.findViewById(R.id.story_3_img);
		mStoryText3 = (PrinterTextView) layout.findViewById(R.id.story_3_text);
		mStory1_layout = (RelativeLayout) layout.findViewById(R.id.story_1_layout);
		mStory1_layout.bringToFront();
		
		ImageView btn = (ImageView) layout.findViewById(R.id.story_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping only works for entries whose speed is 3. Audio and timer are stopped
				// first so their callbacks can't advance a second time.
				if(mPlot != null){
					if(mPlot.getSpeed() == 3){
						stopMediaPlayer();
						stopTimer();
						resetText();
						nextPlot();
					}
				}
			}
		});
	}

	private void setContext(Context context) {
		mContext = context;
	}

	public void setLeaveListener(LeaveListen listen) {
		mDismissListener = listen;
	}

	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * The player is handed back to the activity with dropPlayer before it is stopped and released.
	 * Setting it to null makes repeat calls do nothing.
	 */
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
	 * The player comes from the activity and is prepared asynchronously. On prepare, the text
	 * always prints, but the audio starts only when CUtils.isPause() is false. An error handler
	 * returning false makes MediaPlayer call onCompletion, so a failed clip still advances.
	 * Exceptions during setup fall back to the text timer.
	 */
	private void startMediaPlayer(String uri) {
		stopMediaPlayer();
		try {
			mMediaPlayer = ((BaseActivity) mContext).getPlayer();
			mMediaPlayer.setDataSource(mContext, Uri.parse(uri));
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if(!CUtils.isPause()){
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
					return false;
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			startTextTimer();
		} catch (Exception e) {
			e.printStackTrace();
			startTextTimer();
		}
	}

	// With no voice, or a clip that cannot be loaded, the text prints and the plot advances after
	// 5000 ms, on the Timer thread. Any earlier timer is cancelled first, so only one automatic
	// advance is ever pending.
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

	/**
	 * Expects a JSON array of CPlot. The index is not reset here, so playback continues from the
	 * entry after the last one shown.
	 */
	public void setData(String data) {
		List<CPlot> tempList = new Gson().fromJson(data, new TypeToken<List<CPlot>>() {
		}.getType());
		mPlotList = tempList;
		nextPlot();
	}

	/**
	 * Only types 1, 2 and 3 print anything, and only type 1 also sets the title. Any other type
	 * leaves all text empty.
	 */
	private void updateText() {
		if (mPlot != null) {
			int type = mPlot.getType();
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
	}

	/**
	 * Posted to the UI thread because it is also reached from dismiss and from the skip button.
	 * Printing is stopped before each view is cleared.
	 */
	private void resetText() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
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
	 * Moved onto the UI thread because nextPlot also runs on the Timer thread and from media
	 * callbacks.
	 */
	private void updateView() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPlot == null) {
					return;
				}
				int type = mPlot.getType();

				mStory1.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
				mStory2.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
				mStory3.setVisibility(type == 3 ? View.VISIBLE : View.INVISIBLE);

				// Type 1 is a two-sided scene. roleType 1 puts the speaker on the left, and any
				// other value puts it on the right. The other side is greyed with saturation 0 and
				// alpha 0.5, and the icon loads at original size into the speaker's image.
				if (type == 1) {
					ColorMatrix cm = new ColorMatrix();
					cm.setSaturation(0); // 设置饱和度
					ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
					if (mPlot.getRoleType() == 1) {
						mStoryImg1_l.setColorFilter(null);
						mStoryImg1_l.setAlpha(1.0f);
						mStoryImg1_r.setColorFilter(colorMatrixColorFilter);
						mStoryImg1_r.setAlpha(0.5f);
						// 显示的前景
						mStoryImg1_l.bringToFront();
						mStory1_layout.bringToFront();
						try {
							Glide.with(mContext).load(mPlot.getIcon()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mStoryImg1_l);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					} else {
						mStoryImg1_l.setColorFilter(colorMatrixColorFilter);
						mStoryImg1_l.setAlpha(0.5f);
						mStoryImg1_r.setColorFilter(null);
						mStoryImg1_r.setAlpha(1.0f);
						// 显示的前景
						mStoryImg1_r.bringToFront();
						mStory1_layout.bringToFront();
						try {
							Glide.with(mContext).load(mPlot.getIcon()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mStoryImg1_r);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						// Any type other than 2 loads into mStoryImg3, even though for unknown
						// types all three panels are hidden.
						Glide.with(mContext).load(mPlot.getIcon()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(type == 2 ? mStoryImg2 : mStoryImg3);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				// Text is cleared here and printed later, by onPrepared or startTextTimer, so it
				// starts together with the voice.
				mStoryTextTitle.setText("");
				mStoryText1.setText("");
				mStoryText2.setText("");
				mStoryText3.setText("");

				String voice = mPlot.getVoice();
				if (voice != null && voice.length() > 0) {
					startMediaPlayer(mPlot.getVoice());
				} else {
					startTextTimer();
				}
			}
		});

	}

	/**
	 * Synchronized because it is called from the UI thread, the Timer thread and media completion.
	 * The index still increments when the list is null.
	 */
	private synchronized void nextPlot() {
		mCurrentPlotIndex++;
		if (mPlotList != null) {
			if (mPlotList.size() > mCurrentPlotIndex) {
				mPlot = mPlotList.get(mCurrentPlotIndex);
				updateView();
			} else {
				if (mPlot != null) {
					// 故事结束请求
					HttpRequest.getInstance().storyFinish(mPlot.getPlotId(), null);
					
					if (isPostLeave == false) {
						isPostLeave = true;
						HandleManager.getInstance().postMessage(131, mPlot.getPlotId());
					}
				}
				try {
					// Dismissing is skipped if the activity is finishing or the dialog is not
					// showing. Any exception is only logged.
					if (mContext != null && !((Activity)mContext).isFinishing() && isShowing()) {
						dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void show() {
		// Showing is skipped while the host activity is finishing.
		if (mContext != null && !((Activity)mContext).isFinishing()) {
			super.show();
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {

	}

	// 创建一个Builder类对象
	public static class Builder {
		private Context mContext;
		// 声明View对象
		private View mLayout;
		// 声明Dialog对象
		private StoryLayer mDialog;
		private ImageView tvClose;

		/**
		 * The dialog is built in order: inflate the layout, attach it, bind views with initView,
		 * then store the context. create() sets the same layout again as the content view.
		 */
		public Builder(Context context) {
			this.mContext = context;
			// 初始化Dialog
			
			mDialog = new StoryLayer(context, R.style.gourmet_custom_dialog_2);
			// 初始化要显示的view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayout = inflater.inflate(R.layout.gourmet_story_layout, null, false);
			// 向Dialog中加入view
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(-1, -1));
			mDialog.initView(mLayout);
			mDialog.setContext(mContext);
		}
		
		public StoryLayer create() {
			// 将自定义好的View加入到Dialog
			mDialog.setContentView(mLayout);
			mDialog.setCancelable(true); // 是否支持返回键
			mDialog.setCanceledOnTouchOutside(false); // 是否支持点击外部导致的Dismiss
			return mDialog;
		}
	}
}
