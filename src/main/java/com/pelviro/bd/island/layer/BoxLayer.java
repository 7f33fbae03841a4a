/*
 * Shows a lottery box screen. On entry it fetches the lottery detail, parses it into the CLottery
 * held in mCLottery, and redraws the prizes, prices and free-draw count from it. The single-draw
 * and ten-draw buttons either spend local free draws or check the diamond balance, then call
 * award. The award response fills mAwardGoodsList, refreshes the view and opens an AwardLayer with
 * the goods won. Network callbacks reach the UI thread through the Context, which must be an
 * Activity, and mCLottery stays null until the first detail response, so both buttons do nothing
 * before then.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviro.bd.island.item.BoxItem;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.model.CLottery;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomDialog;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxLayer extends CustomView {

	private Context mContext;
	private CLottery mCLottery;
	/**
	 * Holds the goods from the latest award response; onLeave sets it to null, and after that
	 * every award response is ignored.
	 */
	private CopyOnWriteArrayList<CGoods> mAwardGoodsList;
	private LinearLayout mBox;
	private View mOnePriceBox, mTenPriceBox, mOneNews;
	private TextView mOnePrice, mTenPrice, mPrizeFree;

	public BoxLayer(Context context) {
		super(context, null, R.layout.island_box);
		mContext = context;
		mAwardGoodsList = new CopyOnWriteArrayList<>();
	}

	/**
	 * Both buttons read mCLottery on each tap, so they act only after a detail response has
	 * arrived.
	 */
	@Override
	protected void initView(View layout) {
		super.initView(layout);
		layout.findViewById(R.id.box_one).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CUtils.click(null)) {
					return;
				}
				if (mCLottery != null) {
					int costFreeNum = mCLottery.getCostFreeNum();
					// A free draw is deducted from the local model before the request is sent: 3
					// free draws become 2 and award(1) runs, and updateView later shows the
					// reduced count.
					if (costFreeNum > 0) {
						mCLottery.setCostFreeNum(costFreeNum - 1);
						award(1);
					} else if (UserInfo.getInstance().getUser().getDiamond() >= mCLottery.getGold()){
						//钱够
						award(1);
					} else {
						// With no free draw and too few diamonds, no request is made and the shop
						// prompt is shown instead.
						makeDouDou();
					}
				}
			}
		});
		layout.findViewById(R.id.box_ten).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CUtils.click(null)) {
					return;
				}
				if (mCLottery != null) {

					int costFreeNum = mCLottery.getCostFreeNum();

					// Free draws pay for the ten-draw only when at least 10 remain; with 7 free
					// and enough diamonds it pays the ten-draw price and leaves the 7 untouched.
					if (costFreeNum >= 10) {
						mCLottery.setCostFreeNum(costFreeNum - 10);
						// The argument is a draw-type code, 2 for the ten-draw, not a count of 10.
						award(2);
					} else if (UserInfo.getInstance().getUser().getDiamond() >= mCLottery.getTenGold()) {
						award(2);
					} else {
						makeDouDou();
					}
				}
			}
		});

		mOnePriceBox = layout.findViewById(R.id.take_one_price_box);
		mOnePrice = layout.findViewById(R.id.take_one_price);
		mTenPriceBox = layout.findViewById(R.id.take_ten_price_box);
		mTenPrice = layout.findViewById(R.id.take_ten_price);
		mPrizeFree = layout.findViewById(R.id.prize_free);
		mOneNews = layout.findViewById(R.id.take_one_news);

	}

	@Override
	protected void onEnter() {
		detail();
	}

	@Override
	protected void onLeave() {
		// The null check makes a second call harmless; once the list is null, pending award
		// callbacks return before touching any view.
		if (mAwardGoodsList != null) {
			mAwardGoodsList.clear();
			mAwardGoodsList = null;
		}
	}

	/**
	 * 宝石不足时提示前往商店
	 */
	public void makeDouDou() {
		// Posts a confirm dialog on the UI thread; confirming opens the shop and cancelling only
		// closes the dialog, and nothing happens without a Context.
		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {

					CUtils.playSound("/sound_island/needzhd");
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setInfo("宝石不足，是否前往获取?");
					builder.setButtonCancel("取消", new OnClickListener() {
						public void onClick(View v) {
						}
					});
					builder.setButtonConfirm("确定", new OnClickListener() {
						public void onClick(View v) {
							CUtils.startShop();
						}
					});
					builder.create().show();

				}
			});
		}
	}

	/**
	 * Lays prizes out two per row in ceil(len / 2) rows tagged "box0", "box1" and so on, reusing
	 * any row that already has that tag instead of inflating a new one, so repeated refreshes do
	 * not duplicate rows; must run on the UI thread with mCLottery set.
	 */
	public void list() {
		mBox = findViewById(R.id.goods_box);
		List<CLottery.Goods> goodsList = mCLottery.getPrizes();
		int len = goodsList.size();
		View cell;
		for (int i = 0; i < Math.ceil(1.0 * len / 2); i++) {
			String tag = "box" + i;
			cell = mBox.findViewWithTag(tag);
			if (cell == null) {
				cell = LayoutInflater.from(mContext).inflate(R.layout.island_box_item, mBox, false);
				cell.setTag(tag);
				mBox.addView(cell);
			}
			CLottery.Goods goods1, goods2;
			BoxItem item1 = cell.findViewById(R.id.goods_1);
			BoxItem item2 = cell.findViewById(R.id.goods_2);

			// Row i shows prizes 2i and 2i+1; with 5 prizes, row 2 gets prize 4 and its second
			// slot has no prize.
			int index = i * 2;
			goods1 = len > index ? goodsList.get(index) : null;
			goods2 = len > ++index ? goodsList.get(index) : null;
			if (goods1 != null) {
				item1.setGoodsItemData(goods1);
				item1.setVisibility(VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's space, so a lone last prize
				// stays in the left column.
				item1.setVisibility(INVISIBLE);
			}
			if (goods2 != null) {
				item2.setGoodsItemData(goods2);
				item2.setVisibility(VISIBLE);
			} else {
				item2.setVisibility(INVISIBLE);
			}
		}


	}

	/**
	 * Called from network callbacks, so all view work is posted to the UI thread; assumes
	 * mCLottery is non-null.
	 */
	public void updateView() {

		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					list();
					int costFreeNum = mCLottery.getCostFreeNum();
					// A price is hidden when free draws cover that button: with 4 free draws the
					// single-draw price is hidden and the ten-draw price is shown.
					mOnePriceBox.setVisibility(costFreeNum >= 1 ? GONE : VISIBLE);
					mTenPriceBox.setVisibility(costFreeNum >= 10 ? GONE : VISIBLE);
					mPrizeFree.setText(Html.fromHtml(String.format(Locale.CHINA, "免费剩余次数:<font color=\"#fcd24c\">%d</font>", costFreeNum)));
					mOnePrice.setText(String.format(Locale.CHINA, "x%d", mCLottery.getGold()));
					mTenPrice.setText(String.format(Locale.CHINA, "x%d", mCLottery.getTenGold()));
					// For users without VIP who have no free draws left, the free-count text is
					// overwritten with the VIP offer quoting getVipCostFreeNum.
					if (!UserInfo.getInstance().getUser().hasVip() && costFreeNum <= 0) {
						mPrizeFree.setText(Html.fromHtml(String.format(Locale.CHINA, "<font color=\"#fcd24c\">开通特权每天免费抽%d次</font>", mCLottery.getVipCostFreeNum())));
					}
					mOneNews.setVisibility(costFreeNum >= 1 ? VISIBLE : INVISIBLE);
				}
			});
		}
	}

	/**
	 * Each response replaces mCLottery with a freshly parsed object, dropping any local free-draw
	 * deductions; a response that is not a JSONObject leaves the old model and view as they were.
	 */
	public void detail() {
		HttpRequest.getInstance().lotteryDetail(new HttpCallback.HttpClientListener() {

			@Override
			public void onCallback(Object data) {

				if (data instanceof JSONObject) {
					JSONObject map = (JSONObject) data;
					Gson gson = new Gson();
					mCLottery = gson.fromJson(map.toString(), CLottery.class);
					updateView();
				}
			}
		});
	}

	/**
	 * Sends the draw for the current lottery's group id and id; mCLottery must be non-null, which
	 * the click handlers ensure.
	 */
	public void award(int times) {

		HttpRequest.getInstance().lotteryAward(mCLottery.getGroupId(), mCLottery.getId(), times, new HttpCallback.HttpClientListener() {

			@Override
			public void onCallback(Object data) {

				if (data instanceof JSONObject) {

					if (mAwardGoodsList == null) return;

					JSONObject map = (JSONObject) data;
					Gson gson = new Gson();
					JSONArray awardMenuList = map.optJSONArray("awardMenuList");
					if (awardMenuList != null) {
						JSONObject datum;
						CGoods goods;
						try {
							// Earlier results are cleared before parsing, so the dialog shows only
							// this draw; a JSONException ends the loop and keeps the goods parsed
							// up to that point.
							mAwardGoodsList.clear();
							for (int i = 0; i < awardMenuList.length(); i++) {
								datum = (JSONObject) awardMenuList.get(i);
								goods = gson.fromJson(datum.toString(), CGoods.class);
								mAwardGoodsList.add(goods);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Refreshes counts and prices before the reward dialog is queued.
					updateView();
					if (mContext != null) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {

								CUtils.playSound("/sound_island/reward");
								AwardLayer awardLayer = new AwardLayer.Builder(mContext).create();
								// The dialog receives the shared list object itself.
								awardLayer.setGoodList(mAwardGoodsList);
								awardLayer.show();
							}
						});

					}
				}
			}
		});
	}
}
