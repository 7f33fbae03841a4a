/*
 * Shows an image loaded from a fixed URL, reloading it each time the view is entered.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.Date;

public class ContactLayer extends CustomView {

	private ImageView mImg;
	private Context mContext;
	private String mUrl = "https://files.example/contact/qrcode.jpg";

	public ContactLayer(Context context) {
		super(context, null, R.layout.island_user_contact);
		mContext = context;
	}

	@Override
	protected void initView(View layout) {
		super.initView(layout);

		mImg = layout.findViewById(R.id.qrcode_img);
	}

	@Override
	protected void onEnter() {
		updateView();
	}

	@Override
	protected void onLeave() {
		super.onLeave();
	}

	public void updateView() {

		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Glide.with throws IllegalArgumentException for a destroyed Activity; the
					// load is then skipped.
					try {
						// Appending the current time in milliseconds as a query parameter makes
						// each URL unique, so Glide fetches a fresh image instead of serving a
						// cached one.
						String url = String.format("%s?time=%d", mUrl, new Date().getTime());
						Glide.with(mContext).load(url).into(mImg);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

}
