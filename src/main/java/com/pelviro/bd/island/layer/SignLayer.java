/*
 * Shows sign-in prizes two per row. onEnter requests the prize data through HttpRequest.permit.
 * The reply's prizes array is parsed into CSign objects and sorted by their natural order, and
 * list then builds or reuses one row per pair on the UI thread. A handler registered with
 * HandleManager in the constructor receives message 149 and sets status 3 on the matching prize.
 * onLeave frees the handler and clears the list and the rows.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.island.item.SignItem;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CSign;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignLayer extends CustomView {

    private Context mContext;

    // 组件
    private LinearLayout mBox;
    /**
     * Replaced by the parsed response. It becomes null in onLeave, after which award and list
     * return at once.
     */
    private List<CSign> mSignList;

    @Handle( name = "SignLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    public SignLayer(Context context) {
        super(context, null, R.layout.island_sign);

        mContext = context;

        mSignList = new ArrayList<>();

        try {
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
    }

    @Override
    protected void onEnter() {
        detail();
    }

    @Override
    protected void onLeave() {

        HandleManager.getInstance().free(this, this.getClass());

        if (mSignList != null) {
            mSignList.clear();
            mSignList = null;
        }

        if (mBox != null) {
            mBox.removeAllViews();
            mBox = null;
        }
    }

    /**
     * 更新奖励状态
     */
    private void award(int mId) {
        if (mSignList == null) return;

        for (int i = 0; i < mSignList.size();i ++) {
            if (mSignList.get(i).getId() == mId) {
                mSignList.get(i).setStatus(3);
                break;
            }
        }
    }

    public void list() {
        if (mSignList == null) return;

        // 容器
        mBox = findViewById(R.id.goods_box);

        int mCount = mSignList.size();

        // The row count is ceil(count/2); for example, 5 prizes give 3 rows, and the last row
        // holds one prize and an invisible second slot.
        for (int i = 0; i < Math.ceil(mCount * 1.0 / 2); i++) {
            // Rows are tagged box0, box1 and so on. A later call finds an existing row by its tag
            // and refills it instead of inflating another.
            String mTag = "box"+ i;
            View mItem = mBox.findViewWithTag(mTag);

            if (mItem == null) {
                // Inflated with attachToRoot false and then added, so the row takes its layout
                // params from mBox.
                mItem = LayoutInflater.from(mContext).inflate(R.layout.island_sign_item, mBox, false);
                mItem.setTag(mTag);

                mBox.addView(mItem);
            }

            // 第一个
            SignItem mItem1 = mItem.findViewById(R.id.goods_1);

            // 第二个
            SignItem mItem2 = mItem.findViewById(R.id.goods_2);

            CSign goods1 = null;
            CSign goods2 = null;

            // Row i takes prizes 2i and 2i+1.
            if (mCount > 2 * i) {
                goods1 = mSignList.get(2 * i);
            }

            if (mCount > 2 * i + 1) {
                goods2 = mSignList.get(2 * i + 1);
            }

            if (goods1 != null) {
                mItem1.setSignItemData(goods1);
            } else {
                mItem1.setVisibility(View.INVISIBLE);
            }

            if (goods2 != null) {
                mItem2.setSignItemData(goods2);
            } else {
                mItem2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 更新UI
     */
    public void updateView() {
        // The HTTP callback may not run on the UI thread, so list is posted to the Activity;
        // mContext must be an Activity for this cast.
        if (mContext != null) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list();
                }
            });
        }
    }

    /**
     * 详情
     */
    public void detail() {

        HttpRequest.getInstance().permit(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object json) {
                if (!(json instanceof JSONObject)) {
                    return;
                }

                JSONObject data = (JSONObject)json;

                int mSumNum = data.optInt("loginNum");

                JSONArray mJsonArray = data.optJSONArray("prizes");

                // When prizes is missing, the previous list is kept and sorted again.
                if (mJsonArray != null) {
                    Gson gson = new Gson();

                    mSignList = gson.fromJson(mJsonArray.toString(),
                            new TypeToken<List<CSign>>() {
                            }.getType());
                }

                if (mSignList == null) return;

                // Sorted as a copy and written back in that order. Collections.sort uses CSign's
                // natural ordering and throws ClassCastException unless CSign is Comparable.
                List mList = Arrays.asList(mSignList.toArray());

                Collections.sort(mList);

                mSignList.clear();
                mSignList.addAll(mList);

                updateView();
            }
        });
    }

    /**
     * Holds the layer weakly; messages are skipped when the layer is gone or isLayerOver reports
     * it finished.
     */
    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T t) {
            super(t);
        }

        @Override
        public void handleMessage(Message message) {
            if (getHolder() == null) {
                return;
            }

            SignLayer T = (SignLayer)getHolder();

            if (T == null || T.isLayerOver()) {
                return;
            }

            // Only message 149 is handled; prizeId in its bundle chooses the prize to update.
            switch (message.what) {
                case 149:
                    Bundle data = message.getData();

                    int mId = data.getInt("prizeId");

                    T.award(mId);

                    break;
            }
        }
    }
}
