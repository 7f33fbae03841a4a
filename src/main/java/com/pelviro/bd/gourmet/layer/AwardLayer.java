/*
 * Shows a dialog listing awarded goods. The Builder inflates the reward layout, binds the goods
 * box and wires the close and confirm buttons to dismiss. The caller then passes a goods list with
 * setGoodList and calls show. Showing plays a reward sound and fills one RewardItem per goods
 * entry, reusing rows found by tag. Dismissing notifies the leave listener and empties the held
 * list.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelviro.bd.gourmet.item.RewardItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

import java.util.List;

public class AwardLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private LinearLayout mGoodsBox;
    private Context mContext;
    private LeaveListen mDismissListener;
    private List<CAwardGoods> mGoodsList;

    public interface LeaveListen {
        void onLeave();
    }

    private AwardLayer(Context context, int theme) {
        super(context,theme);

        // The dialog listens to its own show and dismiss events, so rows are built in onShow
        // rather than when the list is set.
        this.setOnDismissListener(this);
        this.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        CUtils.playSound("/sound_food/reward");
        list();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissListener != null) mDismissListener.onLeave();

        // The list is held by reference, so clear() also empties the list the caller passed to
        // setGoodList.
        if (mGoodsList != null) {
            mGoodsList.clear();
            mGoodsList = null;
        }
    }

    protected void initView(View view) {
        mGoodsBox = (LinearLayout) view.findViewById(R.id.goods_box);
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public void setLeaveListener(LeaveListen listener) {
        mDismissListener = listener;
    }

    public void setGoodList(List<CAwardGoods> list) {
        mGoodsList = list;
    }

    private void list() {
        if (mGoodsList == null) return;

        int len = mGoodsList.size();
        for (int i = 0; i < len; i++) {
            String tag = "goods" + i;
            // Rows are looked up by the tags "goods0", "goods1" and so on, so showing the same
            // dialog again updates existing rows instead of adding duplicates.
            RewardItem rewardItem = (RewardItem) mGoodsBox.findViewWithTag(tag);
            if (rewardItem == null) {
                rewardItem = new RewardItem(mContext,null);
                rewardItem.setTag(tag);
                mGoodsBox.addView(rewardItem);

                // After addView the box has given the item LinearLayout params, which are edited
                // here to center it across the box.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rewardItem.getLayoutParams();
                params.gravity = Gravity.CENTER;
                rewardItem.setLayoutParams(params);
            }
            rewardItem.setGoodsItemData(mGoodsList.get(i));
        }

        // With exactly one item the whole box is centered horizontally; this cast requires the
        // box's parent to be a FrameLayout.
        if (len == 1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGoodsBox.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mGoodsBox.setLayoutParams(params);
        }
    }

    @Override
    public void show() {
        // The context is assumed to be an Activity, and showing is skipped once that Activity is
        // finishing.
        if (mContext == null || ((Activity) mContext).isFinishing()) return;

        super.show();
    }

    public static class Builder {

        private View                    mLayout;
        private Context                 mContext;
        private AwardLayer              mDialog;
        private View                    tvClose;
        private StrokeTextView          tvConfirm;

        /**
         * Creating the builder already constructs the dialog and inflates and attaches the layout;
         * create only adds click handlers and dialog flags.
         */
        public Builder(Context context) {
            mContext = context;
            mDialog = new AwardLayer(mContext,R.style.gourmet_custom_dialog_2);
            mLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gourmet_reward,null,false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            mDialog.setContext(mContext);

            mDialog.initView(mLayout);

            tvClose = mLayout.findViewById(R.id.close);
            tvConfirm = (StrokeTextView) mLayout.findViewById(R.id.btn_confirm);
        }

        public Builder showClose() {
            tvClose.setVisibility(View.VISIBLE);
            return this;
        }

        public AwardLayer create() {
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is dropped when CUtils.click returns false.
                    if (!CUtils.click(null)) return;

                    mDialog.dismiss();
                }
            });
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(null)) return;

                    mDialog.dismiss();
                }
            });

            mDialog.setContentView(mLayout);
            // Back cancels the dialog, but touches outside it do not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }

}
