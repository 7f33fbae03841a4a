/*
 * Shows the player's seeds for a land plot and lets one be planted there. onEnter requests the
 * seed list, and the callback parses the JSON array into mCSeedList with Gson. updateView then
 * moves to the UI thread to toggle the empty-state tip and build one SeedItem row per seed. Each
 * row's seed button carries its seed id as a tag and sends a cultivate request for the land set
 * through setLandData. On reply, a toast is shown, the layer closes and a message is posted
 * through HandleManager.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.item.SeedItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CLand;
import com.pelviro.bd.gourmet.model.CSeed;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SeedLayer extends CustomView implements View.OnClickListener {
    private Context mContext;
    /**
     * cultivate reads this land's id, so setLandData must be called before any seed button is
     * clicked.
     */
    private CLand mCLand;
    /**
     * Replaced as a whole by each seed-list reply and set to null in onLeave. The UI-thread code
     * returns early when it is null.
     */
    private List<CSeed> mCSeedList;

    private LinearLayout mBox;
    private LinearLayout mNoneBox;

    public SeedLayer(Context context) {
        super(context, null, R.layout.gourmet_garden_seed);
        mContext=context;

        mCSeedList=new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mBox=view.findViewById(R.id.seed_box);
        mNoneBox=view.findViewById(R.id.none_tip);

        // Closes this layer and opens a MatchLayer, unless CUtils.isStayView reports that one
        // tagged "MatchLayer" is already showing.
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CUtils.click(view)) return;

                dismiss();

                if(!CUtils.isStayView(mContext,"MatchLayer")) {
                    final MatchLayer layer = new MatchLayer(mContext);
                    layer.setTag("MatchLayer");
                    layer.showWithScale();
                }
            }
        });
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        detail();
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        if(mCSeedList!=null) {
            mCSeedList.clear();
            mCSeedList=null;
        }
    }

    @Override
    public void onClick(View v) {
        if(!CUtils.click(v)) return;

    }

    /**
     * Each row is looked up by the tag "item" plus its index and created only if missing, so
     * repeated calls reuse rows instead of adding duplicates.
     */
    public void list(){
        if(mCSeedList==null) return;

        int size=mCSeedList.size();
        for(int i=0;i<size;i++) {
            String tag="item"+i;
            CSeed cSeed=mCSeedList.get(i);
            SeedItem item=mBox.findViewWithTag(tag);
            if(item==null) {
                item = new SeedItem(mContext, null);
                item.setTag(tag);

                mBox.addView(item);
            }
            item.setSeedItemData(cSeed,1);

            View seed_btn=item.findViewById(R.id.seed_btn);
            // The id is boxed as a Long so the listener can cast the tag back and read the id from
            // the clicked view itself.
            seed_btn.setTag(Long.valueOf(cSeed.getId()));
            seed_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!CUtils.click(v)) return;

                    cultivate((Long)v.getTag());
                }
            });
        }
    }

    private void updateView(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mCSeedList==null) return;

                // An empty list shows the tip. INVISIBLE keeps the tip's space in the layout when
                // seeds exist.
                mNoneBox.setVisibility(mCSeedList.size()>0?View.INVISIBLE:View.VISIBLE);
                list();
            }
        });
    }

    private void detail(){
        HttpRequest.getInstance().seedList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if(!(object instanceof JSONArray)) return;

                JSONArray array=(JSONArray)object;
                Gson gson= new Gson();

                // Parsing happens on the callback's thread, and the view work is deferred to
                // updateView.
                mCSeedList = gson.fromJson(array.toString(), new TypeToken<List<CSeed>>() {
                }.getType());

                updateView();
            }
        });
    }

    private void cultivate(long seedId){
        HttpRequest.getInstance().landCultivate(mCLand.getId(), seedId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CUtils.showToast("培育成功");
                        dismiss();
                    }
                });

                // Posted for every reply, since the callback does not inspect the response. It is
                // sent after the UI work is scheduled, so receivers may get it before the toast
                // and dismiss run.
                HandleManager.getInstance().postMessage(40);
            }
        });
    }

    public void setLandData(CLand mCLand) {
        this.mCLand = mCLand;
    }
}
