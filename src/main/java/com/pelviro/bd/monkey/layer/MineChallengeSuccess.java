/*
 * Shows a challenge-success dialog with a mine's image, its name and its ration output per minute.
 * The caller builds the dialog and then calls setItemData, which starts the image load and posts
 * the text update to the UI thread through the Activity context. The confirm button dismisses the
 * dialog once CUtils.click allows the click.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.model.CMine;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.R;

/**
 * 挑战成功界面
 * 显示口粮生产量 名字
 */
public class MineChallengeSuccess extends CustomView {

	private ImageView mImg;
	private TextView mTitle;
	private TextView mGoodsSpeed;
	private Context mContext;
	private CMine mMine;

	public MineChallengeSuccess(Context context) {
		super(context, null, R.layout.monkey_mine_challenge_success);
		this.mContext = context;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mTitle = (TextView) view.findViewById(R.id.mine_detail_name);
		mImg = (ImageView) view.findViewById(R.id.mine_detail_img);
		mGoodsSpeed = (TextView) view.findViewById(R.id.mine_detail_goods_speed_text);

		View btn = view.findViewById(R.id.mine_success_confirm);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CUtils.click(v))return;
				dismiss();
			}
		});
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	@Override
	protected void onLeave() {
		super.onLeave();
	}


	private void updateView() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				double goodsSpeed = mMine.getPetRationsSpeed();

				mTitle.setText(mMine.getName());
				// The speed is multiplied by 60 and printed with three decimals, so 0.05 shows as
				// 3.000/分钟.
				mGoodsSpeed.setText(String.format("%.3f/分钟",goodsSpeed *60));
			}
		});
	}

	public void setItemData(String imgUrl, CMine mine) {
		try {
			Glide.with(mContext).load(imgUrl).into(mImg);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// The runnable in updateView dereferences mMine, so mine must be set and not null before
		// that call.
		mMine = mine;

		updateView();
	}
}
