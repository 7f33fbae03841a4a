/*
 * Plays a matching animation before a fight. onEnter starts a 100 ms timer, and each tick picks a
 * random name from CNames and posts it to mTvName. After 20 ticks the name is hidden and a success
 * text is shown, and after 30 ticks the timer stops and the layer dismisses itself. onLeave also
 * stops the timer. In MatchLayer, the leave listener on this layer is what starts FightActivity.
 */
package com.pelviro.bd.gourmet.layer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelviro.bd.gourmet.model.CNames;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MateLayer extends CustomView {
    private TextView mTvName;
    private TextView mTvInfo;
    /**
     * Tick counter, incremented on the Timer thread and read inside the runnable posted to
     * mTvName.
     */
    private int count = 0;
    private Timer mTimer;
    private Context mContext;

    public MateLayer(Context context) {
        super(context, null, R.layout.gourmet_mate);
        mContext = context;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTvName = view.findViewById(R.id.tv_name);
        mTvInfo = view.findViewById(R.id.tv_info);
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
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                count++;
                Random rand = new Random();
                // nextInt(size) returns 0 to size - 1, so every name, the last one too, can be picked.
                final int p = rand.nextInt(CNames.getNameList().size());
                final String name = (String) CNames.getNameList().get(p);
                mTvName.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a 100 ms period, ticks 1 to 20 (about 2 s) cycle names, ticks 21 to
                        // 30 show the success text, and tick 31 (about 3.1 s) closes the layer.
                        if (count > 30) {
                            stopTimer();
                            dismiss();
                        } else if (count > 20) {
                            mTvName.setVisibility(View.GONE);
                            mTvInfo.setText("匹配成功");
                        } else {
                            mTvName.setText(String.format("%s", name));
                        }
                    }
                });
            }
        };
        mTimer = new Timer();
        // The first tick comes after a 100 ms delay, then one every 100 ms.
        mTimer.schedule(mTimerTask, 100, 100);
    }

    /**
     * A second call does nothing, because mTimer is set to null after the first cancel.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
