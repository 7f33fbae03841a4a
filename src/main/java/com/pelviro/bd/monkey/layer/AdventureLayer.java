/*
 * Builds the adventure screen from its layout and wires three entries: the task and mine buttons
 * start their activities, and the rank button opens a RankLayer. showRank lets callers on any
 * thread show or hide the rank button. showGuide runs a newbie guide whose onLeave opens the task
 * screen and calls HttpRequest.saveGuide with 1001.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelviro.bd.monkey.MineActivity;
import com.pelviro.bd.monkey.TaskActivity;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

//探险
public class AdventureLayer extends CustomView {
    /**
     * Used for the rank layer, the guide and runOnUiThread; showRank and showGuide cast it to
     * Activity, so the layer must be built with an Activity context.
     */
    private Context mContext;

    private View mRank;
    public AdventureLayer(final Context context) {
        super(context, null, R.layout.monkey_adventure_layout);
        mContext = context;
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);

        view.findViewById(R.id.adventure_task).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is dropped whenever CUtils.click returns false for this view, and no
                // screen is opened.
                if (!CUtils.click(v)) {
                    return;
                }
                Intent intent = new Intent(MainHostApplication.getContext(), TaskActivity.class);
                // The intent starts from the application context rather than an Activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);
            }
        });

        view.findViewById(R.id.adventure_mine).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }
                Intent intent = new Intent(MainHostApplication.getContext(), MineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);
            }
        });

        mRank = view.findViewById(R.id.adventure_rank);
        mRank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }

                // A RankLayer is only built when CUtils.isStayView returns false for "RankLayer",
                // the same string the new layer is tagged with.
                if (!CUtils.isStayView(mContext, "RankLayer")) {
                    RankLayer rank = new RankLayer(mContext);
                    rank.setTag("RankLayer");
                    rank.showWithScale();
                }
            }
        });
    }

    @Override
    protected void onEnter() {
    }

    /**
     * Posts to the UI thread so it can be called from a network callback. A show value of 1 makes
     * the rank button visible, and any other value removes it from layout. It relies on initView
     * having run, since that is where mRank is set.
     */
    public void showRank(final int show) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRank.setVisibility(show == 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void showGuide() {
        NewbieGuide guide = new NewbieGuide((Activity) mContext, R.layout.monkey_guide_task);
        guide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {
            @Override
            public void onEnter(View view) {}

            @Override
            public void onLeave() {
                Intent intent = new Intent(MainHostApplication.getContext(), TaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);
                HttpRequest.getInstance().saveGuide(1001, null);
            }
        });
        guide.show();
    }
}
