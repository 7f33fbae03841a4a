/*
 * Lets the user edit their nickname and submit it. The constructor registers the layer with
 * HandleManager, and onLeave frees it, so message 51 can reach it through MyHandler while it is
 * open. onEnter fills the field with the current name. Confirm checks the text: empty shows a
 * toast, an unchanged name just dismisses, over five characters shows a toast, and anything else
 * goes to changeName. When changeName succeeds, it updates the cached user name and posts message
 * 38.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

public class UserNickNameLayer extends CustomView {
	private Context mContext;
	private EditText mEditText;
	
	public UserNickNameLayer(Context context) {
		super(context, null, R.layout.gourmet_user_nickname);
		mContext = context;
		try {
			// Registration pairs with free in onLeave; if it throws, the failure is only logged
			// and the layer works without messages.
			HandleManager.getInstance().paste(this, getClass());
		} catch (HandleManager.HandleException e) {
			e.printStackTrace();
		}	
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mEditText = (EditText) view.findViewById(R.id.user_nickname_edit);
		view.findViewById(R.id.user_nickname_cancel).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.user_nickname_confirm).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				String oldName = UserInfo.getInstance().getUser().getUserName();
				final String name = mEditText.getText().toString();
				// The checks run in order: empty, then equal to the current name, then length.
				// With current name "Tom", entering "Tom" dismisses and entering "Thomas" (6
				// chars) shows the too-long toast. Length counts UTF-16 units.
				if (name.length() > 0) {
					if (name.equals(oldName)) {
						dismiss();
					} else if (name.length() > 5) {
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainHostApplication.getContext(), "名字过长", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						changeName(name);
					}
				} else {
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainHostApplication.getContext(), "修改失败，名字不能为空", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}	
	
	@Override
	protected void onEnter() {
		super.onEnter();	
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String name = UserInfo.getInstance().getUser().getUserName();
				mEditText.setText(name);
			}
		});		
	}
	
	@Override
	protected void onLeave() {
		super.onLeave();
		HandleManager.getInstance().free(this, getClass());
	}
	
	/**
	 * Keeps its holder weakly and ignores messages once the holder is gone or the layer is over.
	 */
	static class MyHandler<T> extends WeakHandler<T> {
		public MyHandler(T t) {
			super(t);
		}

		@Override
		public void handleMessage(Message msg) {
			if (getHolder() == null) {
				return;
			}
			UserNickNameLayer obj = (UserNickNameLayer) getHolder();
			if (obj == null || obj.isLayerOver()) {
				return;
			}
			switch (msg.what) {
				case 51: {
					obj.onUseSetNameRefresh();
				    break;
				}
			}
		}
	}
	
	/**
	 * Submits whatever is in the field without the empty, unchanged and length checks that the
	 * confirm button applies.
	 */
	public void onUseSetNameRefresh() {
		String toSpeak = mEditText.getEditableText().toString();
		if (toSpeak != null) {
			changeName(toSpeak);
		}
	}
	
	@Handle(name = "UserNickNameLayer")
	public MyHandler<ViewGroup> handler = new MyHandler<ViewGroup>(this);

	private void changeName(final String name) {
		HttpRequest.getInstance().changePlayerInfo(name, new HttpCallback.HttpClientListener() {
			@Override
			public void onCallback(Object data) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainHostApplication.getContext(), "修改成功", Toast.LENGTH_SHORT).show();
						UserNickNameLayer.this.dismiss();
					}
				});
				
				// The cached name changes only after the server callback, so a failed request
				// leaves the old name in place.
				UserInfo.getInstance().getUser().setUserName(name);
				HandleManager.getInstance().postMessage(38);
			}
		});
		
	}
}
