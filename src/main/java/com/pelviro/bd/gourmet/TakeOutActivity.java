/*
 * Shows a player's takeout orders. onCreate reads playerId from the intent, calls
 * HandleManager.paste for this class and requests the order list. The callback parses the response
 * into COutOrder objects, and list rebuilds the rows on the UI thread. A 153 message reaching
 * MyHandler repeats the request, and onDestroy calls HandleManager.free for this class.
 */
package com.pelviro.bd.gourmet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.item.OrderItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.COutOrder;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TakeOutActivity extends BaseActivity {

    private LinearLayout mBox;

    private long mPlayerId;

    private List<COutOrder> mCOutOrderList;

    /**
     * The annotated handler holds this activity for handleMessage; onCreate calls
     * HandleManager.paste and onDestroy calls free for this class.
     */
    @Handle(name = "TakeOutActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gourmet_take_out);
        initView(getWindow().getDecorView());

        try {
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }

        mCOutOrderList = new ArrayList<>();

        // Without extras mPlayerId stays 0, and Bundle.getLong also yields 0 when the key is
        // absent.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            try {
                mPlayerId = bundle.getLong("playerId");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        takeoutOrderList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mCOutOrderList != null) {
            mCOutOrderList.clear();
            mCOutOrderList = null;
        }
        HandleManager.getInstance().free(this, getClass());
    }

    private void initView(View view) {
        mBox = view.findViewById(R.id.order_box);
        view.findViewById(R.id.close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean canClick = CUtils.click(v);
                        if (!canClick) {
                            return;
                        }
                        finish();
                    }
                });
    }

    // Reuses order items found by tag and adds new ones as needed.
    public void list() {
        if (mCOutOrderList == null) {
            return;
        }

        final int size = mCOutOrderList.size();
        // Rows are tagged item0, item1 and so on in list order; an existing row with the tag is
        // refilled and a missing one is created.
        for (int i = 0; i < size; i++) {
            final String tag = "item" + i;
            OrderItem item = mBox.findViewWithTag(tag);
            if (item == null) {
                item = new OrderItem(this, null);
                item.setTag(tag);
                mBox.addView(item);
            }
            item.setOrderItemData(mCOutOrderList.get(i));
        }
        // Removes leftover rows from a longer earlier list, stopping at the first missing tag, so
        // tags must stay contiguous from item0. With 5 rows and 3 orders, item0 to item2 are
        // refilled and item3 and item4 removed.
        for (int i = size; ; i++) {
            View extra = mBox.findViewWithTag("item" + i);
            if (extra == null) {
                break;
            }
            mBox.removeView(extra);
        }
    }

    private void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list();
            }
        });
    }

    private void refresh() {
        takeoutOrderList();
    }

    /**
     * A JSONArray response replaces the list wholesale; if parsing throws, the previous list stays
     * and is shown again. list touches views, so updateView posts it to the UI thread.
     */
    private void takeoutOrderList() {
        HttpRequest.getInstance().takeoutOrderList(mPlayerId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                if (obj instanceof JSONArray) {
                    try {
                        JSONArray array = (JSONArray) obj;
                        Gson gson = new Gson();
                        mCOutOrderList = gson.fromJson(array.toString(), new TypeToken<List<COutOrder>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updateView();
                }
            }
        });
    }

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message when no activity is held or it is finishing, so no request starts
            // for a closing screen.
            if (getHolder() == null) return;

            final TakeOutActivity activity = (TakeOutActivity) getHolder();
            if (activity == null) return;

            if (activity.isFinishing()) return;

            if (msg.what == 153) {
                activity.refresh();
            }
        }
    }

}
