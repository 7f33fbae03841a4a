/*
 * Adventure panel with three entries: a rank list, a task entry and a PvP entry whose button
 * showRank can show or remove. The task entry first asks the server for the current game scene
 * through HttpRequest.selectGameScene; a positive instanceId starts RiskActivity for that
 * instance, otherwise a TaskLayer is shown. A layer opens only when CUtils.isStayView does not
 * report one with the same tag, and the context is cast to Activity for UI-thread posting and
 * finishing checks.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.pelviro.bd.island.RiskActivity;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import org.json.JSONObject;

public class AdventureLayer extends CustomView implements View.OnClickListener {

    @Handle(name = "AdventureLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    private Context mContext;

    public AdventureLayer(Context context) {
        super(context, null, R.layout.island_adventure);
        mContext = context;
    }

    private View mTaskNews;
    private View mRank;

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTaskNews = view.findViewById(R.id.task_news);
        view.findViewById(R.id.tv_task).setOnClickListener(this);
        view.findViewById(R.id.tv_rank).setOnClickListener(this);
        mRank = view.findViewById(R.id.tv_rank2);
        mRank.setOnClickListener(this);
    }

    @Override
    protected void onEnter() {
    }

    /**
     * Status 1 shows the PvP button and any other value uses GONE, so the button takes no space.
     * The change is posted to the UI thread, so a network callback can call this.
     */
    public void showRank(final int status) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRank.setVisibility(status == 1 ? VISIBLE : GONE);
            }
        });
    }


    @Override
    protected void onLeave() {
        // Releases this layer from HandleManager together with its class.
        HandleManager.getInstance().free(this, this.getClass());
    }

    private void updateView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!CUtils.click(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_rank:
                if (CUtils.isStayView(mContext, "RankLayer")) return;
                RankLayer rankLayer = new RankLayer(mContext);
                rankLayer.setTag("RankLayer");
                rankLayer.show();
                break;
            case R.id.tv_task:
                HttpRequest.getInstance().selectGameScene(new HttpCallback.HttpClientListener() {
                    @Override
                    public void onCallback(Object result) {
                        // A result that arrives while the Activity is finishing is dropped, so
                        // nothing is opened for a closing screen.
                        if (mContext != null && ((Activity) mContext).isFinishing()) return;
                        if (result instanceof JSONObject) {
                            JSONObject obj = (JSONObject) result;
                            // optInt returns 0 when instanceId is missing or not a number, so such
                            // a reply takes the TaskLayer branch; an id of 12 would start
                            // RiskActivity with playerInstanceId 12.
                            if (obj.optInt("instanceId") > 0) {
                                Intent intent = new Intent(mContext, RiskActivity.class);
                                // The intent is started from the application context, which needs
                                // FLAG_ACTIVITY_NEW_TASK because it is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Bundle extras = new Bundle();
                                extras.putInt("playerInstanceId", obj.optInt("instanceId"));
                                intent.putExtras(extras);
                                MainHostApplication.getContext().startActivity(intent);
                            } else {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The TaskLayer is built on the UI thread, and the
                                        // isStayView check also runs there, just before the layer
                                        // is added.
                                        if (CUtils.isStayView(mContext, "TaskLayer")) return;
                                        TaskLayer taskLayer = new TaskLayer(mContext);
                                        taskLayer.setTag("TaskLayer");
                                        taskLayer.show();
                                    }
                                });
                            }
                        }
                    }
                });
                break;
            case R.id.tv_rank2:
                if (CUtils.isStayView(mContext, "PvpLayer")) return;
                PvpLayer pvpLayer = new PvpLayer(mContext);
                pvpLayer.setTag("PvpLayer");
                pvpLayer.show();
                break;
        }
    }


    /**
     * Handler that only checks that the holder still exists and the layer is not over; it reacts
     * to no message.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null) return;
            AdventureLayer v = (AdventureLayer) getHolder();
            if (v == null) return;
            if (v.isLayerOver()) return;
        }
    }

}
