/*
 * Shows a ranked list with four tabs, one per type. onEnter fetches the selected tab's list
 * through HttpRequest.rankList and caches each response in mRankMap under the key index+1. The
 * selected tab's entries are copied into mRankList, which list() binds to a RankAdapter on the
 * ListView. Clicking a tab restyles the tab backgrounds, scrolls, retitles the layer, and then
 * either uses the cached list or fetches a new one. A handler is registered with HandleManager in
 * the constructor and freed in onLeave; its message 38 applies a like to the cached lists.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.island.adapter.RankAdapter;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CRank;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * The tab index, cache key and button are tied together: index i uses key i+1 and button
 * mResList.get(i).
 */
public class RankLayer extends CustomView implements View.OnClickListener {

    private Context mContext;

    // 组件
    private HorizontalScrollView mScrollView;

    private TextView mTitle;

    private ListView mBox;

    /**
     * Indexed by mCurrentIndex to build the title; onClick checks the length first, so an index
     * past this array leaves the title unchanged.
     */
    private String[] mTypeNames = new String[] {"生命", "力量", "防御", "耐力"};

    private RankAdapter mAdapter;

    /**
     * The selected tab, 0 to 3. It starts on the first tab, which is the one onEnter fetches.
     */
    private int mCurrentIndex = 0;

    /**
     * The backing list given to RankAdapter. It is only cleared and refilled, never reassigned, so
     * the adapter keeps reading the same object.
     */
    private CopyOnWriteArrayList<CRank> mRankList = null;

    /**
     * Fetched lists, keyed by the decimal string of index+1 (tab 2 uses key "3"). The map is set
     * to null in onLeave; the click runnable, rankLike and the fetch callback all check for null
     * and then return.
     */
    private Map<String, CopyOnWriteArrayList<CRank>> mRankMap;

    /**
     * The constructor passes this layer to HandleManager.paste and onLeave passes it to free.
     * handleMessage on this handler routes likes to rankLike.
     */
    @Handle( name = "RankLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    /**
     * Button ids in tab order. indexOf on a clicked view's id gives the tab index, or -1 for any
     * other view.
     */
    private List<Integer> mResList;

    public RankLayer(Context context) {
        super(context, R.layout.island_rank_layout);

        mContext = context;

        mRankMap = new HashMap<>();

        this.mRankList = new CopyOnWriteArrayList<>();

        // 资源id
        mResList = new ArrayList<>();

        mResList.add(R.id.btn_rank_1);
        mResList.add(R.id.btn_rank_2);
        mResList.add(R.id.btn_rank_3);
        mResList.add(R.id.btn_rank_4);

        // A failed registration is only printed, so construction still completes.
        try {
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        // Loads the list for mCurrentIndex. On a new layer that is tab 0, key "1".
        rankList();
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        // After the map is dropped, responses, click runnables and like messages that arrive later
        // return early.
        if (mRankMap != null) {
            mRankMap.clear();
            mRankMap  = null;
        }

        HandleManager.getInstance().free(this, this.getClass());
    }

    @Override
    protected void initView(View mLayer) {
        this.mTitle = mLayer.findViewById(R.id.title);
        this.mScrollView = mLayer.findViewById(R.id.scrollView);

        this.mBox  = mLayer.findViewById(R.id.listView);

        mLayer.findViewById(R.id.btn_rank_1).setOnClickListener(this);
        mLayer.findViewById(R.id.btn_rank_2).setOnClickListener(this);
        mLayer.findViewById(R.id.btn_rank_3).setOnClickListener(this);
        mLayer.findViewById(R.id.btn_rank_4).setOnClickListener(this);
    }

    /**
     * The first call creates the adapter over mRankList and attaches it; later calls only refresh
     * it. The adapter's type is set on every call so that rows render for the selected tab.
     */
    public void list() {
        if (mAdapter != null) {
            // 刷新排行列表
            mAdapter.setType(mCurrentIndex);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new RankAdapter(mContext, R.layout.island_model_rank_item, mRankList);
            mAdapter.setType(mCurrentIndex);

            mBox.setAdapter(mAdapter);
            mBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!CUtils.click(view)) return;

                    int mSize = mRankList.size();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (!CUtils.click(view)) return;

        // Returns -1 for ids not in mResList, and the check below then ignores the click.
        int mIndex = mResList.indexOf(view.getId());

        if (mIndex >= 0) {
            // Re-clicking the selected tab does nothing, so there is no refetch and no redraw.
            if (mIndex == mCurrentIndex) return;

            mCurrentIndex = mIndex;

            if (mContext != null) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRankMap == null) {
                            return;
                        }

                        // The width of the selected tab's text view, used to centre that tab in
                        // the scroll view.
                        int itemWidth = 0;

                        for (int i = 0; i < mResList.size(); i++) {
                            TextView txtItem = findViewById(mResList.get(i));

                            if (txtItem == null) {
                                continue;
                            }

                            if (mCurrentIndex == i) {
                                if (txtItem.getParent() != null) {
                                    ((LinearLayout) txtItem.getParent()).setBackgroundResource(R.drawable.island_shape_3588ae_half);
                                }

                                txtItem.requestLayout();

                                int w = txtItem.getWidth();

                                itemWidth = w;
                            } else {
                                if (txtItem.getParent() != null) {
                                    ((LinearLayout) txtItem.getParent()).setBackgroundResource(R.drawable.island_shape_45a081_half);
                                }

                                txtItem.requestLayout();
                            }
                        }

                        // Example: index 2, item width 100 and layer width 500 give 2*100 -
                        // (500-100)/2 = 0. The target can be zero or negative for the first tabs.
                        mScrollView.smoothScrollTo(mCurrentIndex * itemWidth - (getWidth() - itemWidth) / 2, 0);

                        if (mTypeNames.length > mCurrentIndex) {
                            mTitle.setText(String.format("%s排行榜", mTypeNames[mCurrentIndex]));
                            mTitle.requestLayout();
                        }

                        // The key for the new tab; index 3 gives "4".
                        String mKey = String.format("%d",mCurrentIndex + 1);

                        // A cached tab is copied into mRankList and redrawn without a request. An
                        // uncached tab is fetched, and the response fills both the cache and the
                        // list.
                        if (mRankMap.containsKey(mKey)) {
                            mRankList.clear();

                            CopyOnWriteArrayList<CRank> mList = mRankMap.get(mKey);

                            for (int i = 0; i < mList.size(); i++) {
                                mRankList.add(mList.get(i));
                            }

                            list();
                        } else {
                            rankList();
                        }
                    }
                });
            }
        }
    }

    public interface LeaveListen {
        void onLeave();
    }

    /**
     * 点赞
     */
    private void rankLike(int rankId, int mId) {
        // rankId is a zero-based tab index and becomes a key the same way mCurrentIndex does.
        String mKey = String.format("%d",rankId + 1);

        if (mRankMap == null) {
            return;
        }

        // Runs only when the liked type is cached. It marks the player as liked and adds one to
        // the like count in every cached type, then rebuilds mRankList from the liked type's list
        // when that type is the selected tab. Each message adds one more like.
        if (mRankMap.containsKey(mKey)) {
            final boolean mShown = mKey.equals(String.format("%d", mCurrentIndex + 1));

            if (mShown) {
                mRankList.clear();
            }

            // Every cached list is scanned because the same player can appear under several types;
            // later tab switches then show the raised count.
            Iterator<String> iterator = mRankMap.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();

                CopyOnWriteArrayList<CRank> mList = mRankMap.get(key);

                if (mList == null) {
                    continue;
                }

                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getPlayerId() == mId) {
                        mList.get(i).setHasLike(1);
                        mList.get(i).setLikeNum(mList.get(i).getLikeNum() + 1);
                    }

                    if (mShown && mKey.equals(key)) {
                        mRankList.add(mList.get(i));
                    }
                }
            }

            list();
        }
    }

    /**
     * 排行
     */
    private void rankList() {
        // The key is captured before the request. A response that arrives after a tab switch is
        // still cached under the tab it was requested for.
        final String mKey = String.format("%d",mCurrentIndex + 1);

        HttpRequest.getInstance().rankList(mCurrentIndex + 1, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object json) {
                // A reply that is not a JSONArray is dropped without touching the cache or the
                // list.
                if (!(json instanceof JSONArray)) {
                    return;
                }

                // The context is cast to Activity here and for runOnUiThread; a finishing Activity
                // skips the update.
                if (mContext == null  || ((Activity)mContext).isFinishing()) {
                    return;
                }

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    Gson gson = new Gson();

                    if (mRankMap == null) {
                        return;
                    }

                    // shown is false when the user moved to another tab during the request, and
                    // the result is then only cached.
                    final boolean shown = mKey.equals(String.format("%d", mCurrentIndex + 1));
                    if (shown) {
                        mRankList.clear();
                    }

                    List<CRank> mList = gson.fromJson(json.toString(),
                            new TypeToken<List<CRank>>() {
                            }.getType());

                    // Replaces any earlier entry for this key with a copy of the parsed list.
                    mRankMap.put(mKey, new CopyOnWriteArrayList<CRank>(mList));

                    if (!shown) {
                        return;
                    }

                    mRankList.clear();

                    for (int i = 0; i < mList.size(); i++) {
                        mRankList.add(mList.get(i));
                    }

                    list();
                    }
                });
            }
        });
    }

    /**
     * Holds the layer through WeakHandler. getHolder can return null, so that case is checked
     * before the cast.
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

            RankLayer T = (RankLayer)getHolder();

            if (T == null || T.isLayerOver()) {
                return;
            }

            // Only message 38 is handled. Its bundle carries the zero-based tab index under "type"
            // and the liked player's id under "playerId".
            switch (message.what) {
                case 38:
                    Bundle bundle = message.getData();

                    int rankId = bundle.getInt("type");
                    int mId = bundle.getInt("playerId");

                    T.rankLike(rankId, mId);
                    break;
            }
        }
    }
}
