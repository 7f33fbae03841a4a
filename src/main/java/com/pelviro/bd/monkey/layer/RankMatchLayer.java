/*
 * Shows a timed matchmaking animation and then closes itself. Entering starts a Timer that ticks
 * every 100 ms on a background thread; each tick increments a shared counter and posts a UI update
 * to the info text view. Leaving the layer, or reaching the end of the sequence, cancels the
 * timer. The counter drives three phases: searching dots, a success message, then dismissal.
 */
package com.pelviro.bd.monkey.layer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class RankMatchLayer extends CustomView {
    /**
     * Tick counter, written on the timer thread and read inside the posted runnable; the runnable
     * sees the value at run time, not at post time.
     */
    private int count = 0;
    private TextView mTvInfo;
    private Context mContext;
    private Timer mTimer;

    public RankMatchLayer(Context context) {
        super(context, null, R.layout.activity_rank_match);

        this.mContext = context;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mTvInfo = (TextView) view.findViewById(R.id.txt_match);
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        startTimer();
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        stopTimer();
    }

    public void startTimer() {
        count = 0;

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                count++;

                mTvInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        // With 100 ms ticks, counts 1 to 20 animate the dots for about two
                        // seconds, 21 to 30 hold the success text for about one second, and tick
                        // 31 stops the timer and dismisses the layer.
                        if (count > 30) {
                            stopTimer();
                            dismiss();
                        } else if (count > 20) {
                            mTvInfo.setText("匹配成功");
                            mTvInfo.setTextColor(Color.parseColor("#e46a2e"));
                        } else {
                            // The dot pattern cycles every six ticks: count 8 gives 8 % 6 = 2 and
                            // shows two dots, while count 12 gives 0 and shows all six.
                            int num = count % 6;
                            if (num == 1) {
                                mTvInfo.setText("匹配对手中\n.      ");
                            } else if (num == 2) {
                                mTvInfo.setText("匹配对手中\n..     ");
                            } else if (num == 3) {
                                mTvInfo.setText("匹配对手中\n...    ");
                            } else if (num == 4) {
                                mTvInfo.setText("匹配对手中\n... .  ");
                            } else if (num == 5) {
                                mTvInfo.setText("匹配对手中\n... .. ");
                            } else if (num == 0) {
                                mTvInfo.setText("匹配对手中\n... ...");
                            }
                        }
                    }
                });
            }
        };

        mTimer = new Timer();
        mTimer.schedule(timerTask, 100, 100);
    }

    /**
     * Nulling the field makes repeated calls, such as from both the end of the animation and
     * onLeave, do nothing.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
