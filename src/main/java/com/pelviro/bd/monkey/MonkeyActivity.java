/*
 * Main game screen. On creation it registers its message handler with HandleManager, starts the
 * play timer, binds the buttons and sends an automatic login keyed on the device id. Events then
 * arrive as numbered messages on MyHandler, which routes them to methods that update level, coin,
 * the VIP tint and news badges, show the opening story or the newbie guide, and fetch study
 * progress. Clicks open overlay layers, each tagged and created only when CUtils.isStayView finds
 * none with that tag, or start the pet and purchase activities. The handler is pasted in onCreate
 * and freed in onDestroy.
 */
package com.pelviro.bd.monkey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.monkey.layer.AdventureLayer;
import com.pelviro.bd.monkey.layer.BoxLayer;
import com.pelviro.bd.monkey.layer.NewbieGuide;
import com.pelviro.bd.monkey.layer.RoleLayer;
import com.pelviro.bd.monkey.layer.StoryLayer;
import com.pelviro.bd.monkey.layer.UserCenterLayer;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CStory;
import com.pelviro.bd.monkey.model.CStudyRecord;
import com.pelviro.bd.monkey.model.User;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;
import com.pelviro.coll.app.layer.StudyPecLayer;
import com.pelviro.coll.app.util.CUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonkeyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set as soon as getStudyPec sends its request and never reset here, so study progress is
	 * requested at most once per instance, even if messages 513 and 514 both ask for it.
	 */
	private boolean showStudy;

	private Context mContext;

	private ImageView mRole;

	private ImageView mRoleNews;

	private ImageView mBoxNews;

	private ImageView mPetNews;

	private StrokeTextView mAdventure;

	private ImageView mVipLogo;

	private StrokeTextView mLevel;

	private TextView mCoin;

	private StrokeTextView mPet;

	private static final String TAG = "MonkeyActivity";

	/**
	 * Holds the activity through WeakHandler, so handleMessage has to check for a cleared or
	 * finishing holder before it acts on a message.
	 */
	@Handle(name = "MonkeyActivity")
	public MyHandler<Activity> handler = new MyHandler<>(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A HandleException is only printed and onCreate carries on with setup.
			HandleManager.getInstance().paste(this, getClass());
		} catch (HandleManager.HandleException e) {
			e.printStackTrace();
		}
		// The ten-minute play limit runs from the game's entry; it posts message 152 below.
		com.pelviro.bd.monkey.manager.CUtils.enterApp();
		mContext = this;
		setContentView(R.layout.monkey_main_layout);
		// The content view must already be set, since initView looks up every control in the decor
		// view.
		initView(getWindow().getDecorView());

		// Screen density is only logged.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(TAG, "dpi:" + dm.densityDpi);

		/**
		 * 自动登录
		 */
		String deviceId = CUtils.getDeviceId(this);
		Log.e("LOGIN", deviceId);
		loginDefault(deviceId, "", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the paste from onCreate so the handler is no longer registered for this class.
		HandleManager.getInstance().free(this, getClass());
		Glide.get(mContext).clearMemory();
	}

	/**
	 * Finds each control and makes this activity the click listener for the seven that onClick
	 * handles. It also loads two button images from resource URLs through Glide.
	 */
	protected void initView(View mRoot) {

		ImageView boxButton = (ImageView) mRoot.findViewById(R.id.main_btn_box);
		boxButton.setOnClickListener(this);
		LinearLayout goldLayout = (LinearLayout) mRoot.findViewById(R.id.main_gold);
		goldLayout.setOnClickListener(this);
		ImageView centerButton = (ImageView) mRoot.findViewById(R.id.main_btn_center);
		centerButton.setOnClickListener(this);
		// An IllegalArgumentException from Glide is printed and the remaining views are still
		// bound.
		try {
			Glide.with(mContext).load(com.pelviro.bd.monkey.manager.CUtils.getResUrl("/art/UI/icon_geren.png")).into(centerButton);
			Glide.with(mContext).load(com.pelviro.bd.monkey.manager.CUtils.getResUrl("/art/UI/zhu_bx.png")).into(boxButton);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		mRole = (ImageView) mRoot.findViewById(R.id.main_role);
		mRole.setOnClickListener(this);

		mPet = (StrokeTextView) mRoot.findViewById(R.id.main_pet);
		mPet.setOnClickListener(this);

		mAdventure = (StrokeTextView) mRoot.findViewById(R.id.main_adventure);
		mAdventure.setOnClickListener(this);

		mVipLogo = (ImageView) mRoot.findViewById(R.id.main_vip_lg);
		mVipLogo.setOnClickListener(this);
		// A saturation of 0 gives a grayscale filter, so the VIP logo starts gray until a player
		// update clears the filter for a VIP user.
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		mVipLogo.setColorFilter(colorFilter);
		mLevel = (StrokeTextView) mRoot.findViewById(R.id.main_level);
		mCoin = (TextView) mRoot.findViewById(R.id.main_gold_jb);

		// These badges are shown or hidden only by onPlayerNews.
		mRoleNews = (ImageView) mRoot.findViewById(R.id.main_role_news);
		mBoxNews = (ImageView) mRoot.findViewById(R.id.main_btn_box_news);
		mPetNews = (ImageView) mRoot.findViewById(R.id.main_pet_news);
	}

	/**
	 * 玩家信息
	 */
	public void onPlayerInfo() {
		User user = UserInfo.getInstance().getUser();
		int level = user.getLevel();
		int coin = user.getCoin();
		Boolean hasVip = user.hasVip();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		// A null filter shows the logo in full color for a VIP; anyone else sees it gray.
		mVipLogo.setColorFilter(hasVip ? null : colorFilter);
		mLevel.setText(Integer.toString(level));
		mCoin.setText(Integer.toString(coin));
		try {
			Glide.with(mContext).load(user.getIcon()).into(mRole);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().newsList();
		HttpRequest.getInstance().storyDetail(1, null);
	}

	/**
	 * 玩家等级提示
	 */
	public void onPlayerLevelUp() {
		User user = UserInfo.getInstance().getUser();
		int level = user.getLevel();
		int coin = user.getCoin();
		Boolean hasVip = user.hasVip();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		mVipLogo.setColorFilter(hasVip ? null : colorFilter);
		mLevel.setText(Integer.toString(level));
		mCoin.setText(Integer.toString(coin));
		HttpRequest.getInstance().newsList();
	}

	/**
	 * 玩家新闻提示
	 */
	public void onPlayerNews(Bundle bundle) {
		// Without a bundle the badges keep their state. A missing key reads as 0, which hides its
		// badge; for example, roleStatus 1 and boxStatus 0 show only the role badge. INVISIBLE
		// keeps each badge's layout space.
		if (bundle != null) {
			int roleStatus = bundle.getInt("roleStatus");
			int boxStatus = bundle.getInt("boxStatus");
			int petStatus = bundle.getInt("petStatus");
			mRoleNews.setVisibility(roleStatus == 1 ? View.VISIBLE : View.INVISIBLE);
			mBoxNews.setVisibility(boxStatus == 1 ? View.VISIBLE : View.INVISIBLE);
			mPetNews.setVisibility(petStatus == 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 刷新视图
	 */
	public void onRefreshView() {
		User user = UserInfo.getInstance().getUser();
		int level = user.getLevel();
		int coin = user.getCoin();
		Boolean hasVip = user.hasVip();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		mVipLogo.setColorFilter(hasVip ? null : colorFilter);
		mLevel.setText(Integer.toString(level));
		mCoin.setText(Integer.toString(coin));
	}

	/**
	 * 自动登录
	 * 
	 * @param token
	 * @param account
	 * @param cuid
	 */
	public void loginDefault(String token, String account, String cuid) {
		JSONObject object = new JSONObject();
		try {
			// account must be non-null, because length() is called on it; the key is left out when
			// it is empty, as onCreate passes it.
			if (account.length() > 0) {
				object.put("account", account);
			}
			object.put("cuid", cuid);
			object.put("defaultAccount", token);
			object.put("pwd", com.pelviro.bd.monkey.manager.CUtils.stringToMD5("123456"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().loginDefault(object, null);
	}

	/**
	 * 学习进度
	 */
	private void showStudyPec(ArrayList<CStudyRecord> list, int learnNum) {
		// This runs from a posted Runnable after a network reply, so the activity may already be
		// finishing, and no layer is shown then.
		if (isFinishing()) {
			return;
		}
		StudyPecLayer pec = new StudyPecLayer.Builder(this).create();
		pec.setList(list, learnNum);
		pec.show();
	}

	/**
	 * 获取学习进度
	 */
	private void getStudyPec() {
		// The guard and flag keep repeated guide messages from stacking several study progress
		// requests.
		if (showStudy) {
			return;
		}
		showStudy = true;
		HttpRequest.getInstance().getStudyPec(new HttpCallback.HttpClientListener() {

			@Override
			public void onCallback(Object value) {
				JSONObject object = (JSONObject) value;
				// When records is absent, messArray is null; the exception the loop throws is
				// caught below and no dialog appears. learnNum falls back to 0 through optInt.
				JSONArray messArray = object.optJSONArray("records");
				try {
					int learnNum = object.optInt("learnNum");
					final ArrayList<CStudyRecord> list = new ArrayList<>();
					for (int i = 0; i < messArray.length(); i++) {
						JSONObject mess = (JSONObject) messArray.get(i);
						Gson gson = new Gson();
						// Each record is turned back into JSON text so Gson can map it onto
						// CStudyRecord.
						CStudyRecord record = gson.fromJson(mess.toString(), CStudyRecord.class);
						list.add(record);
					}
					// The dialog is built through runOnUiThread, so the callback's own thread does
					// not matter.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showStudyPec(list, learnNum);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Messages are dropped once the activity has been collected or is finishing, so no case
	 * touches a dead screen.
	 */
	static class MyHandler<T> extends WeakHandler<T> {

		public MyHandler(T mObject) {
			super(mObject);
		}

		@Override
		public void handleMessage(Message msg) {
			if (getHolder() == null) {
				return;
			}
			MonkeyActivity activity = (MonkeyActivity) getHolder();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 32:
				activity.onPlayerInfo();
				break;
			case 33:
				activity.onPlayerLevelUp();
				break;
			case 34:
				activity.onPlayerNews(msg.getData());
				break;
			// Shows the rest reminder as a toast; nothing else is blocked here.
			case 152:
				com.pelviro.bd.monkey.manager.CUtils.showToast("已累计使用满10分钟，请休息10分钟后再尝试");
				break;
			case 153:
				activity.onRefreshView();
				break;
			// The story arrives as JSON under the key "story". Status 2 with plot 1 selects guide
			// 1001 and fetches study progress. Any other status with plot 1 opens a StoryLayer
			// unless one is already on screen, and other plot ids are ignored.
			case 513:// 故事剧情
				Bundle bundle = msg.getData();
				if (bundle == null) {
					return;
				}
				String storyJson = bundle.getString("story");
				Gson gson = new Gson();
				CStory story = gson.fromJson(storyJson, CStory.class);
				if (story.getStatus() == 2) {// 自动播放新手引导剧情后，显示学习任务
					if (story.getPlotId() == 1) {
						HttpRequest.getInstance().selectGuide(1001, null);
						activity.getStudyPec();
					}
				} else {
					if (story.getPlotId() == 1) {
						if (!com.pelviro.bd.monkey.manager.CUtils.isStayView(activity, "StoryLayer")) {
							StoryLayer storyLayer = new StoryLayer(activity);
							storyLayer.setTag("StoryLayer");
							storyLayer.setData(story);
							storyLayer.show();
						}
					}
				}
				break;
			case 514:// 剧情播放完毕
				// arg1 equal to 1 takes the same guide-and-study path as a status-2 story in case
				// 513.
				int storyBackUp = msg.arg1;
				if (storyBackUp == 1) {// 新手引导剧情
					HttpRequest.getInstance().selectGuide(1001, null);
					activity.getStudyPec();
				}
				break;
			case 515:// 主视图初始显示新手引导
				// Only arg1 1001 shows the main-screen guide; other values are ignored.
				int main = msg.arg1;
				if (main == 1001) {// 冒险新手引导
					activity.showGuide();
				}
				break;
			}
		}
	};

	/**
	 * Called from the module list callback, so the AdventureLayer is built inside runOnUiThread.
	 * flag is copied into a final local so the Runnable can read it; when it is true, the layer
	 * also starts its own guide.
	 */
	public void showAdventure(final int rank, boolean flag) {
		final boolean fromNews = flag;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdventureLayer adventureLayer = new AdventureLayer(mContext);
				adventureLayer.setTag("AdventureLayer");
				adventureLayer.showWithScale();
				adventureLayer.showRank(rank);
				if (fromNews) {
					adventureLayer.showGuide();
				}
			}
		});
	}

	/**
	 * 进入冒险
	 */
	public void enterAdventure(final boolean fromNews) {
		// The tag check runs before the request. The reply is scanned for the first entry whose
		// code is "pvp", and its status becomes the rank: for
		// [{"code":"shop","status":3},{"code":"pvp","status":2}] the rank is 2. A reply that is
		// not an array, or fails to parse, leaves rank 0, and the layer still opens.
		if (!com.pelviro.bd.monkey.manager.CUtils.isStayView(this, "AdventureLayer")) {
			HttpRequest.getInstance().getModuleList(new HttpCallback.HttpClientListener() {

				@Override
				public void onCallback(Object item) {
					int rank = 0;
					if (item instanceof JSONArray) {
						try {
							JSONArray arr = (JSONArray) item;
							for (int i = 0; i < arr.length(); i++) {
								JSONObject mess = (JSONObject) arr.get(i);
								String code = mess.getString("code");
								if ("pvp".equals(code)) {
									rank = mess.getInt("status");
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					showAdventure(rank, fromNews);
				}

			});
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that CUtils.click rejects are ignored entirely.
		if (!com.pelviro.bd.monkey.manager.CUtils.click(v)) {
			return;
		}
		switch (v.getId()) {
		case R.id.main_adventure:
			enterAdventure(false);
			break;
		case R.id.main_btn_box:
			if (!com.pelviro.bd.monkey.manager.CUtils.isStayView(this, "BoxLayer")) {
				BoxLayer mBox = new BoxLayer(this);
				mBox.setTag("BoxLayer");
				mBox.showWithScale();
			}
			break;
		case R.id.main_btn_center:
			if (!com.pelviro.bd.monkey.manager.CUtils.isStayView(this, "UserCenterLayer")) {
				UserCenterLayer mShow = new UserCenterLayer(this);
				mShow.setTag("UserCenterLayer");
				mShow.showWithScale();
			}
			break;
		case R.id.main_gold:
			com.pelviro.bd.monkey.manager.CUtils.startShop();
			break;
		case R.id.main_pet:
			Intent intent = new Intent(this, PetActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.main_role:
			if (!com.pelviro.bd.monkey.manager.CUtils.isStayView(this, "RoleLayer")) {
				// This local RoleLayer hides the mRole image field inside this case.
				RoleLayer mRole = new RoleLayer(this);
				mRole.setTag("RoleLayer");
				mRole.show();
			}
			break;
		case R.id.main_vip_lg:
			Intent shopIntent = new Intent(this, PurchaseActivity.class);
			shopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(shopIntent);
			break;
		}
	}

	/**
	 * Shows the main-screen guide layout; when the user leaves it, enterAdventure(true) opens the
	 * adventure layer with its own guide running.
	 */
	private void showGuide() {
		NewbieGuide newbieGuide = new NewbieGuide(this, R.layout.monkey_guide_main);
		newbieGuide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {

			@Override
			public void onLeave() {
				enterAdventure(true);
			}

			@Override
			public void onEnter(View view) {
			}
		});
		newbieGuide.show();
	}
}
