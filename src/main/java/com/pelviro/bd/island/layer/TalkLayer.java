/*
 * Shows one event detail in a dialog and reports that event to the server when the player confirms
 * it. Builder inflates the layout, wires the views through initView and stores the context, then
 * setDetail supplies the detail and operation id before show. Showing the dialog fills every view
 * from the detail on the UI thread and plays its start voice. The confirm button posts the commit
 * and dismisses once the server answers. Dismissing the dialog by any route notifies the
 * LeaveListen. The stored context is cast to Activity throughout, so it must be one.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.model.CLandRiskDetail;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.StrokeTextView;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkLayer extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener{
    private Context mContext;

    private ImageView mImg;
    private TextView mConfirm;
    private TextView mExplainView, mNameView;
    private CLandRiskDetail mCLandRiskDetail;

    private LeaveListen mDismissListener;
    private long mOperationId = 0;

    private ImageView mImgPriceIcon;
    private StrokeTextView mTextPrice;
    private LinearLayout mPriceBox;

    private TextView mTipsView;

    /**
     * Private so instances come only from Builder, which runs initView before any view field is
     * read; the dialog registers itself for its own show and dismiss callbacks.
     */
    private TalkLayer(Context context, int themeResId){
        super(context, themeResId);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    private void setContext(Context context){
        mContext = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Views are filled here rather than in setDetail, so setDetail must be called before show;
        // if it was not, the null detail throws inside updateView's catch-all and the views keep
        // their layout defaults.
        updateView();

        if (mCLandRiskDetail != null && mCLandRiskDetail.getStartVoice() != null){
            CUtils.showMsgVoice(mCLandRiskDetail.getStartVoice());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires on every dismissal: the close button, a back press (the dialog is cancelable), or
        // the dismiss after a successful commit.
        if (mDismissListener != null){
            mDismissListener.onLeave();
        }
    }

    public void setLeaveListener(LeaveListen leaveListener){
        mDismissListener = leaveListener;
    }

    protected void initView(View view){
        mConfirm = view.findViewById(R.id.btn_confirm);
        mExplainView = view.findViewById(R.id.dialog_content_text);
        mNameView = view.findViewById(R.id.dialog_name);
        mImg = view.findViewById(R.id.dialog_img);
        mConfirm.setOnClickListener(this);

        mImgPriceIcon = view.findViewById(R.id.dialog_price_img);
        mTextPrice = view.findViewById(R.id.dialog_price);
        mPriceBox = view.findViewById(R.id.dialog_use_goods);

        mTipsView = view.findViewById(R.id.dialog_tips);
    }

    /**
     * Order matters: the button label is first chosen from the type range, and type 28 then
     * overwrites it.
     */
    private void updateView(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        Glide.with(mContext).load(mCLandRiskDetail.getImg()).into(mImg);
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                    if (mCLandRiskDetail.getExplainText() != null){
                        mExplainView.setText(Html.fromHtml(mCLandRiskDetail.getExplainText()));
                    }
                    mNameView.setText(mCLandRiskDetail.getName());
                    // Types 12 to 14 and type 28 get the same label; types 7 and 8 also set the
                    // oneNight flag in onClick.
                    if(mCLandRiskDetail.getType() >= 12 && mCLandRiskDetail.getType() <= 14){
                        mConfirm.setText("打开");
                    }else if(mCLandRiskDetail.getType() >= 7 && mCLandRiskDetail.getType() <= 8){
                        mConfirm.setText("住一晚");
                    }else{
                        mConfirm.setText("确定");
                    }

                    List<CLandRiskDetail.UseGoods> useGoodsList = mCLandRiskDetail.getEventNeedPayVos();
                    // Only the first item of the list is shown. For example, hasPayNum 3 and
                    // payNum 5 display as "3/5".
                    if (useGoodsList != null && useGoodsList.size() > 0){
                        mPriceBox.setVisibility(View.VISIBLE);
                        CLandRiskDetail.UseGoods goods = useGoodsList.get(0);
                        try {
                            Glide.with(mContext).load(goods.getPayImg()).into(mImgPriceIcon);
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }
                        mTextPrice.setText(String.format("%d/%d", goods.getHasPayNum(), goods.getPayNum()));
                    }else{
                        // With no goods list, the coin cost is shown instead; a pay coin of 0
                        // hides the whole price row.
                        if (mCLandRiskDetail.getPayCoin() == 0){
                            mPriceBox.setVisibility(View.GONE);
                        }else{
                            mPriceBox.setVisibility(View.VISIBLE);
                            mImgPriceIcon.setImageResource(R.drawable.island_coin);
                            mTextPrice.setText(String.format("%d/%d", mCLandRiskDetail.getHasCoin(), mCLandRiskDetail.getPayCoin()));
                        }
                    }

                    // Type 28: VIP users can always open it; others can open it while today's
                    // remaining count is above 0, and otherwise the button leads to the shop (see
                    // onClick).
                    if (mCLandRiskDetail.getType() == 28){
                        if (UserInfo.getInstance().getUser().hasVip()) {
                            mTipsView.setText("会员用户专享");
                            mConfirm.setText("打开");
                        }else{
                            if (mCLandRiskDetail.getTodayInteractionNum() > 0){
                                mTipsView.setText(Html.fromHtml(String.format(Locale.CHINA,"今日剩余次数:<font color=\"#ca5d6c\">%d</font>", mCLandRiskDetail.getTodayInteractionNum())));
                                mConfirm.setText("打开");
                            } else{
                                mTipsView.setText("开通会员不限次数");
                                mConfirm.setText("开通会员");
                            }
                        }
                    }else{
                        mTipsView.setText("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the detail and the id that is sent as playerInstanceEventId; an id of 0 or less makes
     * the confirm button do nothing.
     */
    public void setDetail(CLandRiskDetail detail, long operationId){
        this.mCLandRiskDetail = detail;
        this.mOperationId = operationId;
    }

    public interface LeaveListen{
        void onLeave();
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by CUtils.click return without any action.
        if(!CUtils.click(v)){
            return;
        }
        switch (v.getId()){
            case R.id.btn_confirm:
                // 点击确认上报房间结束
                if (mOperationId > 0){
                    // Same condition that labels the button for opening a membership, so this path
                    // goes to the shop without committing the event.
                    if (mCLandRiskDetail.getType() == 28 && !UserInfo.getInstance().getUser().hasVip() && mCLandRiskDetail.getTodayInteractionNum() <= 0){
                        CUtils.startShop();
                        return;
                    }
                    boolean oneNight = false;
                    if (mCLandRiskDetail.getType() >= 7 && mCLandRiskDetail.getType() <= 8){
                        oneNight = true;
                    }
                    JSONObject params = new JSONObject();
                    try {
                        params.put("playerInstanceEventId", mOperationId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog stays open until the callback arrives; it is dismissed only if
                    // the activity is not finishing and the dialog is still showing at that point.
                    HttpRequest.getInstance().gameEventCommit(params, oneNight, new HttpCallback.HttpClientListener() {
                        @Override
                        public void onCallback(Object result) {
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null && !((Activity)mContext).isFinishing() && isShowing()){
                                        dismiss();
                                    }
                                }
                            });
                        }
                    });
                }
                break;
         }
    }

    @Override
    public void show() {
        // Skips showing on a finishing activity, where adding the dialog window would fail.
        if (mContext != null && !((Activity)mContext).isFinishing()){
            super.show();
        }
    }

    public static class Builder {
        private Context mContext;
        private TalkLayer mDialog;
        private View mLayout, tvClose;

        /**
         * Builds the dialog at once, so every Builder owns exactly one TalkLayer, and create
         * returns that same instance each time.
         */
        public Builder(final Context context){
            this.mContext = context;
            mDialog = new TalkLayer(mContext, R.style.island_custom_dialog_2);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.island_risk_talk_dialog, null, false);
            // The layout is added here and set again in create; initView runs in between, so the
            // view fields are bound before create is called.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            tvClose = mLayout.findViewById(R.id.close);

            mDialog.initView(mLayout);
            mDialog.setContext(mContext);
        }

        public TalkLayer create() {
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null rather than the view, so the gate cannot depend on which view
                    // was clicked.
                    if(!CUtils.click(null)){
                        return;
                    }
                    mDialog.dismiss();
                }
            });
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Back press cancels the dialog, but a touch outside it does not.
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }
}
