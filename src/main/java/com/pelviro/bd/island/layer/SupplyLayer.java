/*
 * Asks the player to refill life (type 1) or action points (any other type) before going on,
 * inside a dialog. setType stores the type and fetches recovery info, whose counts, item image and
 * package id fill the fields that updateView renders and onClick checks. A refill either uses an
 * item or, for VIP users, a free recovery. Both paths call full on the server's reply, which
 * toasts, tells the operate listener and dismisses. The constructor registers the dialog with
 * HandleManager so message 152 can refresh the info while it shows, and onDismiss unregisters it.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.StrokeTextView;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplyLayer extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	/**
	 * Free recoveries left for a VIP user, read from memberRecoverNum; the free button requires it
	 * above zero.
	 */
	private int mFreeCount = 0;
	/**
	 * Items owned, read from medicineNum; together with mPlayerPackageId it gates the item button.
	 */
	private int mMedicineCount = 0;
	private String mMedicineImg;
	/**
	 * Package entry passed to goodsOperation; 0 blocks item use.
	 */
	private int mPlayerPackageId;
	/**
	 * 1 means life and any other value means action points. It picks the texts and is sent with
	 * both recovery requests.
	 */
	private int mType;
	private LeaveListen mDismissListener;
	private Context mContext;
	
	private OperateListen mOperateListener;
	
	private StrokeTextView mStTitle;
	private TextView mTvDesc;
	private ImageView mGoodImg;
	private TextView mTvGoodNum;
	private TextView mTvVipFlag;

	/**
	 * 监听接口
	 */
	public interface LeaveListen {
		void onLeave();
	}
	
	/**
	 * 操作接口
	 */
	public interface OperateListen {
		void onFull();
		void onFinish();
		void onClose();
	}
	
	/**
	 * 消息处理内部类
	 */
	@Handle(name = "SupplyLayer")
    public MyHandler<Dialog> handler = new MyHandler<>(this);

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() != null) {
            	SupplyLayer dialog = (SupplyLayer) getHolder();
               // Messages are ignored while the dialog is hidden. Code 152 re-fetches the recovery
               // info, and other codes do nothing.
               if (dialog != null && dialog.isShowing()) {
            	    switch (msg.what) {
            	    	case 152:
            	    		dialog.initRequest();
            	    		break;
            	    }
               }
            }
        }
    }
	
	private SupplyLayer(Context context, int theme) {
		super(context, theme);
		this.setOnDismissListener(this);
		this.setOnShowListener(this);
		// 加载消息内部类，并绑定处理类
        try {
            // A registration failure is only logged, leaving the dialog usable but without message
            // handling.
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
	}
	
	private void setContext(Context context) {
		mContext = context;
	}
	
	private void initRequest() {
		HttpRequest.getInstance().getRecoverInfo(mType, new HttpCallback.HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// A result that is not a JSONObject skips parsing but still refreshes the view
				// with the previous values.
				if (result instanceof JSONObject) {
					JSONObject data = (JSONObject) result;
					try {
						mMedicineCount = data.optInt("medicineNum");
						mFreeCount = data.optInt("memberRecoverNum");
						// getString throws when medicineImg is missing, so fields read after it
						// keep their old values. Example: a reply without medicineImg updates both
						// counts but leaves mPlayerPackageId unchanged.
						mMedicineImg = data.getString("medicineImg");
						mPlayerPackageId = data.optInt("playerPackageId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				updateView();
			}
		});
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mDismissListener != null) {
			mDismissListener.onLeave();
		}
		// Pairs with paste in the constructor, so the handler stops receiving messages once the
		// dialog closes.
		HandleManager.getInstance().free(this, getClass());
	}
	
	public void setLeaveListener(LeaveListen listener) {
		mDismissListener = listener;
	}
	
	public void setOperateListener(OperateListen listener) {
		mOperateListener = listener;
	}
	
	protected void close() {
		if (mOperateListener != null) {
			mOperateListener.onClose();
		}
	}
	
	protected void full() {
		// runOnUiThread needs mContext to be an Activity; without a context only the toast is
		// skipped.
		if (mContext != null)
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					CUtils.showToast("补充完成");
				}
		});
		if (mOperateListener != null) {
			mOperateListener.onFull();
		}
		// A reply that arrives after the dialog closed or while the activity is finishing does not
		// dismiss again.
		if (mContext != null && !((Activity) mContext).isFinishing() && isShowing()) {
			dismiss();
		}
	}
	
	protected void initView(View layout) {
		mStTitle = layout.findViewById(R.id.st_title);
		mTvDesc = layout.findViewById(R.id.tv_desc);
		mGoodImg = layout.findViewById(R.id.risk_good_img);
		mTvGoodNum = layout.findViewById(R.id.risk_good_num);
		mTvVipFlag = layout.findViewById(R.id.risk_vip_flag);
		
		layout.findViewById(R.id.risk_full).setOnClickListener(this);
		layout.findViewById(R.id.risk_full_free).setOnClickListener(this);
		layout.findViewById(R.id.risk_over).setOnClickListener(this);
	}
	
	protected void updateView() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mStTitle.setText(mType == 1 ? "生命不足" : "行动力不足");
				mStTitle.requestLayout();
				
				mTvDesc.setText(mType == 1 ? "生命不足，无法继续冒险。是否需要补充生命力" : "行动力不足，无法继续冒险。是否需要补充行动力");
				// Example: a medicineNum of 3 is shown as x3.
				mTvGoodNum.setText(String.format("x%d", mMedicineCount));
				if (mMedicineImg != null) {
					try {
						Glide.with(mContext).load(mMedicineImg).into(mGoodImg);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				// VIP users see their remaining free recoveries; others see a privilege label.
				if (UserInfo.getInstance().getUser().hasVip()) {
					mTvVipFlag.setText(String.format("剩余：%d", mFreeCount));
				} else {
					mTvVipFlag.setText("特权专享");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (!CUtils.click(v)) {
			return;
		}
		switch (v.getId()) {
			case R.id.risk_full: {
				// Both checks must pass before an item is spent. full is called on any reply,
				// since the result is not inspected.
				if (mMedicineCount > 0 && mPlayerPackageId != 0) {
					HttpRequest.getInstance().goodsOperation(mPlayerPackageId, new HttpCallback.HttpClientListener() {
						@Override
						public void onCallback(Object result) {
							full();
						}
					});
				} else {
					((Activity) mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							CUtils.showToast("道具不足");
						}
					});
				}
				break;
			}
			case R.id.risk_full_free: {
				// Non-VIP users are sent to the shop. VIP users with no free recoveries left get a
				// toast instead.
				if (UserInfo.getInstance().getUser().hasVip()) {
					if (mFreeCount > 0) {
						HttpRequest.getInstance().doRecover(mType, new HttpCallback.HttpClientListener() {
							@Override
							public void onCallback(Object result) {
								full();
							}
						});
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								CUtils.showToast("特权次数用完了");
							}
						});
					}
				} else {
					CUtils.startShop();
				}
				break;
			}
			case R.id.risk_over: {
				if (mOperateListener != null) {
					mOperateListener.onFinish();
				}
				// onFinish runs before dismiss, while the dialog is still showing.
				dismiss();
				break;
			}
		}
	}
	
	/**
	 * 
	 * @param type 1 生命不足   其他 行动力不足
	 */
	public void setType(int type) {
		mType = type;
		// Each setType sends a fresh request, and updateView runs only when its reply arrives.
		initRequest();
	}
	
	@Override
	public void show() {
		if (mContext == null || ((Activity) mContext).isFinishing()) {
			return;
		}
		super.show();
	}
	
	public static class Builder {
		private SupplyLayer mDialog;
		private Context mContext;
		private View mLayout;
		private View tvClose;
		
		public Builder(Context context) {
			mContext = context;
			mDialog = new SupplyLayer(context, R.style.island_custom_dialog_2);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 实例化布局
			mLayout = inflater.inflate(R.layout.island_dialog_supply, null, false);
			mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The close button is found here but wired only in create, so create must run before
			// it responds.
			tvClose = mLayout.findViewById(R.id.close);
			mDialog.initView(mLayout);
			
			mDialog.setContext(mContext);
		}
		
		public SupplyLayer create() {
			tvClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!CUtils.click(null)) {
		            	return;
		            }
					// Dismisses before reporting onClose to the operate listener.
					mDialog.dismiss();
					mDialog.close();
				}
			});
			
			mDialog.setContentView(mLayout);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			return mDialog;
		}
	}
}
