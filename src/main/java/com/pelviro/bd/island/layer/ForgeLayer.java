/*
 * Shows one event's details as a dialog: image, name, HTML explanation, up to two award slots with
 * price, owned marker, button and stat rows, and a strip of the materials the event needs. Builder
 * inflates the layout, binds the views through initView and stores the context. The caller must
 * then pass the event through setDetail before show, because onShow calls updateView, which reads
 * that detail on the UI thread. A slot button either opens the shop, for member-only goods when
 * the user has no VIP, or commits the chosen award through gameEventCommit. On success the dialog
 * either closes or marks that button as sold out, and every dismissal is reported through
 * LeaveListen.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.island.item.AttrItem;
import com.pelviro.bd.island.item.GoodsItem;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.model.CLandRiskDetail;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgeLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {
    private Context mContext;
    private TextView mExplainView;
    private ImageView mImg;
    private TextView mNameView;
    /**
     * The only data source for updateView and onClick, assigned by setDetail; it is read without a
     * null check in updateView and onClick.
     */
    private CLandRiskDetail mCLandRiskDetail;
    private LinearLayout mGoods1Attrs;
    private TextView mGoods1Btn;
    private ImageView mGoods1Img;
    private AutofitTextView mGoods1Name;
    private LinearLayout mGoods1Own;
    private TextView mGoods1Price;

    private LinearLayout mGoods2Attrs;
    private TextView mGoods2Btn;
    private ImageView mGoods2Img;
    private AutofitTextView mGoods2Name;
    private LinearLayout mGoods2Own;
    private TextView mGoods2Price;

    private LinearLayout mOperationView;
    private LinearLayout mOperationGoodsList;

    private View mGoods1Box;
    private View mGoods2Box;

    private LeaveListen mDismissListener;
    /**
     * The event id sent as playerInstanceEventId. It stays 0 until setDetail gives it a value, and
     * onClick ignores slot buttons unless it is above 0.
     */
    private long mOperationId = 0L;

    /**
     * Called from onDismiss, so it fires for every dismissal, whether from the close button, a
     * cancel or the dismiss in the commit callback.
     */
    public interface LeaveListen {
        void onLeave();
    }

    /**
     * Private so that instances come only from Builder; the dialog registers itself so that
     * showing it refreshes the views and dismissing it reaches the LeaveListen.
     */
    private ForgeLayer(Context context, int themeResId) {
        super(context, themeResId);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * The views are filled on every show rather than once, so a detail changed through setDetail
     * between shows is displayed; the start voice is played only when the detail carries one.
     */
    public void onShow(DialogInterface dialog) {
        updateView();
        if (this.mCLandRiskDetail != null && this.mCLandRiskDetail.getStartVoice() != null) {
            CUtils.showMsgVoice(this.mCLandRiskDetail.getStartVoice());
        }
    }

    public void onDismiss(DialogInterface dialog) {
        if (this.mDismissListener != null) {
            this.mDismissListener.onLeave();
        }
    }

    public void setLeaveListener(LeaveListen leaveListen) {
        this.mDismissListener = leaveListen;
    }

    /**
     * Called once from the Builder constructor, before setContext; both slot buttons send their
     * clicks to this class's onClick, which tells them apart by view id.
     */
    protected void initView(View layout) {
        this.mExplainView = (TextView) layout.findViewById(R.id.dialog_content_text);
        this.mNameView = (TextView) layout.findViewById(R.id.dialog_name);
        this.mImg = (ImageView) layout.findViewById(R.id.dialog_img);

        this.mGoods1Box = layout.findViewById(R.id.shop_goods1_box);
        this.mGoods1Price = (TextView) layout.findViewById(R.id.shop_goods1_price);
        this.mGoods1Attrs = (LinearLayout) layout.findViewById(R.id.shop_goods1_detail_box);
        this.mGoods1Img = (ImageView) layout.findViewById(R.id.shop_goods1_img);
        this.mGoods1Name = (AutofitTextView) layout.findViewById(R.id.shop_goods1_name);
        this.mGoods1Own = (LinearLayout) layout.findViewById(R.id.shop_goods1_own);
        this.mGoods1Btn = (TextView) layout.findViewById(R.id.shop_goods1_btn);
        this.mGoods1Btn.setOnClickListener(this);

        this.mGoods2Box = layout.findViewById(R.id.shop_goods2_box);
        this.mGoods2Price = (TextView) layout.findViewById(R.id.shop_goods2_price);
        this.mGoods2Attrs = (LinearLayout) layout.findViewById(R.id.shop_goods2_detail_box);
        this.mGoods2Img = (ImageView) layout.findViewById(R.id.shop_goods2_img);
        this.mGoods2Name = (AutofitTextView) layout.findViewById(R.id.shop_goods2_name);
        this.mGoods2Own = (LinearLayout) layout.findViewById(R.id.shop_goods2_own);
        this.mGoods2Btn = (TextView) layout.findViewById(R.id.shop_goods2_btn);
        this.mGoods2Btn.setOnClickListener(this);

        // 操作物品材料
        this.mOperationView = (LinearLayout) layout.findViewById(R.id.operation_goods_need);
        this.mOperationGoodsList = (LinearLayout) layout.findViewById(R.id.operation_goods_need_list);
    }

    /**
     * Runs on the Activity's UI thread, so mContext must be an Activity, otherwise the cast
     * throws. The outer catch logs any exception and stops filling the rest of the views.
     */
    private void updateView() {
        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    try {
                        // A load that Glide rejects with IllegalArgumentException is only logged,
                        // so the name and text below are still filled.
                        Glide.with(ForgeLayer.this.mContext).load(ForgeLayer.this.mCLandRiskDetail.getImg()).into(ForgeLayer.this.mImg);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    ForgeLayer.this.mExplainView.setText(Html.fromHtml(ForgeLayer.this.mCLandRiskDetail.getExplainText(), null, null));
                    ForgeLayer.this.mNameView.setText(ForgeLayer.this.mCLandRiskDetail.getName());
                    //概率获得物品材料
                    List<CLandRiskDetail.AwardGoods> list = ForgeLayer.this.mCLandRiskDetail.getAwardMaterialsInfos();
                    // Only the first two awards are shown: index 0 fills slot 1 and index 1 fills
                    // slot 2, and later entries are skipped. This method only ever makes a slot
                    // visible and never hides it, so a slot with no entry keeps the visibility it
                    // already had.
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            CLandRiskDetail.AwardGoods awardGoods = (CLandRiskDetail.AwardGoods) list.get(i);
                            if (awardGoods != null) {
                                if (i == 0) {
                                    ForgeLayer.this.mGoods1Box.setVisibility(View.VISIBLE);

                                    ForgeLayer.this.mGoods1Name.setText(awardGoods.getMaterialsName());
                                    // Shows the player's coins over the award price; for example,
                                    // hasCoin 120 and price 300 give "120/300".
                                    ForgeLayer.this.mGoods1Price.setText(String.format("%d/%d", ForgeLayer.this.mCLandRiskDetail.getHasCoin(), awardGoods.getPrice()));
                                    ForgeLayer.this.mGoods1Own.setVisibility(awardGoods.isHasAward() ? View.VISIBLE : View.GONE);
                                    //按钮文字
                                    if (ForgeLayer.this.mCLandRiskDetail.getType() == 15) {
                                        ForgeLayer.this.mGoods1Btn.setText("购买");
                                        ForgeLayer.this.mGoods1Btn.setBackgroundResource(R.drawable.island_shape_stroke_45a081);
                                    } else {
                                        //打造、培养
                                        if (ForgeLayer.this.mCLandRiskDetail.getType() >= 16 && ForgeLayer.this.mCLandRiskDetail.getType() <= 19) {
                                            ForgeLayer.this.mGoods1Btn.setText("打造");
                                        } else if (ForgeLayer.this.mCLandRiskDetail.getType() >= 20 && ForgeLayer.this.mCLandRiskDetail.getType() <= 23) {
                                            ForgeLayer.this.mGoods1Btn.setText("培养");
                                        }
                                    }

                                    // Member-only goods override the type label: "购买" for a VIP
                                    // user and "VIP" otherwise, always with the f28245 background.
                                    // A click without VIP then goes to the shop in onClick.
                                    if (awardGoods.hasNeedMember()) {
                                        ForgeLayer.this.mGoods1Btn.setText(UserInfo.getInstance().getUser().hasVip() ? "购买" : "VIP");
                                        ForgeLayer.this.mGoods1Btn.setBackgroundResource(R.drawable.island_shape_stroke_f28245);
                                    }

                                    updateGoodsView(awardGoods, ForgeLayer.this.mGoods1Attrs, ForgeLayer.this.mGoods1Img);
                                } else if (i == 1) {
                                    // Slot 2 does not look at the event type; it is always "购买",
                                    // except for the member-only label, which follows the same
                                    // rule as slot 1.
                                    ForgeLayer.this.mGoods2Box.setVisibility(View.VISIBLE);

                                    ForgeLayer.this.mGoods2Name.setText(awardGoods.getMaterialsName());
                                    ForgeLayer.this.mGoods2Price.setText(String.format("%d/%d", ForgeLayer.this.mCLandRiskDetail.getHasCoin(), awardGoods.getPrice()));
                                    ForgeLayer.this.mGoods2Own.setVisibility(awardGoods.isHasAward() ? View.VISIBLE : View.GONE);
                                    if (awardGoods.hasNeedMember()) {
                                        ForgeLayer.this.mGoods2Btn.setText(UserInfo.getInstance().getUser().hasVip() ? "购买" : "VIP");
                                        ForgeLayer.this.mGoods2Btn.setBackgroundResource(R.drawable.island_shape_stroke_f28245);
                                    }else{
                                        ForgeLayer.this.mGoods2Btn.setText("购买");
                                        ForgeLayer.this.mGoods2Btn.setBackgroundResource(R.drawable.island_shape_stroke_45a081);
                                    }
                                    updateGoodsView(awardGoods, ForgeLayer.this.mGoods2Attrs, ForgeLayer.this.mGoods2Img);
                                }
                            }
                        }
                    }

                    //操作物品材料
                    List<CLandRiskDetail.UseGoods> useItems = ForgeLayer.this.mCLandRiskDetail.getEventNeedPayVos();
                    // The old items are removed before new ones are added, so showing the dialog
                    // again does not repeat the material strip. An empty or null list hides the
                    // whole section, which onClick also checks to decide whether to close after a
                    // commit.
                    if (useItems != null && useItems.size() > 0) {
                        ForgeLayer.this.mOperationView.setVisibility(View.VISIBLE);
                        ForgeLayer.this.mOperationGoodsList.removeAllViews();
                        for (int i = 0; i < useItems.size(); i++) {
                            GoodsItem goodsItem = new GoodsItem(ForgeLayer.this.mContext, null);
                            RelativeLayout.LayoutParams layoutParamsA = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Each item gets a fixed 75 by 56 dp cell with a 5 dp end margin,
                            // converted to pixels and truncated to int; at a density of 2.0 that
                            // is 150 by 112 px with a 10 px margin.
                            layoutParamsA.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, ForgeLayer.this.mContext.getResources().getDisplayMetrics());
                            layoutParamsA.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, ForgeLayer.this.mContext.getResources().getDisplayMetrics());
                            layoutParamsA.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, ForgeLayer.this.mContext.getResources().getDisplayMetrics()));
                            goodsItem.setLayoutParams(layoutParamsA);
                            goodsItem.setRiskItem(useItems.get(i));
                            ForgeLayer.this.mOperationGoodsList.addView(goodsItem);
                        }
                    } else {
                        ForgeLayer.this.mOperationView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the award image and rebuilds the stat rows inside parent, which is cleared first so
     * that repeated shows don't stack rows. A row is added only for a stat above 0, in the order
     * attack, blood, strong, stamina; for example, attack 12 and blood 0 give only the "+12"
     * attack row.
     */
    private void updateGoodsView(CLandRiskDetail.AwardGoods awardGoods, ViewGroup parent, ImageView img) {
        try {
            Glide.with(this.mContext).load(awardGoods.getImg()).into(img);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        parent.removeAllViews();
        if (awardGoods.getAttack() > 0) {
            AttrItem item = new AttrItem(this.mContext, null);
            // Member-only goods color every stat row bf60fb; otherwise attack and strong use
            // 2baa7f, and blood and stamina use ca5d6c.
            item.updateItemData(R.drawable.island_attack, String.format("+%d", awardGoods.getAttack()), Color.parseColor(awardGoods.hasNeedMember() ? "#bf60fb" : "#2baa7f"));
            item.setTag("attack");
            parent.addView(item);
        }
        if (awardGoods.getBlood() > 0) {
            AttrItem itemB = new AttrItem(this.mContext, null);
            itemB.updateItemData(R.drawable.island_blood, String.format("+%d", awardGoods.getBlood()), Color.parseColor(awardGoods.hasNeedMember() ? "#bf60fb" : "#ca5d6c"));
            itemB.setTag("blood");
            parent.addView(itemB);
        }
        if (awardGoods.getStrong() > 0) {
            AttrItem itemS = new AttrItem(this.mContext, null);
            itemS.updateItemData(R.drawable.island_strong, String.format("+%d", awardGoods.getStrong()), Color.parseColor(awardGoods.hasNeedMember() ? "#bf60fb" : "#2baa7f"));
            itemS.setTag("strong");
            parent.addView(itemS);
        }
        if (awardGoods.getStamina() > 0) {
            AttrItem itemSr = new AttrItem(this.mContext, null);
            itemSr.updateItemData(R.drawable.island_power, String.format("+%d", awardGoods.getStamina()), Color.parseColor(awardGoods.hasNeedMember() ? "#bf60fb" : "#ca5d6c"));
            itemSr.setTag("stamina");
            parent.addView(itemSr);
        }
    }

    /**
     * Must be called before show, since onShow reads the detail at once; an id of 0 or below
     * disables the commit path in onClick.
     */
    public void setDetail(CLandRiskDetail detail, long playerInstanceEventId) {
        this.mCLandRiskDetail = detail;
        this.mOperationId = playerInstanceEventId;
    }

    public void onClick(final View clickView) {
        // CUtils.click decides whether this click proceeds; when it returns false, the click is
        // dropped.
        if (!CUtils.click(clickView)) {
            return;
        }
        final int viewID = clickView.getId();
        // Only the two slot buttons act here, and only when setDetail gave a positive event id;
        // all other clicks do nothing.
        if ((viewID == R.id.shop_goods1_btn || viewID == R.id.shop_goods2_btn) && this.mOperationId > 0) {
            List<CLandRiskDetail.AwardGoods> list = this.mCLandRiskDetail.getAwardMaterialsInfos();
            boolean hasVip = UserInfo.getInstance().getUser().hasVip();
            // For member-only goods and a user without VIP, the shop opens and nothing is
            // committed. The size checks keep a button from reading an award index that the list
            // lacks.
            if (viewID == R.id.shop_goods1_btn && list.size() > 0) {
                if (list.get(0).hasNeedMember() && !hasVip) {
                    CUtils.startShop();
                    return;
                }
            } else if (viewID == R.id.shop_goods2_btn && list.size() > 1 && list.get(1).hasNeedMember() && !hasVip) {
                CUtils.startShop();
                return;
            }

            // The request always carries playerInstanceEventId; awardId is added only when the
            // matching award exists. A JSONException is logged and the request is still sent with
            // whatever fields were put.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("playerInstanceEventId", this.mOperationId);
                if (viewID == R.id.shop_goods1_btn && list.size() > 0) {
                    jsonObject.put("awardId", list.get(0).getId());
                } else if (viewID == R.id.shop_goods2_btn && list.size() > 1) {
                    jsonObject.put("awardId", list.get(1).getId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The callback does not inspect the response object and runs on the UI thread, because
            // it changes views and may dismiss the dialog.
            HttpRequest.getInstance().gameEventCommit(jsonObject, false, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object obj) {
                    ((Activity) ForgeLayer.this.mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the event needs materials, the whole dialog closes, but only
                            // while the Activity is not finishing and the dialog is still showing.
                            // Otherwise only the clicked button becomes "缺货" with the 898fa6
                            // background and stops taking clicks.
                            if (ForgeLayer.this.mOperationView.getVisibility() == View.VISIBLE) {
                                if (!(ForgeLayer.this.mContext == null || ((Activity) ForgeLayer.this.mContext).isFinishing() || !ForgeLayer.this.isShowing())) {
                                    ForgeLayer.this.dismiss();
                                }
                            } else if (viewID == R.id.shop_goods1_btn) {
                                ForgeLayer.this.mGoods1Btn.setText("缺货");
                                ForgeLayer.this.mGoods1Btn.setBackgroundResource(R.drawable.island_shape_stroke_898fa6);
                                ForgeLayer.this.mGoods1Btn.setClickable(false);
                            } else if (viewID == R.id.shop_goods2_btn) {
                                ForgeLayer.this.mGoods2Btn.setText("缺货");
                                ForgeLayer.this.mGoods2Btn.setBackgroundResource(R.drawable.island_shape_stroke_898fa6);
                                ForgeLayer.this.mGoods2Btn.setClickable(false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Showing is skipped when no context was set or the Activity is finishing, which keeps show
     * from running on a dying window.
     */
    public void show() {
        if (!(this.mContext == null || ((Activity) this.mContext).isFinishing())) {
            super.show();
        }
    }

    /**
     * The only way to obtain a ForgeLayer: the constructor builds and binds the views, and create
     * finishes the setup and returns the same instance on each call.
     */
    public static class Builder {
        private Context mContext;
        private ForgeLayer mDialog;
        private View mLayout;
        private View tvClose;

        public Builder(Context context) {
            this.mContext = context;
            this.mDialog = new ForgeLayer(context, R.style.island_custom_dialog_2);
            this.mLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.island_risk_forge_dialog, null, false);
            // The inflated layout is attached at MATCH_PARENT size in both directions (-1, -1),
            // before initView looks up its child views.
            this.mDialog.addContentView(this.mLayout, new ViewGroup.LayoutParams(-1, -1));
            this.tvClose = this.mLayout.findViewById(R.id.close);
            this.mDialog.initView(this.mLayout);
            this.mDialog.setContext(this.mContext);
        }

        public ForgeLayer create() {
            this.tvClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close button passes null to CUtils.click, so whether it dismisses
                    // depends on that call alone and not on the view.
                    if (!CUtils.click(null)) {
                        return;
                    }
                    Builder.this.mDialog.dismiss();

                }
            });

            this.mDialog.setContentView(this.mLayout);
            this.mDialog.setCancelable(true);
            // Back can cancel the dialog, but touches outside do not; either way onDismiss still
            // reports the leave.
            this.mDialog.setCanceledOnTouchOutside(false);
            return this.mDialog;
        }
    }
}
