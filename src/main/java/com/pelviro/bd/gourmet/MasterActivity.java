/*
 * Shows the goods for one of three ranking types in rows of two, under a title with the player's
 * matching total. onCreate hands the activity to HandleManager, reads the "type" extra into mType,
 * finds the views, sets the title and calls page(). page() asks the server for the list, and its
 * callback refills mGoodsList on the UI thread and calls list() to sync the rows. Messages to the
 * weak handler can refresh the title, reload the list, or open dialogs for missing materials or
 * coins. onDestroy frees the handler and nulls the list, and list() and the page callback check
 * for that null.
 */
package com.pelviro.bd.gourmet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelviro.bd.gourmet.item.GoodsItem;
import com.pelviro.bd.gourmet.layer.BoxLayer;
import com.pelviro.bd.gourmet.layer.BuildingLayer;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CGoods;
import com.pelviro.bd.gourmet.model.User;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;
import com.pelviro.coll.app.util.CUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterActivity extends BaseActivity {

    /**
     * Defaults to 1 when the intent has no extras. It chooses the title text (1 customer count, 2
     * cooking total, 3 delicacy total) and is passed both to roomInfoPage and to each GoodsItem.
     */
    private int mType = 0x01;
    private StrokeTextView  mTitleText;
    private LinearLayout    mBox;

    /**
     * Set to null in onDestroy, so a network reply that arrives after destruction finds null and
     * returns without touching views.
     */
    private CopyOnWriteArrayList<CGoods>    mGoodsList = null;

    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gourmet_model_list);

        // 增加后退
        CUtils.addBackCount();
        // handle
        try {
            // Paired with HandleManager.free in onDestroy. A HandleException is only logged, and
            // the activity still loads its list.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }

        // If extras exist but hold no "type" key, Bundle.getInt returns 0, and updateTitle then
        // matches no branch and leaves the title unchanged.
        if ( getIntent().getExtras() != null ) {
            Bundle args = getIntent().getExtras();
            try {
                mType = args.getInt("type");
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
        // The list must exist before page() runs, because the page callback returns early when
        // mGoodsList is null.
        mGoodsList = new CopyOnWriteArrayList<>();
        // initView must run before page() and updateTitle, since list() uses mBox and the title
        // runnable uses mTitleText.
        initView();
        updateTitle();
        page();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HandleManager.getInstance().free(this, this.getClass());
        if ( mGoodsList != null ) {
            mGoodsList.clear();
            // Nulling the list after clearing it turns any pending page callback or list() call
            // into a no-op.
            mGoodsList = null;
        }
        // 减少后退
        CUtils.delBackCount();
    }

    protected void initView() {
        View closeBtn = findViewById(R.id.close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        mTitleText  = findViewById(androidx.loader.R.id.title);
        mBox        = findViewById(R.id.goods_box);
    }


    /**
     * Handles a failed build when args are non-null: reads gainPath, materialsName and pathId,
     * asks whether to fetch the material, and on confirm routes by gainPath. For example, with
     * gainPath 3 the dialog names the dungeon route, and confirm finishes this screen and opens
     * TaskActivity with instanceId = pathId. With gainPath 4 it opens TaskActivity with no extras.
     * Any value outside 1–4 gives an empty route name, and confirm then does nothing.
     */
    public void onBuildGoodsFail(Bundle args) {
        if ( args != null ) {
            final int    gainPath        = args.getInt("gainPath");
            String materialsName = args.getString("materialsName" );
            final int    pathId          = args.getInt ("pathId"          );
            // 1为抽卡，2为特权，3、4为副本获取，其他不显示途径
            String gainPathName = "副本";
            // The label starts as the dungeon label, which covers 3 and 4. Only values outside 1–4
            // clear it.
            if ( gainPath == 0x01 ) {
                gainPathName = "抽卡";
            } else if ( gainPath == 0x02 ) {
                gainPathName = "特权";
            } else if ( gainPath != 0x03 && gainPath != 0x04 ){
                gainPathName = "";
            }
            // 提示框 取消还是确定
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setInfo(String.format("%s不够，是否前往%s获取?", materialsName, gainPathName));
            builder.setButtonCancel("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            builder.setButtonConfirm("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gainPath == 0x01) {
                        new BoxLayer.Builder(mContext).create().show();
                    } else if (gainPath == 0x02) {
                        com.pelviro.bd.gourmet.manager.CUtils.startShop(mContext);
                    } else if (gainPath == 0x03) {
                        finish();
                        // The intent is started from the application context rather than this
                        // activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                        Intent intent = new Intent(MainHostApplication.getContext(), TaskActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle args = new Bundle();
                            args.putInt("instanceId", pathId);
                            intent.putExtras(args);
                        MainHostApplication.getContext().startActivity(intent);
                    } else if (gainPath == 0x04) {
                        finish();
                        Intent intent = new Intent(MainHostApplication.getContext(), TaskActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainHostApplication.getContext().startActivity(intent);
                    }
                }
            });
            builder.create().show();
            // 声音
            com.pelviro.bd.gourmet.manager.CUtils.playSound("/sound_food/need");
        }
    }

    /**
     * Offers to open the player's own restaurant. On confirm it builds a BuildingLayer, loads it
     * with the current account's player id, then shows it.
     */
    public void onCoinNotEnough() {
        // 弹起提示
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setInfo("金币不足，是否前往餐厅做菜获取");
            builder.setButtonCancel("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            builder.setButtonConfirm("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开自己的餐厅
                    long userId = UserInfo.getInstance().getAccount().getPlayerId();
                    BuildingLayer buildingLayer = new BuildingLayer.Builder(mContext).create();
                    buildingLayer.updateWithId(userId);
                    buildingLayer.show();
            }
        });
        builder.create().show();
    }

    /**
     * Syncs rows in mBox with mGoodsList. Rows are tagged "item0", "item1" and so on, and each
     * holds two GoodsItem slots, so existing rows are reused instead of inflated again. For
     * example, 5 goods give ceil(5/2.0) = 3 rows. Row 2 shows index 4 in goods1 and hides goods2,
     * and the cleanup loop then removes "item3", "item4" and so on, left from an earlier longer
     * list.
     */
    public void list() {
        if ( mGoodsList == null ) return;

        int count = mGoodsList.size();
        // 每行两个
        for ( int item = 0; item < (int) Math.ceil(count / 2.0); ++item) {
            String tag = "item" + item;
            View v = mBox.findViewWithTag(tag);
            if ( v == null ) {
                // The row is inflated with attachToRoot false, so addView attaches it once, after
                // its tag is set.
                v = LayoutInflater.from(this).inflate(R.layout.gourmet_model_list_linear, mBox, false);
                v.setTag(tag);
                mBox.addView(v);
            }
            GoodsItem goods1 = v.findViewById(R.id.goods_1);
            GoodsItem goods2 = v.findViewById(R.id.goods_2);
            CGoods goodsModel1 = null;
            CGoods goodsModel2 = null;
            if ( count > (item * 2) ) {
                goodsModel1 = mGoodsList.get(item * 2);
            }
            if ( count > (item * 2 + 1) ) {
                goodsModel2 = mGoodsList.get(item * 2 + 1);
            }
            if ( goodsModel1 != null ) {
                goods1.setVisibility(View.VISIBLE);
                goods1.setGoodsItemData(goodsModel1, mType);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so a lone item keeps
                // its position in the row.
                goods1.setVisibility(View.INVISIBLE);
            }
            if ( goodsModel2 != null ) {
                goods2.setVisibility(View.VISIBLE);
                goods2.setGoodsItemData(goodsModel2, mType);
            } else {
                goods2.setVisibility(View.INVISIBLE);
            }
        }
        // 移除多余的行
        for ( int item = (int) Math.ceil(count / 2.0); ; ++item) {
            View stale = mBox.findViewWithTag("item" + item);
            if ( stale == null ) break;
            mBox.removeView(stale);
        }
    }

    /**
     * Lets callers on any thread rebuild the rows, since list() changes views and must run on the
     * UI thread.
     */
    public void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list();
            }
        });
    }

    /**
     * Reads the current User from UserInfo and formats the total that matches mType. Any other
     * type leaves the old text but still requests a layout pass.
     */
    public void updateTitle() {
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("DefaultLocale")
            public void run() {
                User user = UserInfo.getInstance().getUser();
                if (mType == 0x01) {
                    mTitleText.setText(String.format("客流人数:%d", user.getDayClient()));
                } else if (mType == 0x02) {
                    mTitleText.setText(String.format("厨艺总分:%d", user.getCooking()));
                } else if (mType == 0x03) {
                    mTitleText.setText(String.format("美味总分:%d", user.getDelicacy()));
                }
                mTitleText.requestLayout();
            }
        });
    }

    /**
     * Requests the page for mType. Only a JSONArray reply is handled, and any other object is
     * ignored. The list is cleared before parsing, so a reload replaces the old entries rather
     * than adding to them. Each element is turned into a CGoods by Gson through its JSON string.
     */
    public void page() {
        HttpRequest.getInstance().roomInfoPage(mType, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {

                if ( object instanceof JSONArray) {
                    final JSONArray repeater = (JSONArray)object;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mGoodsList == null) return;
                            try {
                                mGoodsList.clear();
                                for (int item = 0; item < repeater.length(); ++item) {
                                    JSONObject subItem = (JSONObject) repeater.get(item   );
                                        Gson   gson    = new Gson();
                                    CGoods group   = gson.fromJson(subItem.toString(), CGoods.class);
                                    mGoodsList.add(group);
                                }
                            } catch (JSONException ne) {
                                ne.printStackTrace();
                            }
                            list();
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds the activity through a weak reference
     */
    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg) {
            // The holder is null once the activity has been collected. Finishing activities are
            // skipped as well, so no dialog or reload starts on a screen that is closing.
            if ( getHolder() == null ) return;
            MasterActivity activity = (MasterActivity)getHolder();
            if ( activity == null || activity.isFinishing() == true ) return;
            // 32 更新标题，64 刷新列表，65 材料不足，66 金币不足
            switch (msg.what) {
                case 32:
                    activity.updateTitle();
                    break;
                case 64:
                    activity.page();
                    break;
                case 65:
                    activity.onBuildGoodsFail(msg.getData());
                    break;
                case 66:
                    activity.onCoinNotEnough();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The field initializer runs during construction, so the handler already exists when onCreate
     * calls HandleManager.paste.
     */
    @Handle(name = "MasterActivity")
    public MyHandler<Activity> handler = new MyHandler<Activity>(this);
}
