/*
 * Shows a fight-lost dialog with two actions: the VIP button opens the shop and the war button
 * posts message 100, and each then dismisses the dialog. The Builder inflates the layout, sets the
 * Context and wires those buttons, while create adds the close handler and the cancel rules.
 * Dismissal by any route calls the leave listener if one is set.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.view.StrokeTextView;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

public class FightFailLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {

	private int mPopType;
	private StrokeTextView mStVip, mStWar;
	private Context mContext;
	private LeaveListen mDismissListener, mEventListener;

	private FightFailLayer(Context context, int themeResId) {
		super(context, themeResId);
		setOnDismissListener(this);
		setOnShowListener(this);

		// The sound plays when the Builder constructs the dialog, not when the dialog is shown.
		CUtils.playSound("/sound_island/lose");

	}

	@Override
	public void onShow(DialogInterface dialog) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mDismissListener != null) {
			mDismissListener.onLeave();
		}
	}


	protected void initView(View layout) {
		mStVip = layout.findViewById(R.id.do_vip);
		mStVip.setOnClickListener(this);
		mStWar = layout.findViewById(R.id.do_war);
		mStWar.setOnClickListener(this);
	}

	private void setContext(Context context) {
		this.mContext = context;
	}

	public void setPopType(int popType) {
		this.mPopType = popType;
	}

	public void setLeaveListener(LeaveListen listener) {
		this.mDismissListener = listener;
	}

	public void setEventListener(LeaveListen listener) {
		this.mEventListener = listener;
	}

	/**
	 * Each action dismisses after acting, so the leave listener also runs after the shop opens or
	 * the message is posted.
	 */
	@Override
	public void onClick(View v) {

		if (!CUtils.click(v)) {
			return;
		}
		switch (v.getId()) {

			case R.id.do_vip: {

				CUtils.startShop();
				dismiss();
			}
			break;

			case R.id.do_war: {
				HandleManager.getInstance().postMessage(100);
				dismiss();
			}
			break;

			default:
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
		private FightFailLayer mDialog;
		private Context mContext;
		private View tvClose;

		public Builder(Context context) {
			this.mContext = context;

			mDialog = new FightFailLayer(context, R.style.island_custom_dialog_2);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayout = inflater.inflate(R.layout.island_dialog_fail, null , false);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// setContext must run before show, which casts the Context to Activity.
			mDialog.setContext(mContext);
			mDialog.initView(mLayout);

			// closable
			tvClose = mLayout.findViewById(R.id.close);
		}

		public FightFailLayer create() {

			// The close handler is set only in create; a click rejected by CUtils.click leaves the
			// dialog open.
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
