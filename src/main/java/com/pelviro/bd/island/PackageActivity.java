/*
 * Shows a paged list of goods for one scene type and reacts to goods operations that arrive as
 * handler messages. onCreate reads the scene type from the launch extras, builds the views and has
 * detail fetch page 1. Each response is parsed into CGoods on the UI thread and merged into
 * mGoodsList, which the adapter is built on. Pulling up at the list bottom asks for the page after
 * mPage. A message with what 48 hands its Bundle to onGoodsOperate, which may show sale or use
 * toasts, removes the matching item, lowers mTotal and redraws.
 */
package com.pelviro.bd.island;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviro.bd.island.adapter.GoodsAdapter;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CAttr;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.model.CToastMsg;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomListView;
import com.pelviro.bd.island.view.CustomToast;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity  extends BaseActivity {


    private Context mContext;

    /**
     * Bound to this activity at construction; handleMessage casts that holder back to
     * PackageActivity.
     */
    @Handle(name = "PackageActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);


    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T bind) {
            super(bind);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after the activity is gone or closing, so a missing holder
            // or a finishing activity makes the message a no-op.
            if(this.getHolder() == null){
                return;
            }
            PackageActivity activity = (PackageActivity) this.getHolder();
            if(activity == null || activity.isFinishing()){
                return;
            }

            // Any other what value is ignored; the Bundle is read for attr, salePrice and
            // playerPackageId.
            if (msg.what == 48) {   //商品操作
                activity.onGoodsOperate(msg.getData());
            }
        }
    }



    /**
     * Highest page number that returned at least one item; it starts at 1 because onCreate loads
     * page 1 first.
     */
    private int mPage = 1;
    private CustomListView mBox;

    private TextView mTextNormal;

    private GoodsAdapter mAdapter;

    /**
     * Scene type sent to getPackageList; it stays 0 when the intent has no extras or no sceneType
     * key, since getInt defaults to 0.
     */
    private int mSceneType;
    /**
     * List the adapter is created from; onDestroy clears it and sets it to null, so every reader
     * checks for null first.
     */
    private CopyOnWriteArrayList<CGoods> mGoodsList = null;

    /**
     * Item count from the last server response, lowered by one for each item removed so it keeps
     * matching mGoodsList in updateView's end check.
     */
    private int mTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.island_package);

        try {
            // A registration failure is only logged, and the screen still loads.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }

        mContext = this;
        mGoodsList = new CopyOnWriteArrayList<CGoods>();

        Intent intent = this.getIntent();
        if(intent.getExtras() != null) {
            Bundle bundle = this.getIntent().getExtras();
            try {
                mSceneType = bundle.getInt("sceneType");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Views must exist before detail runs, because its callback ends in updateView, which uses
        // mBox and mTextNormal.
        initView();
        detail(mPage);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();

        HandleManager.getInstance().free(this, this.getClass());
        HandleManager.getInstance().postMessage(153);

        // Nulling the list makes any later HTTP callback or updateView run return early, since
        // each checks it for null.
        if(mGoodsList != null){
            mGoodsList.clear();
            mGoodsList = null;
        }
    }

    protected void initView(){

        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBox =  this.findViewById(R.id.listView);
        // Only pull-up paging is wired; downUpdateListData does nothing, so page 1 is requested
        // only from onCreate.
        mBox.closeHeaderStatus();

        mBox.setCallback(new CustomListView.ICustomUpdateListViewBack() {
            @Override
            public void upUpdateListData() {
                // The counter only advances once the page's items have loaded, so a failed load is
                // retried on the next pull.
                detail(mPage + 1);
            }

            @Override
            public void downUpdateListData() {

            }
        });
        mTextNormal =  this.findViewById(R.id.list_normal);


    }

    /**
     * Builds up to two toasts from the Bundle and then always drops the item and redraws. Example:
     * salePrice 30 shows a sale toast reading +30 with the coin icon; an attr whose blood is 5
     * also shows a use toast reading +5.
     */
    public void onGoodsOperate(Bundle bundle) {
        String packageInfo= bundle.getString("attr");
        int salePrice = bundle.getInt("salePrice");
        long playerPackageId = bundle.getLong("playerPackageId");

        // Gson returns null for a null or empty attr string, which skips the use toast below.
        CAttr useGoods = new Gson().fromJson(packageInfo, CAttr.class);

        // A zero or missing salePrice (getInt gives 0) shows no sale toast.
        if (salePrice > 0) {
            CToastMsg msg = new CToastMsg();
            List<CToastMsg.Attr> list = new ArrayList<>();
            list.add(Objects.requireNonNull(msg).new Attr(R.drawable.island_coin, String.format("+%d", salePrice), Color.parseColor("#fcd24c"), 3, Color.parseColor("#6c5431")));
            msg.setAttrs(list);

            msg.setAttr_title(msg.new Attr(0, "出售成功", Color.parseColor("#fcd24c"), 2, Color.parseColor("#6c5431")));
            CustomToast.showToast(MainHostApplication.getContext(), msg);
        }

        if (useGoods != null) {
            CToastMsg msg = new CToastMsg();
            List<CToastMsg.Attr> list = new ArrayList<>();
            // Only the first positive stat in the order blood, attack, strong, stamina is shown;
            // attack 3 with stamina 2 gives a single +3 attack line.
            if (useGoods.getBlood() > 0) {
                list.add(Objects.requireNonNull(msg).new Attr(R.drawable.island_blood, String.format("+%d", useGoods.getBlood()), Color.parseColor("#ca5d6c"), 0, 0));
            } else if (useGoods.getAttack() > 0) {
                list.add(Objects.requireNonNull(msg).new Attr(R.drawable.island_attack, String.format("+%d", useGoods.getAttack()), Color.parseColor("#2baa7f"), 0, 0));
            } else if (useGoods.getStrong() > 0) {
                list.add(Objects.requireNonNull(msg).new Attr(R.drawable.island_strong, String.format("+%d", useGoods.getStrong()), Color.parseColor("#2baa7f"), 0, 0));
            } else if (useGoods.getStamina() > 0) {
                list.add(Objects.requireNonNull(msg).new Attr(R.drawable.island_power, String.format("+%d", useGoods.getStamina()), Color.parseColor("#ca5d6c"), 0, 0));
            }
            // When no stat is positive, no use toast appears.
            if (list.size() > 0) {
                msg.setAttrs(list);

                msg.setAttr_title(Objects.requireNonNull(msg).new Attr(0, "食用成功", Color.parseColor("#fcd24c"), 2, Color.parseColor("#6c5431")));
                CustomToast.showToast(MainHostApplication.getContext(), msg);
            }
        }
        // Removal and redraw happen even when neither toast was shown.
        removeGoodsWithId(playerPackageId);
        updateView();
    }

    /**
     * Work is posted to the UI thread so any caller can use this.
     */
    private void updateView(){
        PackageActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mGoodsList == null){
                    return;
                }
                // Passes whether the loaded count has reached the server total; 10 loaded of 25 is
                // false, while removing one of 25 loaded items also lowers the total to 24, so it
                // stays true.
                mBox.updateBottomResult(mGoodsList.size() == mTotal);
                mTextNormal.setVisibility(mGoodsList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                mTextNormal.setText("背包空空的\n请前往冒险获取~");
                list();
            }
        });
    }

    /**
     * First call creates the adapter and item listener; later calls only notify the adapter that
     * mGoodsList changed.
     */
    private void list(){
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }else{
            if(mGoodsList == null){
                return;
            }
            mAdapter = new GoodsAdapter(mContext, R.layout.island_goods_detail_item, mGoodsList);
            mBox.setAdapter(mAdapter);
            mBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });
        }
    }



    /**
     * Removes at most the first item whose id equals packageId and lowers mTotal for it; an
     * unknown id changes nothing. Both null checks return early once onDestroy has cleared the
     * field.
     */
    private void removeGoodsWithId( long packageId){
        CopyOnWriteArrayList<CGoods> goodsList = mGoodsList;
        if(goodsList == null){
            return;
        }
        synchronized (goodsList) {
            if(mGoodsList == null){
                return;
            }
            for (int i = 0; i < mGoodsList.size(); i++) {
                if (mGoodsList.get(i).getId() == packageId) {
                    mGoodsList.remove(i);
                    mTotal--;
                    break;
                }
            }
        }
    }

    /**
     * Fetches one page and merges it on the UI thread: page 1 replaces the list, later pages
     * append. A response that is not a JSONObject is ignored. Example: with mPage 2 a pull
     * requests page 3; four items are appended and mPage becomes 3, while an empty list leaves
     * mPage at 2.
     */
    private void detail(int page){
        HttpRequest.getInstance().getPackageList(mSceneType, page, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {

                if (object instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) object;
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // The total is updated even when list is absent, so updateView's end check
                    // uses the new value.
                    mTotal = jsonObject.optInt("total");

                    PackageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A missing list still redraws; after onDestroy, updateView's own null
                            // check stops it.
                            if(jsonArray == null || mGoodsList == null){
                                updateView();
                                return;
                            }

                            try {
                                if(page == 1){
                                    mGoodsList.clear();
                                }
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CGoods goods = gson.fromJson(((JSONObject) jsonArray.get(i)).toString(), CGoods.class);
                                    // Each item loaded here is tagged with scene type 1, whatever
                                    // mSceneType is.
                                    goods.setSceneType(1);
                                    mGoodsList.add(goods);
                                }
                                if (jsonArray.length() > 0) {
                                    mPage = page;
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
