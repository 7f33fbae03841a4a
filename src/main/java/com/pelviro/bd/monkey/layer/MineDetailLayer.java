/*
 * Popup for one mine that shows its rations, production speed, occupant and free-challenge count,
 * with a single operation button that either collects rations or starts a challenge. setItemData
 * draws the passed CMine at once. detail() then fetches fresh data from the server, replaces mMine
 * and mFreeTime, and redraws. updateView also sets mType, which decides what the button does.
 * Fight outcomes arrive as messages through the annotated handler, which is registered with
 * HandleManager in the constructor and freed in onLeave. View updates go through runOnUiThread on
 * the context, so the context must be an Activity.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.monkey.FightActivity;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.model.CMine;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomDialog;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作空间弹层，可以领取生产的口粮
 */
public class MineDetailLayer extends CustomView {

	private Context mContext;

	private ImageView mImg;
	private TextView mTitle;
	private TextView mName;
	private TextView mLevel;
	private int	mType = 1;			//1空白，2自己, 3别人
	private TextView mBtnBoxPrice;	//价格
	private LinearLayout mBtnBox;	//包含价格父元素
	private StrokeTextView mBtnName;	//按钮
	private String mImrUrl;				//图片URL
	private ImageView mGoodsImg;			//列表中口粮图片
	private AutofitTextView mGoodsCount;	//列表中口粮数量
	private AutofitTextView mGoodsSpeed;	//列表中口粮生产速度
	private CMine mMine;				//空间详情
	private TextView mFreeNum;			//剩余免费挑战次数
	/**
	 * Copied from the server's free-times value in detail(). While it is above zero, the price box
	 * is hidden and the coin shortage does not block a challenge.
	 */
	private int mFreeTime;				//剩余免费次数


	public MineDetailLayer(Context context) {
		super(context, null, R.layout.monkey_mine_detail);
		this.mContext = context;
		try {
			// Registration failure is only logged, and construction continues.
			HandleManager.getInstance().paste(this,getClass());
		} catch (HandleManager.HandleException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mTitle = (TextView) view.findViewById(R.id.mine_detail_title);
		mImg = (ImageView) view.findViewById(R.id.mine_detail_img);
		mGoodsImg = (ImageView) view.findViewById(R.id.mine_detail_goods_img);
		mGoodsCount = (AutofitTextView) view.findViewById(R.id.mine_detail_goods_num);
		mGoodsSpeed = (AutofitTextView) view.findViewById(R.id.mine_detail_goods_speed);
		mName = (TextView) view.findViewById(R.id.mine_detail_name);
		mLevel = (TextView) view.findViewById(R.id.mine_detail_level);

		View btn = view.findViewById(R.id.mine_detail_operation);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CUtils.click(v))return;
				// Clicks before any mine data is set do nothing.
				if (mMine == null) return;

				if (mType == 2) {//收取口粮
					// Collecting needs at least one whole ration. A value of 0.8 shows the toast
					// and sends no request.
					if (mMine.getPetRations() < 1) {
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CUtils.showToast("口粮正在生产中，请稍后再试");
							}
						});
						return;
					}
					HttpRequest.getInstance().mineCollect(mMine.getMineId(), new HttpCallback.HttpClientListener() {
						@Override
						public void onCallback(Object o) {
							// The reply is treated as a JSON array of goods objects, and Gson
							// turns each one into a CGoods for the reward popup.
							final JSONArray array = (JSONArray) o;
							try {
								final List<CGoods> list = new ArrayList<CGoods>();
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = (JSONObject) array.get(i);
									CGoods good = gson.fromJson(json.toString(), CGoods.class);
									list.add(good);
								}
								if (mContext != null) {
									((Activity)mContext).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											CUtils.playSound("/sound/reward");

											// No new popup is made while CUtils.isStayView reports
											// the AwardLayer tag. Each popup made here carries
											// that tag.
											if (CUtils.isStayView(mContext, "AwardLayer")) return;
											AwardLayer layer = new AwardLayer(mContext);
											layer.setTag("AwardLayer");
											layer.setGoodList(list);
											layer.showWithScale();
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// detail() runs even after a JSONException, so counts are refreshed
							// after each collect reply.
							detail();
						}
					});
				} else {
					// A challenge is blocked only when coins fall short and no free tries remain.
					// For example, 5 coins against a price of 10 with one free try still goes
					// ahead.
					if (UserInfo.getInstance().getUser().getCoin() < mMine.getCoin() && mFreeTime <= 0) {
						makeDouDou();
						return;
					}

					if (mType == 1) {	//请求挑战
						HttpRequest.getInstance().mineEnter(mMine.getMineId(), new HttpCallback.HttpClientListener() {
							@Override
							public void onCallback(Object o) {
								// Once mineEnter answers, mineChallenge is sent for the same mine
								// with a null listener, so no reply is handled here.
								HttpRequest.getInstance().mineChallenge(mMine.getMineId(),true, null);
							}
						});
					} else {	//挑战去吧
						// The activity is started from the application context, which is why
						// FLAG_ACTIVITY_NEW_TASK is set.
						Intent intent = new Intent(MainHostApplication.getContext(), FightActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("mineId", mMine.getMineId());
						bundle.putInt("challengePlayerId",mMine.getPlayerId());
						com.pelviro.bd.monkey.model.CMine.CMineChallengePlayer player = mMine.getChallengePlayer();
						// When a challenge player exists, its id overwrites the occupant's id
						// under challengePlayerId and isNpc is added. Otherwise only the
						// occupant's id is sent.
						if (player != null) {
							bundle.putInt("challengePlayerId",player.getPlayerId());
							bundle.putBoolean("isNpc",player.isNpc());
						}
						bundle.putString("from", "mine");
						intent.putExtras(bundle);

						MainHostApplication.getContext().startActivity(intent);
					}
				}
			}
		});
		mBtnName = (StrokeTextView) view.findViewById(R.id.mine_detail_operation_text);
		mBtnBox =(LinearLayout) view.findViewById(R.id.mine_detail_operation_price_box);
		mBtnBoxPrice = (TextView) view.findViewById(R.id.mine_detail_operation_price);
		mFreeNum = (TextView) view.findViewById(R.id.mine_free_num);
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		try {
			// The ration icon is loaded on each enter, and a load error is only logged.
			Glide.with(mContext).load(CUtils.getResUrl("/art/icon/icon_pet_food.png")).into(mGoodsImg);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLeave() {
		super.onLeave();
		// Unregisters the handler from HandleManager before posting message 153.
		HandleManager.getInstance().free(this,getClass());
		HandleManager.getInstance().postMessage(153);
	}


	public void onFightMine() {
		// Mines held by another player (type 3) are not refreshed by message 114.
		if (mType == 1 || mType == 2) {//1空白，2自己, 3别人
			detail();
		}
	}

	public void onFightResult(Bundle data) {
		// The bundle must carry from, because getString gives null when the key is missing.
		if (data.getString("from").equals("mine")) {
			boolean result = data.getBoolean("combatResult");
			if (result) {

				// Each result popup is created only when CUtils.isStayView does not report its
				// tag. Its leave listener also dismisses this layer, so closing the result closes
				// the mine popup too.
				if (CUtils.isStayView(mContext, "MineChallengeSuccess")) return;
				MineChallengeSuccess layer = new MineChallengeSuccess(mContext);
				layer.setTag("MineChallengeSuccess");
				layer.setItemData(mImrUrl, mMine);
				layer.showWithScale();
				layer.setLeaveListen(new CustomView.LeaveListen() {
					@Override
					public void onLeave() {
						MineDetailLayer.this.dismiss();
					}
				});
			} else {

				CUtils.playSound("/sound/lose");
				//失败弹窗
				if (CUtils.isStayView(mContext, "FightFailLayer")) return;
				FightFailLayer failLayer = new FightFailLayer(mContext);
				failLayer.setTag("FightFailLayer");
				failLayer.showWithScale();
				failLayer.setLeaveListen(new CustomView.LeaveListen() {
					@Override
					public void onLeave() {
						MineDetailLayer.this.dismiss();
					}
				});
			}
		}
	}

	static class MyHandler<T> extends WeakHandler<T> {
		public MyHandler(T layer) {
			super(layer);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped when there is no holder, and codes other than 113 and 114 fall
			// through the switch unhandled.
			if (this.getHolder() == null) return;
			MineDetailLayer layer = (MineDetailLayer) this.getHolder();
			if (layer == null)return;

			switch (msg.what) {
				case 113://战斗结果
					layer.onFightResult(msg.getData());
					break;
				case 114://刷新挑战弹窗
					layer.onFightMine();
					break;
			}
		}

	}
	@Handle(name = "MineDetailLayer")
	public MineDetailLayer.MyHandler<ViewGroup> handler = new MineDetailLayer.MyHandler<ViewGroup>(this);

	public void makeDouDou() {
		// Builds a confirm dialog whose confirm button opens the shop through CUtils.startShop.
		// The cancel listener does nothing itself.
		if (mContext == null) return;

		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setInfo("宝石不足，是否前往获取?");
				builder.setButtonCancel("取消", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
				builder.setButtonConfirm("确定", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CUtils.startShop();
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * mMine is read inside the runnable, so the mine most recently set by setItemData or detail()
	 * is drawn.
	 */
	private void updateView() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				double goodsCount = mMine.getPetRations();
				double goodsSpeed = mMine.getPetRationsSpeed();

				mTitle.setText(mMine.getName());
				// Rations print with three decimals, so 2.5 shows as 2.500. Speed is multiplied by
				// 60 for the per-minute label, so 0.02 shows as 1.200/分钟.
				mGoodsCount.setText(String.format("%.3f", goodsCount));
				mGoodsSpeed.setText(String.format("%.3f/分钟",goodsSpeed *60));
				// For the player's own mine this text is cleared again below.
				mFreeNum.setText(String.format("剩余免费挑战次数:%d",mFreeTime));
 				String playerId = UserInfo.getInstance().getUser().getPlayerId();
				if (mMine.getPlayerId() > 0) {//有人占领
					// The ids are compared as strings because the user's playerId is a String
					// while the mine's is an int.
					if (Integer.toString(mMine.getPlayerId()).equals(playerId)) {//自己的空间
						mType = 2;

						mName.setText("本人");
						mLevel.setText("");
						((View) mLevel.getParent()).setVisibility(View.GONE);
						mBtnName.setText("收取");

						mBtnBox.setVisibility(View.GONE);

						mFreeNum.setText("");
					} else {
						mType = 3;
						if (mMine.getNickname() != null) {
							mName.setText(mMine.getNickname());
						}
						((View) mLevel.getParent()).setVisibility(View.VISIBLE);
						mLevel.setText(String.format("%d级", mMine.getLevel()));
						mBtnName.setText("挑战");

						//显示价格
						if (mFreeTime > 0) {
							// Hiding the price while free tries remain matches the click check,
							// which lets a free try pass without coins.
							mBtnBox.setVisibility(View.GONE);
						} else {
							mBtnBox.setVisibility(View.VISIBLE);
							mBtnBoxPrice.setText(String.format("X%d",mMine.getCoin()));
						}
					}
				} else {//无人占领
					mType = 1;
					mName.setText("无人占领");
					mLevel.setText("");
					mBtnName.setText("挑战");

					if (mFreeTime > 0) {
						mBtnBox.setVisibility(View.GONE);
					} else {
						mBtnBox.setVisibility(View.VISIBLE);
						mBtnBoxPrice.setText(String.format("X%d",mMine.getCoin()));
					}
				}
			}
		});
	}

	public void setItemData(String imgUrl, CMine mine) {
		mImrUrl = imgUrl;
		mMine = mine;
		try {
			Glide.with(mContext).load(imgUrl).into(mImg);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		updateView();
		// updateView draws the passed data immediately, and detail() later replaces it with the
		// server's copy and redraws.
		detail();
	}

	/**
	 * 请求工作空间生产口粮详情
	 */
	private void detail() {
		HttpRequest.getInstance().mineWorkSpaceDetail(mMine.getMineId(), new HttpCallback.HttpClientListener() {
			@Override
			public void onCallback(Object o) {
				Gson gson = new Gson();
				JSONObject json = (JSONObject) o;
				// The reply becomes a whole new CMine, so any field missing from it takes Gson's
				// default. mFreeTime is set before updateView so the price box uses the new count.
				mMine = gson.fromJson(json.toString(), CMine.class);
				mFreeTime = mMine.getFreeTimes();
				updateView();
			}
		});
	}
}
