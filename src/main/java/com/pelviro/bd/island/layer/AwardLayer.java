/*
 * Dialog that lists reward goods as GoodsItem tiles. Builder creates the dialog with a theme,
 * inflates island_award_dialog and gives the dialog its goods container and context, and create
 * wires the close and confirm buttons to dismiss. setGoodList must be called before show, because
 * the tiles are built in onShow. On dismiss the dialog notifies the LeaveListen, clears the stored
 * list, then empties and drops the container, so a dismissed dialog shows no goods if it is shown
 * again.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviro.bd.island.item.GoodsItem;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

import java.util.List;

public class AwardLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private LeaveListen mDismissListener;
    private LinearLayout mGoodsBox;
    private List<CGoods> mGoodsList;
    private Context mContext;

    public static class Builder {

        private Context mContext;
        private AwardLayer mDialog;
        private View mLayout;
        private View tvClose;
        private TextView tvConfirm;


        public Builder(Context context) {
            mContext = context;
            mDialog = new AwardLayer(mContext, R.style.island_custom_dialog_2);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.island_award_dialog, null, false);
            // initView and setContext get the inflated layout and the context here, before create
            // is called; create later sets the same layout as the content view.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialog.initView(mLayout);
            mDialog.setContext(mContext);
            tvClose = mLayout.findViewById(R.id.close);
            tvConfirm = (TextView) mLayout.findViewById(R.id.btn_confirm);

        }

        public Builder showClose() {
            tvClose.setVisibility(View.VISIBLE);
            return this;
        }


        public AwardLayer create() {

            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null to CUtils.click; a false result leaves the dialog open.
                    if(!CUtils.click(null)) {
                        return;
                    }
                    mDialog.dismiss();
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!CUtils.click(null)) {
                        return;
                    }
                    mDialog.dismiss();
                }
            });

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Back can dismiss the dialog, but a touch outside it cannot.
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

    }

    private AwardLayer(Context context, int themeResId) {
        super(context, themeResId);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        list();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissListener != null) {
            mDismissListener.onLeave();
        }
        if (mGoodsList != null) {
            // setGoodList keeps the caller's list rather than a copy, so clear empties that list
            // too.
            mGoodsList.clear();
            mGoodsList = null;
        }
        if (mGoodsBox != null) {
            mGoodsBox.removeAllViews();
            mGoodsBox = null;
        }
    }

    protected void initView(View v) {
        mGoodsBox = (LinearLayout) v.findViewById(R.id.goods_box);
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public void setLeaveListener(LeaveListen listener) {
        mDismissListener = listener;
    }

    public void setGoodList(List<CGoods> list) {
        mGoodsList = list;
    }

    private void list() {
        // Returns without building anything when no list was set or a dismiss has dropped the
        // container.
        if (mGoodsList == null || mGoodsBox == null) return;
        int len = mGoodsList.size();
        for (int i = 0; i < len; i++) {
            // Each position gets the tag goods0, goods1 and so on; a tile that already has that
            // tag is reused and refilled rather than added again.
            String tag = "goods" + i;
            GoodsItem item = (GoodsItem) mGoodsBox.findViewWithTag(tag);
            if (item == null) {
                item = new GoodsItem(mContext, null);
                item.setTag(tag);
                mGoodsBox.addView(item);
                // Layout params are read after addView, because the container supplies
                // LinearLayout params at that point; each new tile is then centered.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
                params.gravity = Gravity.CENTER;
                item.setLayoutParams(params);
            }
            item.setGoodsItemData(mGoodsList.get(i));
        }
        // A single reward also centers the container horizontally inside its FrameLayout parent;
        // with more rewards, the container keeps the gravity set in the layout.
        if (len == 1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGoodsBox.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mGoodsBox.setLayoutParams(params);
        }
    }

    public interface LeaveListen {
        void onLeave();
    }

    @Override
    public void show() {
        // Showing is skipped when no context was set or the Activity is finishing, so no window
        // opens on a closing screen.
        if(mContext == null || ((Activity)mContext).isFinishing()) return;
        super.show();
    }
}
