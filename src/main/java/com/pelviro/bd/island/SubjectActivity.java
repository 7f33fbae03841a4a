/*
 * Runs a multiple-choice quiz. questionList fetches a question set, Gson turns each entry into a
 * CQuestion, and startSubject shows the question at mCurrentIndex with its voice, text or picture
 * and up to four answer buttons. onClick scores a tap against the question's answer, records a
 * CQuestionResult with the seconds taken, and shows the right or wrong mark. It then moves to the
 * next question 1.5 seconds later on mTimer. After the last question, saveQuestion uploads every
 * result and closes the screen a second after the response.
 */
package com.pelviro.bd.island;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CQuestion;
import com.pelviro.bd.island.model.CQuestionOption;
import com.pelviro.bd.island.model.CQuestionResult;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    /**
     * Set under the activity lock in onDestroy and checked in startMediaPlayer, so a playback
     * thread that runs late builds no player after teardown.
     */
    private boolean mDestroyed = false;
    /**
     * Shared timer for the delayed move to the next question; it is cancelled in onDestroy so no
     * pending move runs after the screen closes.
     */
    private final Timer mTimer = new Timer();

    private TextView mTitleNumber;
    private TextView mContentText;
    private ImageView mContentImage;
    private LinearLayout mAnswerBox1;
    private LinearLayout mAnswerBox2;
    private TextView mAnswer1;
    private TextView mAnswer2;
    private TextView mAnswer3;
    private TextView mAnswer4;
    private ImageView mRight;
    private ImageView mError;

    private List<CQuestion> mQuestionList = null;
    private List<CQuestionResult> mQuestionResultList = null;
    /**
     * True only from the end of startSubject's setup until the first accepted tap, so repeat taps
     * on one question are ignored.
     */
    private boolean mCanAnswer = false;
    private int mCurrentIndex = 0;
    /**
     * Wall-clock milliseconds when the current question was shown; onClick subtracts it from the
     * tap time to get the answer time.
     */
    private long mStartTime;


    private String mSectionId;            // 章节id
    private int mRightCount = 0;          // 正确答案数量
    /**
     * Voice address of the current question; startSubject writes it on the UI thread and
     * startMediaPlayer reads it on a worker thread.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;


        setContentView(R.layout.island_sub_layout);

        mTitleNumber = findViewById(R.id.sub_title);
        mContentText = findViewById(R.id.sub_content_text);
        mContentImage = findViewById(R.id.sub_content_img);
        mAnswerBox1 = findViewById(R.id.sub_answer_box_1);
        mAnswerBox2 = findViewById(R.id.sub_answer_box_2);
        mAnswer1 = findViewById(R.id.sub_answer_1);
        mAnswer2 = findViewById(R.id.sub_answer_2);
        mAnswer3 = findViewById(R.id.sub_answer_3);
        mAnswer4 = findViewById(R.id.sub_answer_4);
        mAnswer1.setOnClickListener(this);
        mAnswer2.setOnClickListener(this);
        mAnswer3.setOnClickListener(this);
        mAnswer4.setOnClickListener(this);
        mRight = findViewById(R.id.sub_right);
        mError = findViewById(R.id.sub_error);

        // Both lists exist before questionList runs, because the network callback fills
        // mQuestionList only when it is non-null.
        mQuestionList = new ArrayList<>();
        mQuestionResultList = new ArrayList<>();

        questionList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled first so no queued task calls startSubject while the lists are cleared below.
        mTimer.cancel();

        // Uses the same lock as startMediaPlayer, so a worker thread has either finished building
        // a player, which is released here, or will see mDestroyed and return.
        synchronized (this) {
            mDestroyed = true;
            if (mMediaPlayer != null) {
                dropPlayer(mMediaPlayer);
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        HandleManager.getInstance().postMessage(113);
        // The lists are set to null afterwards, so callbacks that arrive late find null and return
        // early in startSubject, onClick and saveQuestion.
        if (mQuestionList != null) {
            mQuestionList.clear();
            mQuestionList = null;
        }

        if (mQuestionResultList != null) {
            mQuestionResultList.clear();
            mQuestionResultList = null;
        }
    }

    // 刷新结果
    public void refreshResult(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRight.setVisibility((result == 1) ? View.VISIBLE : View.INVISIBLE);
                mError.setVisibility((result == 2) ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Synchronized on the activity and called on a new thread for each voiced question, so the
     * previous player is torn down before the next one is built.
     */
    private synchronized void startMediaPlayer() {
        // 释放已存在的播放器
        if (mMediaPlayer != null) {
            dropPlayer(mMediaPlayer);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mDestroyed) {
            return;
        }

        try {
            mMediaPlayer = getPlayer();
            mMediaPlayer.setDataSource(this, Uri.parse(mUrl));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation is asynchronous; the listener set just below starts playback once the
            // source is ready, unless CUtils.isPause() returns true, in which case it stays
            // silent.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!CUtils.isPause()) {
                        mp.start();
                    }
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开始答题
    public void startSubject() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mQuestionList == null) {
                    return;
                }

                if (mQuestionList.size() <= mCurrentIndex) {
                    return;
                }

                CQuestion subject = mQuestionList.get(mCurrentIndex);
                // Shows a one-based position, so index 0 of 5 questions reads 1/5.
                mTitleNumber.setText(String.format("%d/%d", mCurrentIndex + 1, mQuestionList.size()));

                // 题目语音
                if (subject.getTopicType() == 0 || subject.getTopicType() == 2 || subject.getTopicType() == 4) {
                    mUrl = subject.getTopicVoice();
                    if (mUrl != null && mUrl.length() > 0) {
                        // Player setup runs off the UI thread; the lock in startMediaPlayer keeps
                        // it ordered with onDestroy.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                startMediaPlayer();
                            }
                        }).start();
                    }
                }

                // 题目文字
                if (subject.getTopicType() == 1 || subject.getTopicType() == 2) {
                    mContentText.setVisibility(View.VISIBLE);
                    mContentText.setText(subject.getTopicText());
                } else {
                    mContentText.setVisibility(View.GONE);
                }

                // 题目图片
                if (subject.getTopicType() == 3 || subject.getTopicType() == 4) {
                    mContentImage.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(mContext).load(subject.getTopicPic()).into(mContentImage);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    mContentImage.setVisibility(View.GONE);
                }

                List<CQuestionOption> optionList = subject.getOptionList();
                int optionCount = optionList.size();
                // Box 1 shows when there is at least one option and box 2 when there are at least
                // three. With three options, answers 1 to 3 show and answer 4 is hidden.
                mAnswerBox1.setVisibility((optionCount >= 1) ? View.VISIBLE : View.GONE);
                mAnswerBox2.setVisibility((optionCount >= 3) ? View.VISIBLE : View.GONE);
                mAnswer1.setVisibility((optionCount >= 1) ? View.VISIBLE : View.GONE);
                mAnswer2.setVisibility((optionCount >= 2) ? View.VISIBLE : View.GONE);
                mAnswer3.setVisibility((optionCount >= 3) ? View.VISIBLE : View.GONE);
                mAnswer4.setVisibility((optionCount >= 4) ? View.VISIBLE : View.GONE);

                if (optionCount > 0) {
                    mAnswer1.setText(optionList.get(0).getContent());
                }

                if (optionCount > 1) {
                    mAnswer2.setText(optionList.get(1).getContent());
                }

                if (optionCount > 2) {
                    mAnswer3.setText(optionList.get(2).getContent());
                }

                if (optionCount > 3) {
                    mAnswer4.setText(optionList.get(3).getContent());
                }

                // Taps are accepted, and timing starts, only after the new question is on screen.
                mCanAnswer = true;
                mStartTime = System.currentTimeMillis();
            }
        });
    }

    // 请求题库
    public void questionList() {
        HttpRequest.getInstance().getQuestion(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                // 请求成功回调
                if (data instanceof JSONObject) {
                    JSONObject json = (JSONObject)data;
                    mSectionId = json.optString("sectionId");
                    JSONArray questions = json.optJSONArray("questions");
                    if (questions != null) {
                        if (mQuestionList != null) {
                            try {
                                mQuestionList.clear();
                                for (int i = 0; i < questions.length(); i++) {
                                    CQuestion subject = new Gson().fromJson(((JSONObject) questions.get(i)).toString(),CQuestion.class);
                                    mQuestionList.add(subject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    startSubject();
                }
            }
        });
    }

    // 保存答题
    public void saveQuestion() {
        if (mQuestionResultList == null) {
            return;
        }

        // True only when every recorded answer was right, for example 5 right out of 5 results. It
        // is fixed before the request is sent.
        final boolean isWatch = (mRightCount == mQuestionResultList.size());
        HttpRequest.getInstance().saveQuestion(mSectionId, mQuestionResultList, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                HandleManager.getInstance().postMessage(112, isWatch ? 1 : 0);
                // A one-shot timer calls finish one second after the save callback and then
                // cancels its own thread.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                        timer.cancel();
                    }
                };
                timer.schedule(timerTask,1000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Taps that CUtils.click rejects are dropped before any state changes.
        if (!com.pelviro.bd.island.manager.CUtils.click(view, false)) {
            return;
        }

        if (mQuestionList == null || mQuestionResultList == null) {
            return;
        }

        if (!mCanAnswer) {
            return;
        }
        // Cleared before anything else, so a second tap on the same question is ignored until
        // startSubject enables answering again.
        mCanAnswer = false;

        if (mQuestionList.size() <= mCurrentIndex) {
            return;
        }

        CQuestion subject = mQuestionList.get(mCurrentIndex);
        int answer = subject.getAnswer();
        // Option numbers are one-based to match getAnswer; any view other than answers 2 to 4
        // counts as answer 1.
        int superman = 1;
        if (view.getId() == R.id.sub_answer_2) {
            superman = 2;
        }

        if (view.getId() == R.id.sub_answer_3) {
            superman = 3;
        }

        if (view.getId() == R.id.sub_answer_4) {
            superman = 4;
        }

        boolean result = (superman == answer);
        if (result) {
            mRightCount++;
        }

        double end = System.currentTimeMillis();
        // Elapsed time in fractional seconds: a question shown at 10000 ms and tapped at 12500 ms
        // gives 2.5.
        double theTime = (end * 1.0 - mStartTime) / 1000;

        CQuestionResult subjectResult = new CQuestionResult();
        subjectResult.setQuestionId(subject.getId());
        subjectResult.setPlayerAnswer(superman);
        subjectResult.setTime(theTime);
        subjectResult.setRight(result);
        mQuestionResultList.add(subjectResult);

        refreshResult(result ? 1 : 2);
        com.pelviro.bd.island.manager.CUtils.playSound(result ? "/sound_island/sub_right" : "/sound_island/sub_error");

        // With 5 questions, a tap at index 4 is the last and triggers the save. Earlier taps
        // schedule the next question 1.5 seconds later, and the mark stays visible until
        // refreshResult(3) hides it.
        if (mQuestionList.size() <= (mCurrentIndex + 1)) {
            saveQuestion();
        } else {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The index advances on the timer thread, and startSubject then posts the new
                    // question to the UI thread.
                    mCurrentIndex++;
                    refreshResult(3);
                    startSubject();
                }
            };

            mTimer.schedule(timerTask,1500);
        }
    }
}
