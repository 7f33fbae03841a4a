/*
 * Shows the seeds that can speed up a land and lets the user apply one to it. onEnter calls
 * detail(), which fetches the seed list over HTTP and parses it with Gson into mCSeedList. It then
 * calls updateView(), which on the UI thread sets the title and calls list() to build or reuse one
 * SeedItem row per seed. Tapping a row's operate button either opens the shop (a VIP-only seed
 * when the user has no VIP) or requests a speed-up for the land given to setLandData. After a
 * speed-up the layer posts message 153, which the registered handler turns into another
 * updateView() while the layer is not over.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.item.SeedItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CLand;
import com.pelviro.bd.gourmet.model.CSeed;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/*
 * 描述：播种选择层
 */
public class LandDetailLayer extends CustomView implements View.OnClickListener {

	/**
	 * Cast to Activity for runOnUiThread, so the context passed in must be an Activity.
	 */
	private Context mContext;
	private LinearLayout mBox;
	private StrokeTextView mTitle;
    /**
     * Replaced as a whole by each parse in detail(), and cleared and nulled on leave; list() and
     * getSeedWithId() treat null as "nothing to show".
     */
    private List<CSeed> mCSeedList;
	private CLand mCLand;

	/**
	 * Registered by name with HandleManager in the constructor, so posted messages reach
	 * handleMessage.
	 */
	@Handle(name = "LandDetailLayer")
	public MyHandler<ViewGroup> handler = new MyHandler<ViewGroup>(this);

	public LandDetailLayer(Context context) {
		super(context, null, R.layout.gourmet_garden_seed_operate);
		mContext = context;

        mCSeedList = new ArrayList<CSeed>();

        try {
			// If registration fails the error is only printed, and the layer still runs without
			// message-driven refreshes.
			HandleManager.getInstance().paste(LandDetailLayer.this, this.getClass());
		} catch (HandleManager.HandleException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mBox = (LinearLayout) view.findViewById(R.id.seed_box);
		mTitle = (StrokeTextView) view.findViewById(R.id.title);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
        detail();
	}

	@Override
	protected void onLeave() {
		super.onLeave();

        if (mCSeedList != null) {
            mCSeedList.clear();
            mCSeedList = null;
        }

        // Unregisters the handler so messages posted after leaving no longer reach this layer.
        HandleManager.getInstance().free(LandDetailLayer.this, this.getClass());
	}

	@Override
	public void onClick(View view) {
		if (!CUtils.click(view)) {
			return;
		}

	}

	public void list() {

        if(mCSeedList == null) {
            return;
        }

        int size = mCSeedList.size();
        for (int i = 0; i < size; i++) {

            // Rows are keyed by index, so a later list() call reuses rows instead of adding
            // duplicates; for example, a list of 3 seeds creates item0 to item2, and a refresh
            // rewrites those same rows.
            String tag = "item" + i;
            final CSeed seed = mCSeedList.get(i);

            SeedItem seedItem = (SeedItem) mBox.findViewWithTag(tag);
            if(seedItem == null){
                seedItem = new SeedItem(mContext,null);
                seedItem.setTag(tag);
                mBox.addView(seedItem);
            }
            seedItem.setSeedItemData(mCSeedList.get(i),2);

            View seedOperate = seedItem.findViewById(R.id.seed_operate);
            // The seed id is stored on the button so the shared click logic can read it back and
            // find the seed again.
            seedOperate.setTag(seed.getId());
            seedOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(v)) {
                        return;
                    }
                    long seedId = (long) (v.getTag());
                    // Looks the seed up in the current list by id; returns early if the list was
                    // cleared or no longer holds that id.
                    CSeed seed = getSeedWithId(seedId);
                    if(seed == null){
                        return;
                    }
                    if(seed.isNeedVip() && !UserInfo.getInstance().getUser().hasVip()){
                       CUtils.startShop(mContext);
                    }else {
                        seedSpeedUp(seedId);
                    }
                }
            });
        }
	}

	/*
	 * 描述：刷新界面
	 */
	private void updateView() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {

                // The title is set only when both the land and its seed name are present.
                if(mCLand != null && mCLand.getSeedName()  != null){
                    mTitle.setText(mCLand.getSeedName());
                }

				list();
			}
		});
	}

    /**
     * 根据种子id返回对应的种子
     */
	private CSeed getSeedWithId(long seedId){
	    if(mCSeedList == null){
	        return null;
        }
        // Linear scan that returns the first seed with a matching id.
        for (int i = 0;i<mCSeedList.size();i++){
            if(mCSeedList.get(i).getId() == seedId){
                return mCSeedList.get(i);
            }
        }
	    return null;
    }

    /**
     * 详情
     */
    private void detail() {
        HttpRequest.getInstance().seedSpeedList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                // Only a JSONArray payload is handled; any other data leaves the list and the view
                // unchanged.
                if(data instanceof  JSONArray) {
                    JSONArray array = (JSONArray) data;
                    Gson gson = new Gson();
                    // TypeToken supplies the generic List<CSeed> type Gson needs; updateView then
                    // switches to the UI thread for the view work.
                    mCSeedList = gson.fromJson(array.toString(), new TypeToken<List<CSeed>>(){}.getType());
                    updateView();
                }
            }
        });
    }

    /**
     * 加速
     */
    private void seedSpeedUp(final long seedId) {
        // Reads the id from mCLand, so setLandData should have run before a row is tapped.
        HttpRequest.getInstance().seedSpeedUp(mCLand.getId(), seedId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    // Any callback is treated as success: it shows the toast and dismisses this
                    // layer.
                    public void run() {
                        CUtils.showToast("加速成功");
                        dismiss();
                    }
                });
                HandleManager.getInstance().postMessage(153);
            }
        });
    }

	/*
	 * 描述：更新静态数据
	 */
	public void setLandData(CLand mCLand) {
		this.mCLand = mCLand;
	}

	static class MyHandler<T> extends WeakHandler<T> {
		public MyHandler(T t) {
			super(t);
		}

		public void handleMessage(Message msg) {
			if (this.getHolder() != null) {
				LandDetailLayer holder = (LandDetailLayer) this.getHolder();
				// Messages are ignored once the layer reports it is over.
				if (holder != null && !holder.isLayerOver()) {
					switch (msg.what) {
					case 153:
						holder.updateView();
						break;
					default:
						break;
					}
				}
			}
		}
	}

}
