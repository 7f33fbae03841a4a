/*
 * Shows a grid of goods fetched with getDecorateList(3) and reloads it when a handler message with
 * what 49 arrives. onCreate pastes the handler into HandleManager, creates mGoodsList, inflates
 * the layout and runs detail; each response replaces the whole list on the UI thread, and list
 * then creates or notifies the GridView's adapter. Tapping a cell opens a GoodsMoreLayer for that
 * item unless CUtils.isStayView reports one under that tag. onDestroy frees the handler and sets
 * the list to null so late callbacks stop.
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

public class PetActivity extends BaseActivity {


    private Context mContext;

    /**
     * Bound to this activity at construction; handleMessage casts that holder back to PetActivity.
     */
    @Handle(name = "PetActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);


    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T bind) {
            super(bind);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity is gone or finishing are dropped.
            if(this.getHolder() == null){
                return;
            }
            PetActivity activity = (PetActivity) this.getHolder();
            if(activity == null || activity.isFinishing()){
                return;
            }

            // Any other what value is ignored; 49 reloads the grid from the server.
            if (msg.what == 49) {   //操作宠物刷新
                activity.refresh();
            }
        }
    }

    private GoodsAdapter mAdapter;
    private GridView mGrid;
    /**
     * List the adapter is created from; null after onDestroy, which every reader checks.
     */
    private CopyOnWriteArrayList<CGoods> mGoodsList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A registration failure is only logged, and the screen still loads.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }

        mContext = this;
        mGoodsList = new CopyOnWriteArrayList<CGoods>();
        // initView looks up views from this layout, so the layout must be set before it runs.
        setContentView(R.layout.island_pet);

        initView();
        detail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HandleManager.getInstance().free(this, this.getClass());

        if(mGoodsList != null){
            mGoodsList.clear();
            mGoodsList = null;
        }
    }

    private void initView(){
        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mGrid = this.findViewById(R.id.pet_box);
    }

    private void updateView(){
        PetActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list();
            }
        });
    }

    /**
     * First call builds the adapter and tap handler; later calls only notify the adapter that
     * mGoodsList changed.
     */
    public void list(){
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }else{
            if(mGoodsList == null){
                return;
            }
            mAdapter = new GoodsAdapter(mContext, R.layout.island_goods_item, mGoodsList);
            mGrid.setAdapter(mAdapter);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if(mGoodsList == null){
                        return;
                    }

                    // The size check skips a tap on a position that a reload has since removed.
                    if(mGoodsList.size() > i){
                        CGoods goods = (CGoods) mGoodsList.get(i);
                        // The tag set below matches the name given to this check, which keeps a
                        // second layer from being stacked on the first.
                        if (!CUtils.isStayView(mContext, "GoodsMoreLayer")) {
                            GoodsMoreLayer petMoreLayer = new GoodsMoreLayer(mContext);
                            petMoreLayer.setUseGoods(goods);
                            petMoreLayer.setTag("GoodsMoreLayer");
                            petMoreLayer.show();
                        }
                    }
                }
            });
        }
    }


    /**
     * A refresh is a full reload of the grid, with no paging.
     */
    private void refresh(){
        detail();
    }

    /**
     * Anything but a JSONArray response is ignored, leaving the grid as it was.
     */
    private void detail(){
        HttpRequest.getInstance().getDecorateList(3, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {

                if (object instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) object;

                    PetActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mGoodsList == null){
                                return;
                            }
                            try {
                                // Clearing first makes each load a full replacement; five items
                                // shown and a reply of three leave three.
                                mGoodsList.clear();
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CGoods goods = gson.fromJson(((JSONObject) jsonArray.get(i)).toString(), CGoods.class);
                                    // Items loaded here are tagged with scene type 2.
                                    goods.setSceneType(2);
                                    mGoodsList.add(goods);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e2) {
                                e2.printStackTrace();
                            }

                            updateView();
                        }
                    });
                }
            }
        });
    }



}
