/*
 * Plays a story as a series of dialogue plots, one at a time. setData stores the story and calls
 * nextPlot, which moves the index forward and passes the plot to updateView on the UI thread.
 * updateView shows the panel for the plot's type, loads its icon with Glide and clears the text.
 * It then either plays the plot's voice clip through a player borrowed from the activity, or
 * starts a 5000 ms timer. Text starts printing once the clip is prepared or the timer starts, and
 * the next plot follows on clip completion, timer expiry or the next button. After the last plot
 * it reports the finish, posts message 514 at most once and dismisses itself.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CPlot;
import com.pelviro.bd.monkey.model.CStory;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.PrinterTextView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StoryLayer extends CustomView {
    /**
     * Null until setData, and every step that reads it checks for null first.
     */
    private CStory mStory;
    /**
     * Cast to Activity for runOnUiThread and to BaseActivity for the player, so the constructor
     * must receive a BaseActivity or those casts throw ClassCastException.
     */
    private Context mContext;
    /**
     * The pending auto-advance from startTextTimer, or null when none is scheduled.
     */
    private Timer mTimer;

    private TextView mStoryTextTitle;
    private RelativeLayout mStory1;
    private ImageView mStoryImg1_r;
    private ImageView mStoryImg1_l;
    private RelativeLayout mStory1_layout;
    private PrinterTextView mStoryText1;
    private RelativeLayout mStory2;
    private ImageView mStoryImg2;
    private PrinterTextView mStoryText2;
    private RelativeLayout mStory3;
    private ImageView mStoryImg3;
    private PrinterTextView mStoryText3;

    private MediaPlayer mMediaPlayer;

    /**
     * Starts at -1 because nextPlot increments before reading, so the first call shows plot 0.
     * With three dialogues, calls one to three show indices 0, 1 and 2, and the fourth call
     * reaches 3, fails the size check and finishes the story.
     */
    private int mCurrentPlotIndex = -1;

    /**
     * Shared by onLeave and nextPlot so that message 514 for this story is posted once, whichever
     * path gets there first.
     */
    private boolean isPostLeave = false;

    public StoryLayer(Context context) {
        super(context, null, R.layout.monkey_story_layout);
        mContext = context;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mStory1             =       view.findViewById(R.id.story_1);
        mStoryImg1_l        =       view.findViewById(R.id.story_1_img_l);
        mStoryImg1_r        =       view.findViewById(R.id.story_1_img_r);
        mStoryText1         =       view.findViewById(R.id.story_1_text);

        mStoryTextTitle     =       view.findViewById(R.id.story_1_title);

        mStory2             =       view.findViewById(R.id.story_2);
        mStoryImg2          =       view.findViewById(R.id.story_2_img);
        mStoryText2         =       view.findViewById(R.id.story_2_text);

        mStory3             =       view.findViewById(R.id.story_3);
        mStoryImg3          =       view.findViewById(R.id.story_3_img);
        mStoryText3         =       view.findViewById(R.id.story_3_text);

        mStory1_layout      =       view.findViewById(R.id.story_1_layout);
        // Keeps panel 1's text layout above both portraits; updateView brings it forward again
        // each time it raises a portrait.
        mStory1_layout.bringToFront();

        ImageView next = view.findViewById(R.id.story_btn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual advance only works when the story's speed equals 3. Text, timer and
                // player are cleared first so that a pending timer or the old clip's completion
                // cannot fire a second advance.
                if (mStory != null && mStory.getSpeed() == 3) {
                    resetText();
                    stopTimer();
                    stopMediaPlayer();
                    nextPlot();
                }
            }
        });
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        // Audio and timer are stopped before the text is cleared, so neither can call nextPlot
        // after the layer is gone.
        stopMediaPlayer();
        stopTimer();
        resetText();

        if (mStory != null) {
            if (!isPostLeave) {
                isPostLeave = true;
                HandleManager.getInstance().postMessage(514, mStory.getPlotId());
            }
        }
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            ((BaseActivity)mContext).dropPlayer(mMediaPlayer);
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void startMediaPlayer(String path) {
        // Releases any previous clip so that the layer owns only one player at a time.
        stopMediaPlayer();

        try {
            mMediaPlayer = ((BaseActivity)mContext).getPlayer();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // While CUtils.isPause() is true the clip is prepared but not started; the
                    // text still prints.
                    if (!CUtils.isPause()) {
                        mMediaPlayer.start();
                    }

                    updateText();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Finishing a clip is the normal way a voiced plot advances.
                    nextPlot();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false tells MediaPlayer the error was not handled, so it then
                    // calls the OnCompletionListener, and a broken clip still advances to the next
                    // plot.
                    return false;
                }
            });
        } catch (IllegalStateException e) {
            // If the player can't be set up, the plot falls back to the timed text path, so it
            // still prints and advances.
            e.printStackTrace();
            startTextTimer();
        } catch (Exception e) {
            e.printStackTrace();
            startTextTimer();
        }
    }

    // With no voice, or a clip that cannot be loaded, the text prints and the plot moves on after
    // 5000 ms. Any pending advance is cancelled first, so at most one timer is scheduled.
    private void startTextTimer() {
        updateText();
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask(){
            public void run() {
                nextPlot();
            }
        }, 5000);
    }

    /**
     * The index is not reset here, so a second call continues from the current plot instead of
     * restarting.
     */
    public void setData(CStory story) {
        mStory = story;
        nextPlot();
    }

    /**
     * Prints the current plot's content into the panel that matches its type, at print time 120.
     * Type 1 also sets the speaker name as the title, and any other type prints nothing.
     */
    private void updateText() {
        if (mStory != null) {
            List<CPlot> plotList = mStory.getDialogues();
            if (plotList.size() > mCurrentPlotIndex) {
                CPlot plot = plotList.get(mCurrentPlotIndex);
                int roleType = plot.getType();
                if(roleType == 1) {
                    mStoryTextTitle.setText(String.format("%s", plot.getName()));
                    mStoryText1.setPrintText(String.format("%s", plot.getContent()));
                    mStoryText1.setPrintTime(120);
                    mStoryText1.startPrint();
                }
                else if(roleType == 2) {
                    mStoryText2.setPrintText(plot.getContent());
                    mStoryText2.setPrintTime(120);
                    mStoryText2.startPrint();
                }
                else if(roleType == 3) {
                    mStoryText3.setPrintText(plot.getContent());
                    mStoryText3.setPrintTime(120);
                    mStoryText3.startPrint();
                }
            }
        }
    }

    /**
     * Posted to the UI thread because it is also called from onLeave and the button handler; it
     * stops each printer before blanking it.
     */
    private void resetText() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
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
     * Exactly one panel is made visible by type. The icon branch uses panel 3 for every type other
     * than 1 or 2, but visibility shows panel 3 only for type 3.
     */
    private void updateView(final CPlot plot) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = plot.getType();
                mStory1.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
                mStory2.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
                mStory3.setVisibility(type == 3 ? View.VISIBLE : View.INVISIBLE);

                if(type == 1) {
                    // Saturation 0 gives a grayscale filter; the speaker who isn't talking is
                    // greyed and set to half alpha.
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                    // Role type 1 makes the left portrait the active one; any other role type
                    // makes the right one active.
                    if (plot.getRoleType() == 1) {
                        mStoryImg1_l.setColorFilter(null);
                        mStoryImg1_l.setAlpha(1.0f);
                        mStoryImg1_r.setColorFilter(f);
                        mStoryImg1_r.setAlpha(0.5f);

                        mStoryImg1_l.bringToFront();
                        mStory1_layout.bringToFront();

                        try {
                            // Glide.with throws IllegalArgumentException when the activity is
                            // already destroyed; the exception is logged and the rest of the step
                            // still runs.
                            Glide.with(mContext).load(plot.getIcon()).into(mStoryImg1_l);
                        }catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mStoryImg1_l.setColorFilter(f);
                        mStoryImg1_l.setAlpha(0.5f);
                        mStoryImg1_r.setColorFilter(null);
                        mStoryImg1_r.setAlpha(1.0f);

                        mStoryImg1_r.bringToFront();
                        mStory1_layout.bringToFront();

                        try{
                            Glide.with(mContext).load(plot.getIcon()).into(mStoryImg1_r);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(type == 2) {
                    try {
                        Glide.with(mContext).load(plot.getIcon()).into(mStoryImg2);
                    }catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Glide.with(mContext).load(plot.getIcon()).into(mStoryImg3);
                    }catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                // Clears the previous plot's text before the new one starts printing.
                mStoryTextTitle.setText("");
                mStoryText1.setText("");
                mStoryText2.setText("");
                mStoryText3.setText("");

                String voice = plot.getVoice();
                // A null or empty voice path takes the timer path; otherwise the text waits until
                // the clip is prepared.
                if (voice != null && voice.length() > 0) {
                    startMediaPlayer(plot.getVoice());
                } else {
                    startTextTimer();
                }
            }
        });
    }

    /**
     * Called from the button, the clip completion, the timer thread and setData, so the UI work is
     * posted inside updateView.
     */
    private void nextPlot() {
        mCurrentPlotIndex ++;
        if(mStory != null) {
            List<CPlot> plotList = mStory.getDialogues();
            if (plotList.size() > mCurrentPlotIndex) {
                CPlot plot = plotList.get(mCurrentPlotIndex);
                updateView(plot);
            } else {
                // The finish is reported with a null callback, so the result is not handled here.
                HttpRequest.getInstance().storyFinish(mStory.getPlotId(), null);
                if (!isPostLeave) {
                    isPostLeave = true;
                    HandleManager.getInstance().postMessage(514, mStory.getPlotId());
                }

                try {
                    // Dismisses only while the activity is not finishing; any exception from
                    // dismiss is logged and ignored.
                    if (mContext != null && !((Activity) mContext).isFinishing()) {
                        dismiss();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
