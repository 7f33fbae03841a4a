/*
 * Presents a challenge dialog for one CLandRiskDetail, which the caller must supply through
 * setDetail before show. The Builder inflates the layout, gives the dialog its Context and wires
 * the buttons. When shown, the dialog loads the detail's gif and explanation text and plays its
 * start voice if it has one. The challenge button dismisses the dialog and posts message 99 with
 * the serialised p1, p2 and the operation id, the buy button opens the shop, and any dismissal
 * notifies the LeaveListen.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CLandRiskDetail;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

public class ChallengeLayer extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	/**
	 * Stays 0 unless setDetail supplies an id.
	 */
	private long mOperationId = 0;
	private Context mContext;
	private LeaveListen mDismissListener;
	private TextView mChallengeBtn, mBuyBtn;
	private TextView mExplainView;
	private ImageView mImg;
	private CLandRiskDetail mCLandRiskDetail;

	private ChallengeLayer(Context context, int themeResId) {
		super(context, themeResId);
		setOnDismissListener(this);
		setOnShowListener(this);
	}

	private void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		updateView();
		if (mCLandRiskDetail != null && mCLandRiskDetail.getStartVoice() != null) {
			CUtils.showMsgVoice(mCLandRiskDetail.getStartVoice());
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mDismissListener != null) {
			mDismissListener.onLeave();
		}
	}

	public void setLeaveListener(LeaveListen listener) {
		this.mDismissListener = listener;
	}


	protected void initView(View layout) {
		mChallengeBtn = layout.findViewById(R.id.btn_challenge);
		mChallengeBtn.setOnClickListener(this);
		mBuyBtn = layout.findViewById(R.id.btn_buy);
		mBuyBtn.setOnClickListener(this);
		mExplainView = layout.findViewById(R.id.dialog_content_text);
		mImg = layout.findViewById(R.id.dialog_img);
	}

	/**
	 * The outer catch absorbs failures such as a null detail, so a missing detail leaves the views
	 * unchanged instead of crashing.
	 */
	private void updateView() {

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					// Glide.with throws IllegalArgumentException for a destroyed Activity;
					// catching it here still lets the explanation text be set.
					try {
						// SIZE_ORIGINAL loads the gif at its source dimensions rather than at the
						// image view's size.
						Glide.with(mContext).load(mCLandRiskDetail.getGif()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImg);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

					if (mCLandRiskDetail.getExplainText() != null) {
						mExplainView.setText(Html.fromHtml(mCLandRiskDetail.getExplainText()));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setDetail(CLandRiskDetail cLandRiskDetail, long operationId) {
		mCLandRiskDetail = cLandRiskDetail;
		mOperationId = operationId;
	}

	@Override
	public void onClick(View v) {

		if (!CUtils.click(v)) {
			return;
		}

		switch (v.getId()) {

			case R.id.btn_challenge:
				// Dismissing first makes the leave listener run before message 99 is posted.
				dismiss();
				Bundle dataBundle = new Bundle();
				Gson gson = new Gson();
				// p1 and p2 are stored as Gson JSON strings and left out when null, so the
				// receiver must handle absent keys.
				if (mCLandRiskDetail.getP1() != null) {
					dataBundle.putString("p1", gson.toJson(mCLandRiskDetail.getP1()));
				}
				if (mCLandRiskDetail.getP2() != null) {
					dataBundle.putString("p2", gson.toJson(mCLandRiskDetail.getP2()));
				}
				dataBundle.putLong("operationId", mOperationId);
				HandleManager.getInstance().postMessage(99, dataBundle);

				break;

			case R.id.btn_buy:

				CUtils.startShop();

				break;
		}

	}

	@Override
	public void show() {

		// Showing is skipped when there is no Context or the Activity is finishing.
		if (mContext != null) {
			if (!((Activity) mContext).isFinishing()) {
				super.show();
			}
		}
	}

	public interface LeaveListen {
		void onLeave();
	}

	/**
	 * Builder
	 */
	public static class Builder {

		private View mLayout;
		private ChallengeLayer mDialog;
		private Context mContext;
		private View tvClose;

		public Builder(Context context) {
			this.mContext = context;

			mDialog = new ChallengeLayer(context, R.style.island_custom_dialog_2);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayout = inflater.inflate(R.layout.island_risk_vip_dialog, null , false);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// closable
			tvClose = mLayout.findViewById(R.id.close);

			// The Context is set here because show and updateView cast it to Activity.
			mDialog.setContext(mContext);
			mDialog.initView(mLayout);
		}

		public ChallengeLayer create() {

			// The close button is wired only in create, so a dialog taken from a Builder without
			// calling create has no close handler.
			tvClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!CUtils.click(null)) {
						return;
					}
					mDialog.dismiss();
				}
			});

			mDialog.setContentView(mLayout);
			// The back key dismisses the dialog, but touches outside it do not.
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);

			return mDialog;
		}
	}
}
