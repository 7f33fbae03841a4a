/*
 * Builds a hiring dialog that shows the user's daily income, client, cooking and delicacy figures,
 * plus three reminder icons. It opens MasterActivity with type 1, 2 or 3 depending on which entry
 * is tapped. Builder inflates the layout, binds the views, stores the context, and create() wires
 * the close button. Each onShow refreshes the figures and the reminders from UserInfo. The
 * registered handler repeats those refreshes on messages 32 and 151 while the dialog is showing.
 * Dismissing notifies the LeaveListen and unregisters the handler.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelviro.bd.gourmet.MasterActivity;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CHot;
import com.pelviro.bd.gourmet.model.User;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

/*
 * 描述：雇佣
 */
public class MasterLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {

	/**
	 * Set only through Builder.setContext and cast to Activity, so it must be an Activity.
	 */
	private Context mContext;

	private StrokeTextView mStCoin;
	private StrokeTextView mStClient;
	private StrokeTextView mStCooking;
	private StrokeTextView mStDelicacy;

	private ImageView mNewsFood;
	private ImageView mNewsBuilding;
	private ImageView mNewsCook;

	@Handle(name = "MasterLayer")
	public MyHandler<Dialog> handler = new MyHandler<Dialog>(this);

	private LeaveListen mDismissListener;

	/**
	 * Private, so instances come only from Builder, which also supplies the views and the context.
	 */
	private MasterLayer(Context context, int theme) {
		super(context, theme);

		setOnDismissListener(this);
		setOnShowListener(this);

		try {
			// Registration failure is only printed; the dialog then gets no message-driven
			// refreshes.
			HandleManager.getInstance().paste(MasterLayer.this, this.getClass());
		} catch (HandleManager.HandleException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShow(DialogInterface arg0) {

		// Refreshes on every show, so the data is current even if no message arrived while hidden.
		updateView();
		updateHotNews();
	}

	@Override
	public void onDismiss(DialogInterface arg0) {

		// The leave callback runs before the handler is unregistered.
		if (mDismissListener != null) {
			mDismissListener.onLeave();
		}
		HandleManager.getInstance().free(MasterLayer.this, this.getClass());
	}

	protected void initView(View view) {

		view.findViewById(R.id.ll_room).setOnClickListener(this);
		view.findViewById(R.id.ll_cook).setOnClickListener(this);
		view.findViewById(R.id.ll_food).setOnClickListener(this);

		mStCoin = (StrokeTextView) view.findViewById(R.id.detail_coin);
		mStClient = (StrokeTextView) view.findViewById(R.id.detail_client);
		mStCooking = (StrokeTextView) view.findViewById(R.id.detail_cooking);
		mStDelicacy = (StrokeTextView) view.findViewById(R.id.detail_delicacy);

		mNewsFood = (ImageView) view.findViewById(R.id.tv_food_news);
		mNewsBuilding = (ImageView) view.findViewById(R.id.tv_room_news);
		mNewsCook = (ImageView) view.findViewById(R.id.tv_cook_news);
	}

	private void setContext(Context context) {
		mContext = context;
	}

	public void setLeaveListener(LeaveListen leaveListen) {
		mDismissListener = leaveListen;
	}

	/*
	 * 描述：更新界面
	 */
	private void updateView() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				User user = UserInfo.getInstance().getUser();
				// The income goes through CUtils.getCoinUnit; the counts appear in parentheses,
				// for example a day client count of 12 shows as "(12)".
				mStCoin.setText(CUtils.getCoinUnit(user.getDayIncome()));
				mStClient.setText(String.format("(%d)", user.getDayClient()));
				mStCooking.setText(String.format("(%d)", user.getCooking()));
				mStDelicacy.setText(String.format("(%d)", user.getDelicacy()));
			}
		});
	}

	private void updateHotNews() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				CHot hot = UserInfo.getInstance().getHot();
				// A null hot object leaves the icons as they were; INVISIBLE keeps their layout
				// space.
				if (hot != null) {

					mNewsFood.setVisibility(hot.isFoodRemind() ? View.VISIBLE : View.INVISIBLE);
					mNewsBuilding.setVisibility(hot.isFitmentRemind() ? View.VISIBLE : View.INVISIBLE);
					mNewsCook.setVisibility(hot.isCookRemind() ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(final View view) {
		if (!CUtils.click(view)) {
			return;
		}

		// 跳转大师雇佣
		switch (view.getId()) {
		case R.id.ll_room:
		case R.id.ll_cook:
		case R.id.ll_food:

			Intent intent = new Intent(mContext, MasterActivity.class);
			// NEW_TASK is needed because the activity is started from the application context, not
			// from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			// Room maps to type 1, cook to type 2 and food to type 3.
			if (view.getId() == R.id.ll_room) {
				bundle.putInt("type", 1);
			} else if (view.getId() == R.id.ll_cook) {
				bundle.putInt("type", 2);
			} else if (view.getId() == R.id.ll_food) {
				bundle.putInt("type", 3);
			}
			intent.putExtras(bundle);
			MainHostApplication.getContext().startActivity(intent);

			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		// Showing is skipped without a context or while the activity is finishing, so the dialog
		// never attaches to a window that is going away.
		if (mContext == null) {
			return;
		}
		if (!((Activity) mContext).isFinishing()) {
			super.show();
		}
	}

	public interface LeaveListen {
		void onLeave();
	}

	static class MyHandler<T> extends WeakHandler<T> {
		public MyHandler(T t) {
			super(t);
		}

		public void handleMessage(Message msg) {
			if (this.getHolder() != null) {
				MasterLayer holder = (MasterLayer) this.getHolder();
				// Messages are ignored while the dialog is hidden; onShow refreshes the data
				// anyway.
				if (holder != null && holder.isShowing()) {
					switch (msg.what) {
					case 32:
						holder.updateView();
						break;
					case 151:
						holder.updateHotNews();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public static class Builder {

		private Context mContext;
		private MasterLayer mDialog;
		private View mLayout;

		public Builder(Context context) {
			mContext = context;
			mDialog = new MasterLayer(context, R.style.gourmet_custom_dialog_2);
			mLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gourmet_master, null, false);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// initView runs before setContext, so the fields are bound before any show; show()
			// returns early until setContext has run.
			mDialog.initView(mLayout);
			mDialog.setContext(mContext);

			tvClose = mLayout.findViewById(R.id.close);
		}

		private View tvClose;

		/**
		 * The dialog can be cancelled with back but not by touching outside it; the close button
		 * dismisses it once CUtils.click(null) allows it.
		 */
		public MasterLayer create() {
			tvClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!CUtils.click(null)) {
						return;
					}
					mDialog.dismiss();
				}
			});
			mDialog.setContentView(mLayout);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			return mDialog;
		}
	}
}
