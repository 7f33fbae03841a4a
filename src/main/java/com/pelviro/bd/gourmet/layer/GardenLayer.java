/*
 * Shows the garden's land plots in a grid and lets the user act on each one. On enter, detail()
 * fetches the land list, parses it on the UI thread into the shared mCLandList, and calls list()
 * to bind or refresh the adapter. If any plot still has ripe seconds, a one-second timer counts
 * them down and redraws the grid. Taps unlock, seed, inspect or harvest a plot, and unlock and
 * harvest post message 153, which MyHandler turns back into a fresh detail() call. onLeave clears
 * the list, stops the timer and frees the handler registration.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.adapter.LandAdapter;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.model.CLand;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GardenLayer extends CustomView {

    private GridView mGrid;
    private LandAdapter mAdapter;
    /**
     * One list object is shared by the adapter, the timer and the click listener, and it is filled
     * in place. onLeave sets it to null, which the timer and parse runnables check so they stop
     * touching it.
     */
    private List<CLand> mCLandList;
    private Context mContext;
    /**
     * handleMessage below reloads the land list when it receives code 40 or 153.
     */
    @Handle(name = "GardenLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);


    public GardenLayer(Context context) {
        super(context, null, R.layout.gourmet_garden);
        try {
            // A registration failure is only printed, and construction still completes.
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        mContext = context;
        // Created empty here so the first detail() response has a list to fill before the adapter
        // exists.
        mCLandList = new ArrayList<>();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        detail();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        // Once this is null, pending timer ticks and parse callbacks return early instead of
        // refilling a layer that is leaving.
        if (mCLandList != null) {
            mCLandList.clear();
            mCLandList = null;
        }

        stopTimer();
        HandleManager.getInstance().free(this, getClass());
        HttpRequest.getInstance().remind(null);
    }

    private Timer mTimer;

    /**
     * 开始定时器
     */
    public void startTimer() {
        // The Timer runs on its own thread, so each tick is posted to the grid so that the list
        // and adapter are only changed on the UI thread.
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCLandList == null) {
                            return;
                        }

                        int mSeconds = 0;

                        // Each tick lowers every positive countdown by one and stops at zero. For
                        // example, 3 becomes 2 and 0 stays 0. The timer keeps redrawing after all
                        // plots reach zero until detail() or onLeave stops it.
                        for (int i = 0; i < mCLandList.size(); i++) {
                            mSeconds = mCLandList.get(i).getRipeSeconds();
                            if (mSeconds > 0)
                                mCLandList.get(i).setRipeSeconds(--mSeconds);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
        };

        mTimer = new Timer();
        // The first tick comes one second after start, and then one every second.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        // The null check makes repeated stops harmless. detail() relies on this before it starts a
        // new timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mGrid = (GridView) view.findViewById(R.id.land_box);
    }

    public void list() {

        // The adapter holds the same list object that detail() refills, so after the first call a
        // notify is enough.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new LandAdapter(mContext, R.layout.gourmet_model_land_item, mCLandList);
            mGrid.setAdapter(mAdapter);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap is dropped whenever CUtils.click returns false.
                    if (!CUtils.click(null)) {
                        return;
                    }

                    // Guards against a position that no longer exists after a reload has shrunk
                    // the list.
                    if (mCLandList.size() > position) {
                        CLand item = mCLandList.get(position);
                        // Status 0 leads to unlocking. A VIP plot tapped by a user without VIP
                        // opens the shop instead of sending the unlock request.
                        if (item.getStatus() == 0) {
                            if (item.isVip() && UserInfo.getInstance().getUser().hasVip() == false) {
                                CUtils.startShop(mContext);
                            } else {
                                unlockLand(item.getLandId());
                            }
                        } else if (item.getStatus() == 2) {
                            if (item.getRipeSeconds() > 0) {

                                // The tag set two lines below is the same string passed to
                                // isStayView, which is how an open detail layer is found.
                                if (CUtils.isStayView(mContext, "LandDetailLayer")) {
                                    return;
                                }

                                LandDetailLayer mLandDetailLayer = new LandDetailLayer(mContext);
                                mLandDetailLayer.setTag("LandDetailLayer");
                                mLandDetailLayer.setLandData(item);
                                mLandDetailLayer.showWithScale();
                            } else {
                                receive(item.getId());
                            }
                        } else if (item.getStatus() == 1) {

                            if (CUtils.isStayView(mContext, "SeedLayer")) {
                                return;
                            }

                            SeedLayer mSeedLayer = new SeedLayer(mContext);
                            mSeedLayer.setTag("SeedLayer");
                            mSeedLayer.setLandData(item);
                            mSeedLayer.showWithScale();
                        }
                    }
                }
            });
        }
    }

    private void refresh() {
        detail();
    }

    /**
     * 获取土地
     */
    private void detail() {
        HttpRequest.getInstance().landList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                // Responses that are not a JSONArray are ignored, so the current list and timer
                // stay as they were.
                if (data instanceof JSONArray) {
                    final JSONArray object = (JSONArray) data;
                    // mContext is cast to Activity, so this layer must be built with an Activity
                    // context.
                    if (mContext != null && !((Activity) mContext).isFinishing()) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mCLandList == null) {
                                    return;
                                }
                                Gson gson = new Gson();

                                boolean isGrow = false;

                                try {
                                    // The list is cleared and refilled in place. If a
                                    // JSONException stops the loop partway, only the plots parsed
                                    // so far are shown, and isGrow reflects only them.
                                    mCLandList.clear();
                                    for (int i = 0; i < object.length(); i++) {
                                        CLand land = gson.fromJson(((JSONObject) object.get(i)).toString(), CLand.class);
                                        if (land.getRipeSeconds() > 0) {
                                            isGrow = true;
                                        }
                                        mCLandList.add(land);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                list();
                                // 停止定时
                                stopTimer();
                                if (isGrow) {
                                    startTimer();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 解锁土地
     */
    private void unlockLand(int id) {
        HttpRequest.getInstance().unlockLand(id, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                // Code 153 is posted whatever the response is, so the grid reloads after every
                // unlock attempt.
                HandleManager.getInstance().postMessage(153);
            }
        });
    }

    /**
     * 收获
     */
    private void receive(long id) {
        HttpRequest.getInstance().landReceive(id, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof JSONArray) {
                    final JSONArray object = (JSONArray) data;
                    // The reload is posted before the award dialog is built, and only when the
                    // harvest reply is a JSONArray.
                    HandleManager.getInstance().postMessage(153);

                    if (mContext != null && !((Activity) mContext).isFinishing()) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                // The whole array is parsed as award goods. A null result, or an
                                // AwardLayer already shown, skips the dialog.
                                List<CAwardGoods> awardGoodsList = gson.fromJson(object.toString(), new TypeToken<List<CAwardGoods>>() {
                                }.getType());

                                if (CUtils.isStayView(mContext, "AwardLayer") || awardGoodsList == null) {
                                    return;
                                }

                                AwardLayer mAwardLayer = new AwardLayer.Builder(mContext).create();
                                mAwardLayer.setGoodList(awardGoodsList);
                                mAwardLayer.show();
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Holds the layer through WeakHandler and casts getHolder() back to GardenLayer when a message
     * arrives.
     */
    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() != null) {
                GardenLayer holder = (GardenLayer) getHolder();
                // Messages that arrive after the layer is over are dropped, so no reload starts on
                // a finished layer.
                if (holder == null || holder.isLayerOver()) {
                    return;
                }

                // Codes 40 and 153 both reload the land list, and every other code is ignored.
                switch (msg.what) {
                    case 40:
                        holder.refresh();
                        break;
                    case 153:
                        holder.refresh();
                        break;
                }
            }
        }
    }
}
