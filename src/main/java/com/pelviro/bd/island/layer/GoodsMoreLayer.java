/*
 * Shows one materials type's goods as a paged list loaded from the server, and reacts to item
 * operations with a toast and a reload. The type comes from the goods passed to setUseGoods, which
 * must be called before onEnter; otherwise detail returns without requesting anything. Each
 * response is parsed on the UI thread into mGoodsList, and then updateView refreshes the title,
 * the empty-list text, the list footer and the adapter. The constructor registers the layer with
 * HandleManager and onLeave frees it. While registered, message 48 reaches onGoodsOperation
 * through the handler field, and every path through onGoodsOperation ends in a reload from page 1.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviro.bd.island.adapter.GoodsAdapter;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CAttr;
import com.pelviro.bd.island.model.CConstants;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.model.CToastMsg;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomListView;
import com.pelviro.bd.island.view.CustomToast;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsMoreLayer extends CustomView {
    private CustomListView mBox;
    /**
     * The constructor creates this list once and it is never reassigned. The adapter receives this
     * same object, and later loads clear it or add to it in place.
     */
    private CopyOnWriteArrayList<CGoods> mGoodsList = null;
    private GoodsAdapter mAdapter;
    private Context mContext;
    private CGoods mUseGoods;

    private TextView mTextTitle;
    private TextView mTextNormal;
    /**
     * Holds the last page that returned at least one item. It starts at 1, and refresh sets it
     * back to 1.
     */
    private int mPage = 1;
    /**
     * Set from the response's "total" field on the callback thread before the UI runnable runs;
     * optInt gives 0 when the field is missing.
     */
    private int mTotal;

    public GoodsMoreLayer(Context context) {
        super(context, null, R.layout.island_goods_more);
        mContext = context;

        mGoodsList = new CopyOnWriteArrayList<>();

        try {
            // If registration fails the error is only printed, so the layer still shows its list
            // but receives no operation messages.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    protected void initView(View inflate) {
        super.initView(inflate);

        mBox = (CustomListView) inflate.findViewById(R.id.listView);
        mBox.closeHeaderStatus();
        mBox.setCallback(new CustomListView.ICustomUpdateListViewBack() {

            @Override
            public void upUpdateListData() {
                // Scrolling past the end requests the next page. Pages other than 1 are appended
                // to the current list. The counter only advances once the page's items have
                // loaded, so a failed load is retried on the next pull.
                detail(mPage + 1);
            }

            // Pulling down does nothing, so the list reloads only on entry, through
            // onGoodsOperation, or by paging.
            @Override
            public void downUpdateListData() {
            }
        });

        mTextTitle = (TextView) inflate.findViewById(androidx.loader.R.id.title);
        mTextNormal   = (TextView) inflate.findViewById(R.id.list_normal);
    }

    @Override
    protected void onEnter() {
        // On first entry this loads page 1; entering again reloads whatever page mPage currently
        // holds.
        detail(mPage);
    }

    @Override
    protected void onLeave() {
        // Releases the registration made in the constructor with the same instance and class pair.
        HandleManager.getInstance().free(this, this.getClass());

        HandleManager.getInstance().postMessage(49);
    }

    //装备／宠物操作
    public void onGoodsOperation(final Bundle data) {

        String attr = data.getString("attr");
        long playerPackageId = data.getLong("playerPackageId");
        int salePrice = data.getInt("salePrice");
        Gson gson = new Gson();
        // Gson returns null for a null string, so when the bundle has no "attr" entry cAttr is
        // null and no attribute toast is shown.
        CAttr cAttr = gson.fromJson(attr, CAttr.class);

        // A positive sale price means the item was sold. It is removed from the local list, the
        // view is updated, and the list is reloaded from page 1 before returning.
        if (salePrice > 0) {
            CToastMsg toastMsg = new CToastMsg();
            List<CToastMsg.Attr> attrs = new ArrayList<CToastMsg.Attr>();
            // The label is built from the price, so a salePrice of 120 shows "+120".
            CToastMsg.Attr attr_coin = toastMsg.new Attr(R.drawable.island_coin, String.format("+%d", salePrice), Color.parseColor("#fcd24c"), 3, Color.parseColor("#6c5431"));
            attrs.add(attr_coin);
            toastMsg.setAttrs(attrs);

            CToastMsg.Attr attr_title = toastMsg.new Attr(0, "出售成功", Color.parseColor("#fcd24c"), 2, Color.parseColor("#6c5431"));
            toastMsg.setAttr_title(attr_title);
            CustomToast.showToast(MainHostApplication.getContext(), toastMsg);

            removeGoodsWithId(playerPackageId);
            updateView();
            refresh();
            return;
        }

        // Only the first positive attribute, checked in the order blood, attack, strong, stamina,
        // is shown; with blood 0, attack 5 and strong 3 the toast shows only "+5" with the attack
        // icon.
        if (cAttr != null) {//显示提示
            CToastMsg toastMsg = new CToastMsg();
            List<CToastMsg.Attr> attrs = new ArrayList<CToastMsg.Attr>();

            if (cAttr.getBlood() > 0) {
                CToastMsg.Attr attr_hp = toastMsg.new Attr(R.drawable.island_blood, String.format("+%d", cAttr.getBlood()), Color.parseColor("#ca5d6c"), 0, 0);
                attrs.add(attr_hp);
            } else if (cAttr.getAttack() > 0) {
                CToastMsg.Attr attr_mp = toastMsg.new Attr(R.drawable.island_attack, String.format("+%d", cAttr.getAttack()), Color.parseColor("#2baa7f"), 0, 0);
                attrs.add(attr_mp);
            } else if (cAttr.getStrong() > 0) {
                CToastMsg.Attr attr_mp = toastMsg.new Attr(R.drawable.island_strong, String.format("+%d", cAttr.getStrong()), Color.parseColor("#2baa7f"), 0, 0);
                attrs.add(attr_mp);
            } else if (cAttr.getStamina() > 0) {
                CToastMsg.Attr attr_mp = toastMsg.new Attr(R.drawable.island_power, String.format("+%d", cAttr.getStamina()), Color.parseColor("#ca5d6c"), 0, 0);
                attrs.add(attr_mp);
            }

            if (attrs.size() > 0) {
                toastMsg.setAttrs(attrs);

                String tip = "穿戴成功";
                // Types 6 to 9 get a different title, the same range that updateView treats as
                // pets.
                if (mUseGoods != null && mUseGoods.getMaterialsType() >= 6 && mUseGoods.getMaterialsType() <= 9) {
                    tip = "出场成功";
                }

                CToastMsg.Attr attr_title = toastMsg.new Attr(0, tip, Color.parseColor("#fcd24c"), 2, Color.parseColor("#6c5431"));
                toastMsg.setAttr_title(attr_title);
                CustomToast.showToast(MainHostApplication.getContext(), toastMsg);
            }
        }
        //刷新列表
        refresh();
    }

    public void setUseGoods(CGoods goods) {
        mUseGoods = goods;
    }

    /**
     * Reads mUseGoods without a null check, so it relies on setUseGoods having been called; every
     * caller shown checks that first or is reached only through detail, which does.
     */
    private void updateView() {
        //刷新数据方法
        ((Activity) mContext).runOnUiThread( new Runnable() {
            public void run() {
                // Marks the end of the list when the local count equals the server total: with a
                // total of 25 and 20 items loaded this passes false. After a sale the count drops
                // by one while mTotal keeps its old value until the reload answers.
                mBox.updateBottomResult(mGoodsList.size() == mTotal);

                List<String> layers = CConstants.getLayerList();
                // Type 0 uses the goods' own name. A positive type n uses entry n-1 of the layer
                // list, so type 3 reads index 2. A type past the end of the list, or a negative
                // one, leaves the title unchanged.
                if (mUseGoods.getMaterialsType() == 0) {
                    mTextTitle.setText(mUseGoods.getMaterialsName());
                } else {
                    if (layers.size() > mUseGoods.getMaterialsType() - 1
                            && mUseGoods.getMaterialsType() > 0) {
                        mTextTitle.setText(layers.get(mUseGoods.getMaterialsType() - 1));
                    }
                }

                // INVISIBLE rather than GONE keeps the text's space in the layout.
                mTextNormal.setVisibility(mGoodsList.size() == 0 ?  View.VISIBLE : View.INVISIBLE);

                if (mUseGoods.getMaterialsType()>= 2 && mUseGoods.getMaterialsType() <= 5) {
                    mTextNormal.setText("还没有装备哦\n请前往冒险获取~");
                } else if (mUseGoods.getMaterialsType() >= 6 && mUseGoods.getMaterialsType() <= 9) {
                    mTextNormal.setText("还没有宠物哦\n请前往冒险获取~");
                }

                list();
            }
        });
    }

    /**
     * The first call creates the adapter over mGoodsList and attaches it; later calls only notify
     * it, because the list it holds is changed in place.
     */
    private void list() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new GoodsAdapter(mContext, R.layout.island_goods_detail_item, mGoodsList);
            mBox.setAdapter(mAdapter);
            mBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }
    }

    /**
     * 根据ID删除物品
     */

    private void removeGoodsWithId(long id) {
        if (mGoodsList == null)
            return;

        // Removes only the first item with a matching id and stops, so the index loop never
        // continues past a removal.
        for (int i = 0; i < mGoodsList.size(); i++) {
            if (mGoodsList.get(i).getId() == id) {
                mGoodsList.remove(i);
                return;
            }
        }
    }

    private void refresh() {
        // Resetting to 1 makes detail clear the list before adding, so the whole list is replaced
        // instead of page 1 being appended again.
        mPage = 1;
        detail(mPage);
    }

    private void detail(final int page) {
        if (mUseGoods == null)
            return;

        // The request is keyed by the current goods' materials type and the requested page number.
        HttpRequest.getInstance().getGoodsPageList(mUseGoods.getMaterialsType(), page,new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object body) {
                // A body that is not a JSONObject is dropped, with no view update.
                if (body instanceof  JSONObject) {
                    JSONObject data = (JSONObject)body;
                    final JSONArray array = data.optJSONArray("list");
                    mTotal = data.optInt("total");

                    ((Activity) mContext).runOnUiThread( new Runnable() {
                        public void run() {
                            if (array != null) {
                                try {
                                    // The clear happens in the same UI runnable as the appends, so
                                    // the adapter never sees an emptied list before the new items
                                    // arrive.
                                    if (page == 1) {//如果是第一页，那么先清空缓存
                                        mGoodsList.clear();
                                    }

                                    Gson gson = new Gson();
                                    for (int i = 0; i < array.length(); i ++) {
                                        JSONObject obj = (JSONObject)array.get(i);
                                        // The same item JSON is parsed twice, once as the goods
                                        // and once as its attribute set, and the attributes are
                                        // attached to the goods.
                                        CGoods goods = gson.fromJson(obj.toString(), CGoods.class);
                                        CAttr attr = gson.fromJson(obj.toString(), CAttr.class);
                                        goods.setSceneType(3);
                                        goods.setAttr(attr);
                                        mGoodsList.add(goods);
                                    }
                                    // An empty page leaves mPage as it was: with mPage 2, an empty
                                    // page 3 keeps it at 2, so the next pull asks for page 3
                                    // again.
                                    if (array.length() > 0) {
                                        mPage = page;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (ArrayIndexOutOfBoundsException exception) {
                                    exception.printStackTrace();
                                }
                            }

                            // Runs even when the response has no "list", so the footer and empty
                            // text still follow the new mTotal.
                            updateView();
                        }
                    });
                }
            }
        });
    }

    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages are dropped once the layer is gone or isLayerOver reports it finished, so a
            // late message cannot touch a closed layer.
            if (this.getHolder() != null) {
                GoodsMoreLayer layer = (GoodsMoreLayer) this.getHolder();
                if (layer == null || layer.isLayerOver())
                    return;

                // Only message 48 is handled; any other message is ignored.
                switch (msg.what) {
                    case 48: {//穿戴装备/使用道具
                        layer.onGoodsOperation(msg.getData());
                        break;
                    }
                }
            }
        }
    }

    @Handle(name = "GoodsMoreLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);
}
