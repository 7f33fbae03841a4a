/*
 * Runs a short matching animation. onEnter starts a Timer that ticks every 100 ms on its own
 * thread, and each tick posts a text update to the TextView's UI thread. Ticks 1 to 20 cycle
 * through dot patterns, ticks 21 to 30 show the success text, and the next tick stops the timer
 * and dismisses the layer. onLeave stops the timer.
 */
package com.pelviro.bd.island.layer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 排行榜匹配界面
 */
public class RankMatchLayer extends CustomView {

    private Context mContext;

    // 组件
    private TextView mTvInfo;
    /**
     * Non-null only while ticking; stopTimer cancels it and clears it.
     */
    private Timer mTimer;
    /**
     * Incremented on the Timer thread and read inside posted runnables. A runnable therefore sees
     * the value current when it runs, not when it was posted.
     */
    private int count = 0;

    public RankMatchLayer(Context context) {
        super(context, null, R.layout.activity_rank_match);

        mContext = context;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        mTvInfo = root.findViewById(R.id.txt_match);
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

        // Reset so that re-entering the layer replays the whole sequence.
        count = 0;

        TimerTask mTask = new TimerTask() {
            @Override
            public void run() {

                RankMatchLayer.this.count++;

                mTvInfo.post(new Runnable() {
                    @Override
                    public void run() {

                        // A count past 30 ends the layer; 21 to 30 hold the success text; 1 to 20
                        // cycle through six dot patterns.
                        if (RankMatchLayer.this.count > 30) {
                            stopTimer();
                            dismiss();
                        } else if (RankMatchLayer.this.count > 20) {
                            mTvInfo.setText("匹配成功");
                            mTvInfo.setTextColor(Color.parseColor("#e46a2e"));
                        } else {
                            // Example: count 8 gives step 2 and count 12 gives 0, so the last
                            // pattern shows on multiples of six.
                            int step = RankMatchLayer.this.count % 6;

                            if (step == 1) {
                                mTvInfo.setText("匹配对手中\n.      ");
                            } else if (step == 2) {
                                mTvInfo.setText("匹配对手中\n..     ");
                            } else if (step == 3) {
                                mTvInfo.setText("匹配对手中\n...    ");
                            } else if (step == 4) {
                                mTvInfo.setText("匹配对手中\n... .  ");
                            } else if (step == 5) {
                                mTvInfo.setText("匹配对手中\n... .. ");
                            } else if (step == 0) {
                                mTvInfo.setText("匹配对手中\n... ...");
                            }
                        }
                    }
                });
            }
        };

        // 定时执行
        mTimer = new Timer();
        // The first tick comes after 100 ms and then one every 100 ms, so dismiss happens on tick
        // 31, about 3.1 seconds after start.
        mTimer.schedule(mTask, 100, 100);
    }

    /**
     * Calling this again after stopping does nothing, because mTimer is then null.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
