/*
 * Runs a two-choice quiz screen: it fetches a set of questions over HTTP, shows them one at a time
 * with a voice clip, records each tap with its answer time, and uploads the results after the last
 * question. The question callback fills mQuestionList and calls startSubject. startSubject shows
 * the question at mCurrentIndex on the UI thread and starts audio on a worker thread. onClick
 * either schedules the next question after 1500 ms or calls saveQuestion, which finishes the
 * activity one second after the upload returns. mCanAnswer allows one answer per question, and
 * onDestroy nulls the lists so late callbacks stop.
 */
package com.pelviro.bd.monkey;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CQuestion;
import com.pelviro.bd.monkey.model.CQuestionOption;
import com.pelviro.bd.monkey.model.CQuestionResult;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivity extends BaseActivity implements View.OnClickListener {
    //题目标题索引
    private TextView mTitleNumber;
    //内容
    private TextView mContentText;
    //声音播放
    private RelativeLayout mSubSound;
    /**
     * Replaced on every playback and released in onDestroy; both happen while holding the
     * activity's lock.
     */
    private MediaPlayer mMediaPlayer;
    // Guarded by this; set in onDestroy so no player is created afterwards.
    private boolean mDestroyed = false;
    //答案
    private StrokeTextView mAnswer1, mAnswer2;
    //对错
    private ImageView mRight, mError;

    /**
     * Voice URL of the question on screen; it stays null until the first question is shown, so the
     * sound button does nothing before that.
     */
    private String mUrl;

    /**
     * These lists are used by the HTTP callbacks, Timer threads and the UI thread. They are nulled
     * in onDestroy, and the null checks elsewhere rely on that to detect a destroyed screen.
     */
    private CopyOnWriteArrayList<CQuestion> mQuestionList = null;
    private CopyOnWriteArrayList<CQuestionResult> mQuestionResultList = null;

    private String mSectionId;

    /**
     * Set true when a question is displayed and false on the first tap, so further taps on the
     * same question are ignored.
     */
    private boolean mCanAnswer = false;
    private int mCurrentIndex = 0;

    /**
     * Compared against the number of recorded results in saveQuestion.
     */
    private int mRightCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monkey_sub_layout);

        mTitleNumber = (TextView) findViewById(R.id.sub_title_index);
        mContentText = (TextView) findViewById(R.id.sub_content_text);
        mSubSound = (RelativeLayout) findViewById(R.id.sub_sound);
        mSubSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mUrl) return;
                // Player setup runs off the UI thread; startMediaPlayer is synchronized, so rapid
                // taps run one after another.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startMediaPlayer();
                    }
                }).start();
            }
        });
        mAnswer1 = (StrokeTextView) findViewById(R.id.sub_answer_1);
        mAnswer2 = (StrokeTextView) findViewById(R.id.sub_answer_2);
        mAnswer1.setOnClickListener(this);
        mAnswer2.setOnClickListener(this);

        mRight = (ImageView) findViewById(R.id.sub_right);
        mError = (ImageView) findViewById(R.id.sub_error);

        mQuestionList = new CopyOnWriteArrayList<>();
        mQuestionResultList = new CopyOnWriteArrayList<>();

        questionList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because mDestroyed is set under the same lock as startMediaPlayer, a playback thread
        // that takes the lock afterwards returns without creating a player.
        synchronized (this) {
            mDestroyed = true;
            if (null != mMediaPlayer) {
                dropPlayer(mMediaPlayer);
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        HandleManager.getInstance().postMessage(97);

        // Once these are null, a late question callback, timer step or tap returns early instead
        // of touching the dead screen.
        if(null != mQuestionList) {
            mQuestionList.clear();
            mQuestionList = null;
        }
        if(null != mQuestionResultList) {
            mQuestionResultList.clear();
            mQuestionResultList = null;
        }
    }

    /**
     * 1 shows the right icon and 2 shows the error icon; any other value, such as the 3 used
     * between questions, hides both.
     */
    public void refreshResult(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRight.setVisibility(result == 1 ? View.VISIBLE : View.INVISIBLE);
                mError.setVisibility(result == 2 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Any existing player is released first, so a repeated tap restarts the clip from the
     * beginning. If setup throws, the unprepared player stays in mMediaPlayer until the next call
     * or onDestroy releases it.
     */
    private synchronized void startMediaPlayer() {
        if (mDestroyed) return;
        if (null != mMediaPlayer) {
            dropPlayer(mMediaPlayer);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        try {
            mMediaPlayer = getPlayer();
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The clip plays only when CUtils.isPause() returns false; otherwise the
                    // prepared player stays idle.
                    if (!CUtils.isPause())
                        mp.start();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the HTTP callback and from Timer threads, so the work is posted to the UI
     * thread. It returns quietly when no question exists at mCurrentIndex, for example when the
     * list is empty or was nulled.
     */
    public void startSubject() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mQuestionList == null || mQuestionList.size() <= mCurrentIndex) return;
                CQuestion question = mQuestionList.get(mCurrentIndex);
                // The displayed number is 1-based: index 0 shows "1".
                mTitleNumber.setText(String.format("%d", mCurrentIndex + 1));
                mContentText.setText(question.getTopicText());
                List<CQuestionOption> optionList = question.getOptionList();
                int optionSize = optionList.size();
                // If a question has fewer than two options, the unused button is hidden.
                if (optionSize > 0) {
                    mAnswer1.setText(optionList.get(0).getContent());
                    mAnswer1.setVisibility(View.VISIBLE);
                } else {
                    mAnswer1.setVisibility(View.GONE);
                }
                if (optionSize > 1) {
                    mAnswer2.setText(optionList.get(1).getContent());
                    mAnswer2.setVisibility(View.VISIBLE);
                } else {
                    mAnswer2.setVisibility(View.GONE);
                }
                mUrl = question.getTopicVoice();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startMediaPlayer();
                    }
                }).start();

                mCanAnswer = true;
                // Answer time is measured from this moment, after the question is drawn.
                mStartTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * A parse error stops the loop but keeps the questions parsed before it, and startSubject
     * still runs with them.
     */
    public void questionList() {
        HttpRequest.getInstance().getQuestion(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                if(mQuestionList == null) return;
                JSONObject json = (JSONObject) obj;
                mSectionId = json.optString("sectionId");
                JSONArray array = json.optJSONArray("questions");
                try {
                    // Clearing first means a repeated response replaces the list rather than
                    // appending duplicates.
                    mQuestionList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject questionJson = (JSONObject) array.get(i);
                        CQuestion question = new Gson().fromJson(questionJson.toString(), CQuestion.class);
                        mQuestionList.add(question);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                startSubject();
            }
        });
    }

    private long mStartTime;

    @Override
    public void onClick(View v) {
        // Taps are dropped when com.pelviro.bd.monkey.manager.CUtils.click rejects them.
        if (!com.pelviro.bd.monkey.manager.CUtils.click(v, false))
            return;
        if(mQuestionList != null && mQuestionResultList != null) {
            if (!mCanAnswer) return;
            mCanAnswer = false;
            // The first button records 1; any other view records 2.
            int playerAnswer = v.getId() == R.id.sub_answer_1 ? 1 : 2;
            CQuestion question = mQuestionList.get(mCurrentIndex);
            int answer = question.getAnswer();
            boolean isRight = false;
            // An answer counts only when the tapped button's number equals getAnswer(); a value
            // other than 1 or 2 marks either tap wrong.
            if (v.getId() == R.id.sub_answer_1 && answer == 1) {
                isRight = true;
                ++mRightCount;
            } else if (v.getId() == R.id.sub_answer_2 && answer == 2) {
                isRight = true;
                ++mRightCount;
            }

            // Elapsed seconds, for example shown at 10,000 ms and tapped at 12,500 ms gives 2.5.
            double endTime = System.currentTimeMillis();
            endTime -= mStartTime;
            endTime /= 1000.0;
            CQuestionResult questionResult = new CQuestionResult();
            questionResult.setQuestionId(question.getId());
            questionResult.setPlayerAnswer(playerAnswer);
            questionResult.setTime(endTime);
            questionResult.setRight(isRight);
            mQuestionResultList.add(questionResult);

            refreshResult(isRight ? 1 : 2);
            com.pelviro.bd.monkey.manager.CUtils.playSound(isRight ? "/sound/sub_right" : "/sound/sub_error");

            // With 5 questions, the tap on index 4 gives 5 <= 5, so the results are saved instead
            // of advancing.
            if(mQuestionList.size() <= mCurrentIndex + 1) {
                saveQuestion();
            }else {
                // Each question gets its own Timer, which cancels itself inside the task so its
                // thread ends. The index is advanced on the timer thread before startSubject posts
                // to the UI.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        mCurrentIndex++;
                        refreshResult(3);
                        startSubject();
                    }
                };
                timer.schedule(task, 1500);
            }
        }
    }

    public void saveQuestion() {
        if(mQuestionResultList == null) return;
        int size = mQuestionResultList.size();
        // Requires strictly more than half right: 3 of 5 gives 0.6, which is true, and 2 of 4
        // gives 0.5, which is false.
        final boolean isWatch = (mRightCount * 1.0 / size) > 0.5;
        HttpRequest.getInstance().saveQuestion(mSectionId, mQuestionResultList, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                // The flag is sent as 1 or 0 with message 96, and the screen closes one second
                // later from a Timer thread.
                HandleManager.getInstance().postMessage(96, isWatch ? 1 : 0);
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        finish();
                    }
                };
                timer.schedule(task, 1000);
            }
        });
    }
}
