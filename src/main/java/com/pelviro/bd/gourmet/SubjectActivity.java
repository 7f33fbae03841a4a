/*
 * Runs a timed quiz. questionList fetches a question set, and startSubject renders the current
 * question on the UI thread with an optional voice clip, text, image and up to four options.
 * onClick scores a tap and records a CQuestionResult, then either moves to the next question after
 * 1.5 seconds or, after the last question, uploads the results with saveQuestion and finishes one
 * second after the reply. mCanAnswer limits each question to one answer, and mCurrentIndex and
 * mRightCount carry progress between questions. The media player is guarded by the activity's
 * monitor because a worker thread builds it while onDestroy releases it on the main thread.
 */
package com.pelviro.bd.gourmet;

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
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CQuestion;
import com.pelviro.bd.gourmet.model.CQuestionOption;
import com.pelviro.bd.gourmet.model.CQuestionResult;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private List<CQuestion> mQuestionList = null;
    private List<CQuestionResult> mQuestionResultList = null;
    /**
     * Set true once a question is on screen and cleared by the first accepted tap, so repeated
     * taps on the same question record nothing.
     */
    private boolean mCanAnswer = false;
    /**
     * Wall-clock time when the current question was shown; onClick subtracts it to get the answer
     * time.
     */
    private long mStartTime;

    private int mCurrentIndex = 0;
    /**
     * Correct answers so far; saveQuestion compares it with the number of recorded results.
     */
    private int mRightCount = 0;

    private TextView mTitleNumber;
    private LinearLayout mAnswerBox1;
    private LinearLayout mAnswerBox2;
    private LinearLayout mAnswer1;
    private LinearLayout mAnswer2;
    private LinearLayout mAnswer3;
    private LinearLayout mAnswer4;

    /**
     * Voice URL of the current question, written on the UI thread and read by startMediaPlayer on
     * its worker thread.
     */
    private String mUrl;
    private String mSectionId;
    private MediaPlayer mMediaPlayer;
    /**
     * Set under the activity's lock in onDestroy, so a startMediaPlayer call still pending on its
     * worker thread creates no player after release.
     */
    private boolean mDestroyed = false;
    private TextView mContentText;
    private ImageView mContentImage;

    private ImageView mRight;
    private ImageView mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gourmet_sub_layout);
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

        // The lists are created before the request so that callbacks can tell a live activity
        // (non-null lists) from a destroyed one.
        mQuestionList = new ArrayList<>();
        mQuestionResultList = new ArrayList<>();

        questionList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Posts 113 only when the activity is actually leaving, not when it is merely paused.
        if (isFinishing()) {
            HandleManager.getInstance().postMessage(113);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same monitor as the synchronized startMediaPlayer, so creating and releasing
        // the player never interleave.
        synchronized (this) {
            mDestroyed = true;
            if (mMediaPlayer != null) {
                dropPlayer(mMediaPlayer);
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        // Nulling the lists makes late network callbacks and taps see null and return early.
        if (mQuestionList != null) {
            mQuestionList.clear();
            mQuestionList = null;
        }
        if (mQuestionResultList != null) {
            mQuestionResultList.clear();
            mQuestionResultList = null;
        }
    }

    /**
     * Status 1 shows only the right mark, 2 only the error mark, and any other value, such as the
     * 3 used when moving on, hides both. The change is posted to the UI thread because onClick's
     * timer calls this from a timer thread.
     */
    public void refreshResult(int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRight.setVisibility(status == 1 ? View.VISIBLE : View.INVISIBLE);
                mError.setVisibility(status == 2 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Runs on a worker thread started by startSubject. It releases any earlier player so only one
     * exists, prepares mUrl asynchronously and starts playback when ready unless CUtils.isPause()
     * is true. Setup exceptions are only logged, leaving the question without sound.
     */
    private synchronized void startMediaPlayer() {
        if (mDestroyed) {
            return;
        }
        if (mMediaPlayer != null) {
            dropPlayer(mMediaPlayer);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        try {
            mMediaPlayer = getPlayer();
            mMediaPlayer.setDataSource(this, Uri.parse(mUrl));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (CUtils.isPause()) {
                        return;
                    }
                    mediaPlayer.start();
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

    /**
     * Renders the question at mCurrentIndex. It does nothing when the list is gone or the index is
     * past the end, as with an empty question set. Otherwise it ends by reopening answering and
     * restarting the answer clock.
     */
    public void startSubject() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mQuestionList == null) {
                    return;
                }

                int size = mQuestionList.size();
                if (size <= mCurrentIndex) {
                    return;
                }

                CQuestion question = mQuestionList.get(mCurrentIndex);
                // The title shows a 1-based position; index 2 of 5 questions reads 3/5.
                mTitleNumber.setText(String.format("%d/%d", (mCurrentIndex + 1), mQuestionList.size()));
                // Types 0, 2 and 4 carry a voice clip, 1 and 2 text, 3 and 4 an image; type 2
                // therefore plays the clip and shows text, while type 4 plays it and shows the
                // picture.
                if (question.getTopicType() == 0 || question.getTopicType() == 2 || question.getTopicType() == 4) {
                    mUrl = question.getTopicVoice();
                    if (mUrl != null && mUrl.length() > 0) {
                        // Player setup runs off the UI thread; with an empty or missing URL no new
                        // player is started.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                startMediaPlayer();
                            }
                        }).start();
                    }
                }

                if (question.getTopicType() == 1 || question.getTopicType() == 2) {
                    mContentText.setVisibility(View.VISIBLE);
                    mContentText.setText(question.getTopicText());
                } else {
                    mContentText.setVisibility(View.GONE);
                }

                if (question.getTopicType() == 3 || question.getTopicType() == 4) {
                    mContentImage.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(mContext)
                            .load(question.getTopicPic())
                            .into(mContentImage);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    mContentImage.setVisibility(View.GONE);
                }

                List<CQuestionOption> optionList = question.getOptionList();
                int optionCount = optionList.size();
                // The slots form two rows of two. With 3 options, both rows and answers 1 to 3
                // show while answer 4 is hidden. A fifth or later option is never displayed.
                mAnswerBox1.setVisibility(optionCount >= 1 ? View.VISIBLE : View.GONE);
                mAnswerBox2.setVisibility(optionCount >= 3 ? View.VISIBLE : View.GONE);
                mAnswer1.setVisibility(optionCount >= 1 ? View.VISIBLE : View.GONE);
                mAnswer2.setVisibility(optionCount >= 2 ? View.VISIBLE : View.GONE);
                mAnswer3.setVisibility(optionCount >= 3 ? View.VISIBLE : View.GONE);
                mAnswer4.setVisibility(optionCount >= 4 ? View.VISIBLE : View.GONE);

                if (optionCount > 0) {
                    // Option index 0 to 3 maps to slots 1 to 4; higher indexes match no branch.
                    for (int i = 0; i < optionCount; i++) {
                        String selection = optionList.get(i).getContent();
                        if (i == 0) {
                            answerViewUp(selection, mAnswer1, R.id.sub_answer_1_text, R.id.sub_answer_1_img);
                        }
                        if (i == 1) {
                            answerViewUp(selection, mAnswer2, R.id.sub_answer_2_text, R.id.sub_answer_2_img);
                        }
                        if (i == 2) {
                            answerViewUp(selection, mAnswer3, R.id.sub_answer_3_text, R.id.sub_answer_3_img);
                        }
                        if (i == 3) {
                            answerViewUp(selection, mAnswer4, R.id.sub_answer_4_text, R.id.sub_answer_4_img);
                        }
                    }
                }
                mCanAnswer = true;
                mStartTime = System.currentTimeMillis();
            }
        });
    }

    // Options whose content is a link are shown as an image, others as text.
    private void answerViewUp(String text, View view, int textViewId, int imageViewId) {
        // Content containing http anywhere is loaded into the image slot, and Glide's
        // IllegalArgumentException is only logged.
        if (text.contains("http")) {
            View textView = view.findViewById(textViewId);
            textView.setVisibility(View.GONE);
            ImageView image = view.findViewById(imageViewId);
            image.setVisibility(View.VISIBLE);
            try {
                Glide.with(mContext)
                        .load(text)
                        .into(image);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            View image = view.findViewById(imageViewId);
            image.setVisibility(View.GONE);
            TextView textView = view.findViewById(textViewId);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Requests a question set with 5 or 6 as the first argument, at equal odds: nextInt(10) yields
     * 0 to 9, and its five odd values pick 5. The callback keeps sectionId for saveQuestion,
     * replaces the list with the Gson-parsed questions and shows the current one.
     */
    public void questionList() {
        Random random = new Random();
        HttpRequest.getInstance().getQuestion((random.nextInt(10) % 2 == 1 ? 5 : 6), new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                if (obj instanceof JSONObject) {
                    // A null list means onDestroy has already run.
                    if (mQuestionList == null) {
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) obj;
                    mSectionId = jsonObject.optString("sectionId");
                    JSONArray array = jsonObject.optJSONArray("questions");
                    if (array != null) {
                        try {
                            // A parse error stops the loop but keeps the questions parsed before
                            // it, and startSubject still runs on them.
                            mQuestionList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                Gson gson = new Gson();
                                CQuestion result = gson.fromJson(((JSONObject) array.get(i)).toString(), CQuestion.class);
                                mQuestionList.add(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }
                    startSubject();
                }
            }
        });
    }

    /**
     * Uploads all recorded answers under mSectionId. isWatch is true only when every recorded
     * answer was right: 5 results with 5 right posts 1, while 5 with 4 right posts 0. Once the
     * server replies, the activity finishes one second later from a timer thread.
     */
    public void saveQuestion() {
        if (mQuestionResultList == null) {
            return;
        }

        final int rightCount = mQuestionResultList.size();
        final boolean isWatch = mRightCount == rightCount;
        HttpRequest.getInstance().saveQuestion(mSectionId, mQuestionResultList, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                HandleManager.getInstance().postMessage(112, isWatch ? 1 : 0);
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        SubjectActivity.this.finish();
                        // Cancelling the one-shot timer lets its thread end.
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that CUtils.click rejects are dropped before any state changes.
        boolean canClick = com.pelviro.bd.gourmet.manager.CUtils.click(v, false);
        if (!canClick) {
            return;
        }

        if (mQuestionList == null || mQuestionResultList == null || !mCanAnswer) {
            return;
        }

        // Cleared before the range check, so a second tap during the 1.5 second pause, or after
        // the last question, is ignored.
        mCanAnswer = false;
        int size = mQuestionList.size();
        if (size <= mCurrentIndex) {
            return;
        }

        CQuestion question = mQuestionList.get(mCurrentIndex);
        int rightAnswer = question.getAnswer();

        // Answers are 1-based slot numbers compared with getAnswer; any view other than slots 2 to
        // 4 counts as slot 1.
        int selected = 1;
        if (v.getId() == R.id.sub_answer_2) {
            selected = 2;
        } else if (v.getId() == R.id.sub_answer_3) {
            selected = 3;
        } else if (v.getId() == R.id.sub_answer_4) {
            selected = 4;
        }
        boolean rightOrEnt = selected == rightAnswer;

        if (rightOrEnt) {
            mRightCount++;
        }

        // Milliseconds since the question appeared, stored in seconds; 2500 ms becomes 2.5.
        double time = System.currentTimeMillis() * 1.0 - mStartTime * 1.0;

        CQuestionResult questionResult = new CQuestionResult();
        questionResult.setQuestionId(question.getId());
        questionResult.setPlayerAnswer(selected);
        questionResult.setTime(time / 1000);
        questionResult.setRight(rightOrEnt);
        mQuestionResultList.add(questionResult);

        refreshResult(rightOrEnt ? 1 : 2);
        String soundName = rightOrEnt ? "/sound_food/sub_right" : "/sound_food/sub_error";
        com.pelviro.bd.gourmet.manager.CUtils.playSound(soundName);

        // With 5 questions, the tap on index 4 is the last and triggers the upload; earlier taps
        // schedule the next question.
        if (mQuestionList.size() <= (mCurrentIndex + 1)) {
            saveQuestion();
        } else {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The index advances on the timer thread, and startSubject then renders on the
                    // UI thread and reopens answering.
                    mCurrentIndex++;
                    refreshResult(3);
                    startSubject();
                    timer.cancel();
                }
            };
            timer.schedule(task, 1500);
        }
    }

}
