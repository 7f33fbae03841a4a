/*
 * Loads the decoration goods of scene type 2 and shows them in a grid. onCreate registers this
 * activity's handler with HandleManager, builds the view and calls detail, which requests the list
 * over HTTP. The response is parsed on the UI thread into mGoodsList, and updateView then calls
 * list, which creates the GoodsAdapter once and afterwards only notifies it. Message code 49 on
 * the handler repeats the fetch, and tapping a cell opens a GoodsMoreLayer for that item unless
 * one is already showing. onDestroy unregisters the handler and nulls the list, which the parse
 * step checks before touching it.
 */
package com.pelviro.bd.island;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.pelviro.bd.island.adapter.GoodsAdapter;
import com.pelviro.bd.island.layer.GoodsMoreLayer;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启智装饰 - 界面
 */

public class EquipActivity extends BaseActivity {

    private GridView mGrid;
    private Context mContext;
    private GoodsAdapter mAdapter;
    /**
     * Backing list shared by the adapter and the parse step; it is cleared and refilled in place
     * so the adapter keeps the same reference. It is null after onDestroy.
     */
    private CopyOnWriteArrayList<CGoods> mGoodsList = null;

    @Handle(name = "EquipActivity") public MyHandler<Activity> handler = new MyHandler<>(this);

    /**
     * Static so it holds no implicit reference to the activity; the activity is reached only
     * through getHolder, which may return null.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the holder is gone or the activity is finishing, so a refresh
            // never starts a request for a screen being torn down.
            if (getHolder() == null) {
                return;
            }
            EquipActivity activity = (EquipActivity) getHolder();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Code 49 reruns the goods request; any other code is ignored.
                case 49:
                    //刷新物品界面数据
                    activity.refresh();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registers the handler before the first fetch; a HandleException is only logged and
            // the screen still loads.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        mContext = this;
        // The list must exist before detail runs, because the response runnable returns early when
        // it is null.
        mGoodsList = new CopyOnWriteArrayList<>();
        this.setContentView(R.layout.island_equip);
        initView();
        // Starts the first load; the grid stays empty until the asynchronous callback fills the
        // list.
        detail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除装饰物品消息注册
        HandleManager.getInstance().free(this, this.getClass());
        // 清除数据对象
        if (mGoodsList != null) {
            // Clearing and nulling the list makes a response that arrives after destruction return
            // early instead of repopulating it.
            mGoodsList.clear();
            mGoodsList = null;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        findViewById(R.id.close)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EquipActivity.this.finish();
                            }
                        });
        mGrid = (GridView) findViewById(R.id.equip_box);
    }

    /**
     * 更新佩戴view
     */
    private void updateView() {
        // Activity.runOnUiThread runs the action at once when already on the UI thread, as it is
        // when called from detail's runnable.
        EquipActivity.this.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        EquipActivity.this.list();
                    }
                });
    }

    /**
     * 装饰物品列表
     */
    public void list() {
        // The adapter wraps mGoodsList itself, so after the first call only a change notice is
        // needed to show the refilled list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else if (mGoodsList != null) {
            mAdapter = new GoodsAdapter(mContext, R.layout.island_goods_item, mGoodsList);
            mGrid.setAdapter(mAdapter);

            mGrid.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> parent, View itemView, int position, long id) {
                            // Skips a tap on a position past the current list, e.g. with 3 items
                            // position 3 does nothing.
                            if (mGoodsList.size() > position) {
                                CGoods goods = mGoodsList.get(position);
                                boolean isStayView =
                                        CUtils.isStayView(mContext, "GoodsMoreLayer");
                                if (!isStayView) {
                                    GoodsMoreLayer goodsMoreLayer = new GoodsMoreLayer(mContext);
                                    goodsMoreLayer.setUseGoods(goods);
                                    goodsMoreLayer.setTag("GoodsMoreLayer");
                                    goodsMoreLayer.show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 刷新物品
     */
    private void refresh() {
        // A refresh is a full reload: the list is cleared and rebuilt from a new request.
        detail();
    }

    /**
     * 获取物品列表
     */
    private void detail() {
        HttpRequest.getInstance()
                .getDecorateList(
                        2,
                        new HttpCallback.HttpClientListener() {
                            @Override
                            public void onCallback(final Object obj) {
                                // A response that is not a JSONArray is ignored and the current
                                // list stays as it is.
                                if (obj instanceof JSONArray) {
                                    final JSONArray array = (JSONArray) obj;
                                    EquipActivity.this.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mGoodsList == null) {
                                                        return;
                                                    }
                                                    CGoods goods;

                                                    try {
                                                        // Cleared first so a reload replaces rather than
                                                        // appends; if parsing fails midway the list keeps
                                                        // only the items parsed before the error.
                                                        mGoodsList.clear();
                                                        Gson gson = new Gson();
                                                        for (int i = 0; i < array.length(); i++) {
                                                            // Each element is turned back into JSON text so Gson
                                                            // can map it onto CGoods.
                                                            final JSONObject object = (JSONObject) array.get(i);
                                                            goods =
                                                                    gson.fromJson(object.toString(), CGoods.class);
                                                            goods.setSceneType(2);
                                                            mGoodsList.add(goods);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (ArrayIndexOutOfBoundsException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Runs after both success and a caught error, so the
                                                    // grid is redrawn with whatever the list now holds.
                                                    updateView();
                                                }
                                            });
                                }
                            }
                        });
    }
}
