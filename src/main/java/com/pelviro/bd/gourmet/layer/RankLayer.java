/*
 * Shows a six-tab leaderboard. Each tab button selects a rank type, and that type's list is either
 * fetched from the server or taken from a per-type cache, then shown by a RankAdapter. Tab index i
 * maps to the cache key and request type i+1. Replies are parsed with Gson and cached in mRankMap,
 * and they are copied into mRankList only if their tab is still selected. mRankList is the one
 * list object given to the adapter, so every refresh changes it in place and then calls list(). A
 * handler message marks a player as liked across all cached tabs, and onLeave drops the cache,
 * which pending callbacks check for null before touching views.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.adapter.RankAdapter;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CRank;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

@SuppressWarnings("unchecked")
public class RankLayer extends CustomView implements View.OnClickListener {
    private StrokeTextView mTitle;
    private HorizontalScrollView mScrollView;
    private ListView mBox;

    /**
     * Created by the first list() call and reused by every later call.
     */
    private RankAdapter mAdapter;
    /**
     * View ids of the six tab buttons. A button's position here is the tab index used for
     * mCurrentIndex, for mTypeNames and, plus one, for the request type.
     */
    private List<Integer> mResList;
    private String[] mTypeNames = {
            "收入","客流","美味","厨艺","厨神","庄园"
    };
    /**
     * Selected tab, 0 to 5. It starts on the first tab, which onEnter fetches.
     */
    private int mCurrentIndex = 0;
    private Context mContext;
    /**
     * Parsed rankings keyed by the tab's request type as a decimal string, so tab 0 is "1". It is
     * set to null in onLeave, and UI callbacks return early once it is null.
     */
    private Map<String, CopyOnWriteArrayList<CRank>> mRankMap;
    /**
     * Backing list of the adapter. It must be cleared and refilled rather than reassigned, or the
     * adapter would keep showing the old object.
     */
    private CopyOnWriteArrayList<CRank> mRankList=null;

    /**
     * Handler field marked for HandleManager. The constructor passes this layer to paste, and
     * onLeave passes it to free.
     */
    @Handle(name = "RankLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);
    public RankLayer(Context context) {
        super(context, R.layout.gourmet_rank_layout);
        mContext=context;

        mRankMap = new HashMap<>();
        mRankList = new CopyOnWriteArrayList<>();

        mResList = new ArrayList<>();
        mResList.add(R.id.btn_rank_1);
        mResList.add(R.id.btn_rank_2);
        mResList.add(R.id.btn_rank_3);
        mResList.add(R.id.btn_rank_4);
        mResList.add(R.id.btn_rank_5);
        mResList.add(R.id.btn_rank_6);

        try {
            // A failure here is only logged, and construction still completes.
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onEnter() {
        super.onEnter();

        // Loads the ranking for the tab selected on entry.
        rankList();
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        if(mRankMap!=null) {
            // Cleared and nulled so that late network replies and tab switches stop at their null
            // checks.
            mRankMap.clear();
            mRankMap=null;
        }

        HandleManager.getInstance().free(this,getClass());
    }

    @Override
    protected void initView(View view) {
        mTitle = view.findViewById(R.id.title);
        mScrollView = view.findViewById(R.id.scrollView);
        mBox = view.findViewById(R.id.listView);

        view.findViewById(R.id.btn_rank_1).setOnClickListener(this);
        view.findViewById(R.id.btn_rank_2).setOnClickListener(this);
        view.findViewById(R.id.btn_rank_3).setOnClickListener(this);
        view.findViewById(R.id.btn_rank_4).setOnClickListener(this);
        view.findViewById(R.id.btn_rank_5).setOnClickListener(this);
        view.findViewById(R.id.btn_rank_6).setOnClickListener(this);
    }

    /**
     * The first call builds the adapter over mRankList and sets the row listener. Later calls only
     * pass the new tab type and refresh in place.
     */
    public void list(){
        if(mAdapter!=null){
            mAdapter.setType(mCurrentIndex);
            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter=new RankAdapter(mContext, R.layout.gourmet_model_rank_item,mRankList);
            mAdapter.setType(mCurrentIndex);
            mBox.setAdapter(mAdapter);

            mBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if(!CUtils.click(view)) return;
                    if(mRankList.size()>i){

                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if(!CUtils.click(view)) return;

        // Clicks from views not in mResList give -1 and are ignored. Clicking the tab that is
        // already selected returns before any restyle or refetch.
        int index=mResList.indexOf(view.getId());
        if(index>=0){
            if(index==mCurrentIndex) return;
            mCurrentIndex=index;

            if(null!=mContext) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mRankMap==null) return;

                        StrokeTextView strokeText;
                        int btnWidth = 0;
                        // Restyles every tab: the selected one gets the highlight background and
                        // outline colour, and the others get the normal ones. btnWidth keeps the
                        // selected button's width for the scroll below.
                        for (int i = 0; i < mResList.size(); i++) {
                            strokeText=findViewById(mResList.get(i));
                            if(strokeText==null) continue;

                            if(mCurrentIndex==i) {
                                btnWidth=strokeText.getWidth();

                                if(strokeText.getParent()!=null)
                                    ((LinearLayout)strokeText.getParent()).setBackgroundResource(R.drawable.gourmet_shape_f9cd58_half);
                                strokeText.setOutlineColor(Color.parseColor("#ba6316"));
                                strokeText.setOutlineWidth(2);
                                strokeText.requestLayout();
                            }else{
                                if(strokeText.getParent()!=null)
                                    ((LinearLayout)strokeText.getParent()).setBackgroundResource(R.drawable.gourmet_shape_81e654_half);
                                strokeText.setOutlineColor(Color.parseColor("#147f44"));
                                strokeText.setOutlineWidth(2);
                                strokeText.requestLayout();
                            }
                        }
                        // Centres the selected tab, assuming all buttons are the same width. For
                        // example, with btnWidth 200, layer width 600 and tab 2, x = 2*200 -
                        // (600-200)/2 = 200.
                        mScrollView.smoothScrollTo(mCurrentIndex * btnWidth-((getWidth()-btnWidth)/2), 0);
                        if(mTypeNames.length>mCurrentIndex){
                            mTitle.setText(String.format("%s排行榜", mTypeNames[mCurrentIndex]));
                            mTitle.requestLayout();
                        }

                        // A cached tab is copied into mRankList and shown at once. An uncached one
                        // triggers a request that fills the cache.
                        String key=String.format("%d",mCurrentIndex+1);
                        if(mRankMap.containsKey(key)){
                            mRankList.clear();
                            CopyOnWriteArrayList<CRank> list=mRankMap.get(key);
                            for(int i=0;i<list.size();i++){
                                mRankList.add(list.get(i));
                            }
                            list();
                        }else{
                            rankList();
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks every cached entry for playerId as liked and raises its like count by one, since a
     * player may appear on several tabs. mRankList is rebuilt from the list under key type+1.
     * Nothing happens if that tab was never loaded.
     */
    private void rankLike(int type,long playerId){
        if(mRankMap==null) return;

        String key=String.format("%d",type+1);
        if(mRankMap.containsKey(key)) {
            mRankList.clear();
            for (String k : mRankMap.keySet()) {
                CopyOnWriteArrayList<CRank> list = mRankMap.get(k);
                if(list==null) continue;

                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i).getPlayerId()==playerId){
                        list.get(i).setHasLike(1);
                        list.get(i).setLikeNum(list.get(i).getLikeNum()+1);
                    }

                    if(key.equals(k)){
                        mRankList.add(list.get(i));
                    }
                }
            }
            list();
        }
    }

    private void rankList(){
        // The key is captured when the request is sent, so the reply is cached under the tab that
        // asked for it even if the user has switched tabs since.
        final String key=String.format("%d",mCurrentIndex+1);

        HttpRequest.getInstance().rankList(mCurrentIndex + 1, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(final Object object) {
                // A reply that is not an array is dropped without touching the cache. Processing
                // also stops if the activity is finishing.
                if(!(object instanceof JSONArray)) return;

                if(mContext == null || ((Activity) mContext).isFinishing()){
                    return;
                }

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mRankMap==null) return;

                        Gson gson= new Gson();
                        // Compares the requesting tab with the tab that is selected when the reply
                        // reaches the UI thread.
                        boolean isCurrent=key.equals(String.format("%d",mCurrentIndex+1));
                        if(isCurrent) mRankList.clear();

                        List<CRank> list = gson.fromJson(object.toString(), new TypeToken<List<CRank>>() {
                        }.getType());
                        // The cached copy is a separate list from mRankList, so later clears of
                        // mRankList leave the cache intact.
                        mRankMap.put(key,new CopyOnWriteArrayList<>(list));
                        // A reply for a tab that is no longer selected is only cached.
                        if(!isCurrent) return;

                        mRankList.clear();
                        for(int i=0;i<list.size();i++){
                            mRankList.add(list.get(i));
                        }
                        list();
                    }
                });
            }
        });
    }

    public interface LeaveListen{
        public void onLeave();
    }

    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            // The holder may already be gone, and a layer already marked over ignores messages.
            if (getHolder() == null) return;

            final RankLayer layer = (RankLayer) getHolder();
            if (layer == null || layer.isLayerOver()) return;

            switch (msg.what) {
                // like on a rank entry
                case 48: {
                    Bundle bundle=msg.getData();

                    layer.rankLike(bundle.getInt("type"),bundle.getLong("playerId"));
                    break;
                }
            }
        }
    }
}
