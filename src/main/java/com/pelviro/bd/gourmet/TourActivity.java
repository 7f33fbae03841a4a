/*
 * A hub screen that opens the task list activity or the garden, match or rank layer, and shows two
 * reminder icons driven by UserInfo's CHot flags. The handler is registered in onCreate and freed
 * in onDestroy. Messages 151 and 153 re-run updateView; TaskActivity posts 153 after a fight.
 */
package com.pelviro.bd.gourmet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelviro.bd.gourmet.layer.GardenLayer;
import com.pelviro.bd.gourmet.layer.MatchLayer;
import com.pelviro.bd.gourmet.layer.RankLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CHot;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

public class TourActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView mGardenNews; // 庭院图标
    private ImageView mGameNews;

    /**
     * HandleManager registers this handler under the annotation's name, and MyHandler receives its
     * messages.
     */
    @Handle(name = "TourActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gourmet_activity);
        initView(getWindow().getDecorView());
        try {
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException exception) {
            exception.printStackTrace();
        }
        // Sets the initial icon state; initView must run first because updateView uses the icon
        // views it looks up.
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike TaskActivity, which frees in onPause when finishing, this frees the handler only
        // on destroy.
        HandleManager.getInstance().free(this, this.getClass());
    }

    private void initView(View view) {
        view.findViewById(R.id.ll_task).setOnClickListener(this);
        view.findViewById(R.id.ll_garden).setOnClickListener(this);
        view.findViewById(R.id.ll_match).setOnClickListener(this);
        view.findViewById(R.id.ll_rank).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }
                finish();
            }
        });
        mGardenNews = view.findViewById(R.id.iv_garden_news);
        mGameNews = view.findViewById(R.id.iv_game_news);
    }

    /**
     * 更新视图信息
     */
    public void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When CHot is null both icons keep whatever visibility they already had.
                CHot hot = UserInfo.getInstance().getHot();
                if (hot != null) {
                    // Hidden icons use INVISIBLE, so they keep their space in the layout.
                    mGardenNews.setVisibility(hot.isManorHasRemind() ? View.VISIBLE : View.INVISIBLE);
                    mGameNews.setVisibility(hot.isMedalHasRemind() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps rejected by CUtils.click do nothing.
        if (!CUtils.click(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_task) {
            Intent intent = new Intent(MainHostApplication.getContext(), TaskActivity.class);
            // The launch goes through the application context, which Android only allows with
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainHostApplication.getContext().startActivity(intent);
        } else if (id == R.id.ll_garden) {
            String garden = "GardenLayer" ;
            // Each layer is tagged with a fixed string, and a new one is built and shown only when
            // CUtils.isStayView returns false for that tag.
            if (!CUtils.isStayView(mContext,garden)) {
                GardenLayer gardenLayer = new GardenLayer(mContext);
                gardenLayer.setTag(garden);
                gardenLayer.showWithScale();
            }
        } else if (id == R.id.ll_match) {
            String match = "MatchLayer" ;
            if (!CUtils.isStayView(mContext,match)) {
                MatchLayer matchLayer = new MatchLayer(mContext);
                matchLayer.setTag(match);
                matchLayer.showWithScale();
            }
        } else if (id == R.id.ll_rank) {
            String layer = "RankLayer" ;
            if (!CUtils.isStayView(mContext,layer)) {
                RankLayer rankLayer = new RankLayer(mContext);
                rankLayer.setTag(layer);
                rankLayer.showWithScale();
            }
        }
    }

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null) {
                return;
            }
            TourActivity activity = (TourActivity) getHolder();
            // Messages are dropped once the activity is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Both codes only refresh the reminder icons.
                case 151:
                case 153: {
                    activity.updateView();
                }
                break;
            }
        }
    }
}
