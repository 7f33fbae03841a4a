/*
 * Runs the island's main screen. onCreate registers the handler with HandleManager, binds the
 * header views and click targets, and logs in with the device id; the login callback then loads
 * the VIP marquee messages. Later updates arrive as message codes on the handler, which refresh
 * the avatar and stats from the UserInfo singleton, reload player info, show the news dots, start
 * the study helper, or show a story or the newbie guide. Header taps open layers, most guarded by
 * a tag through isStayView so the same layer is not opened twice, or start the shop or purchase
 * screen. onDestroy unregisters the handler, posts code 256, stops the marquee and clears Glide's
 * memory cache.
 */
package com.pelviro.bd.island;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.island.layer.ActivityLayer;
import com.pelviro.bd.island.layer.AdventureLayer;
import com.pelviro.bd.island.layer.MsgLayer;
import com.pelviro.bd.island.layer.NewbieGuide;
import com.pelviro.bd.island.layer.StoryLayer;
import com.pelviro.bd.island.layer.TaskLayer;
import com.pelviro.bd.island.layer.UserCenterLayer;
import com.pelviro.bd.island.layer.WarSpoilsLayer;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CAttr;
import com.pelviro.bd.island.model.CNews;
import com.pelviro.bd.island.model.User;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.MarqueeBox;
import com.pelviro.bd.monkey.model.CStudyRecord;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;
import com.pelviro.coll.app.layer.StudyPecLayer;
import com.pelviro.coll.app.util.CUtils;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */

public class LandActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "LandActivity";

    private Context mContext;
    // 头像
    private ImageView mRole, mMsgNews, mBoxNews, mWarNews;
    private ImageView mVipLogo;
    // 货币 - 攻击 - 生命 - 体力 - 励志
    private AutofitTextView mDiamond, mCoin, mAttack, mBlood, mStrong, mStamina;
    //挂机 - 冒险
    private TextView mWarSpoils, mAdventure;

    MarqueeBox mMarqueeBox;                         // vip 无限通关跑马灯

    @Handle(name = "LandActivity") public MyHandler<Activity> handler = new MyHandler<>(this);

    /**
     * Static so it holds no implicit reference to the activity; the activity is reached only
     * through getHolder, which may return null.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null) {
                return;
            }
            LandActivity activity = (LandActivity) getHolder();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Read once per message; only the branch for code 32 dereferences it, and it expects
            // UserInfo to already hold a user.
            User user = UserInfo.getInstance().getUser();
            switch (msg.what) {
                case 33:
                    // 刷新消息
                    activity.updateNews();
                    break;

                // Codes 104 and 153 fall through to the same branch and both reload player info.
                case 104:
                case 153:
                    // 获取玩家信息
                    HttpRequest.getInstance().getPlayerInfo();
                    break;

                // Code 131 always starts the study helper, while code 130 does the same only when
                // arg1 is 1; both mark guide 1001 through selectGuide before fetching the study
                // records.
                case 131:
                    // 开启学习助手
                    HttpRequest.getInstance().selectGuide(1001, null);
                    activity.getStudyPec();
                    break;

                case 32:    // 更新头像
                    try {
                        // Glide throws IllegalArgumentException when asked to load for a destroyed
                        // activity; it is caught so the stats below still update.
                        Glide.with(activity).load(user.getImage()).into(activity.mRole);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    activity.updateAttrView();
                    // 刷新消息
                    HttpRequest.getInstance().newsList(null);
                    break;

                case 132:
                    int customsId = msg.arg1;
                    // Only guide id 1001 in arg1 starts the newbie guide; other ids are ignored.
                    if (customsId == 1001) {
                        // 新用户 指引查看运营活动
                        activity.showGuide();
                    }
                    break;

                case 130:
                    if (msg.arg1 == 1) {
                        // 开启学习助手
                        HttpRequest.getInstance().selectGuide(1001, null);
                        activity.getStudyPec();
                    }
                    break;

                case 129:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // Missing keys give 0 and null from the Bundle, so the story is shown only
                        // for plot 1 with a story string present.
                        int plotId = bundle.getInt("plotId");
                        String story = bundle.getString("story");
                        if (plotId == 1 && story != null) {
                            StoryLayer storyLayer = new StoryLayer.Builder(activity).create();
                            storyLayer.setData(story);
                            storyLayer.show();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registers the handler before login, so messages triggered by the login flow can
            // reach this screen; a HandleException is only logged.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        mContext = this;
        // 设置content
        this.setContentView(R.layout.island_main_layout);

        Window window = this.getWindow();
        View decore = window.getDecorView();
        // 初始化视图
        initView(decore);

        // 执行默认登录
        String cuid = CUtils.getDeviceId(this);
        // The device id is passed as defaultAccount while account and cuid are empty, so the
        // account key is left out of the request.
        loginDefault(cuid, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除注册事件
        HandleManager.getInstance().free(this, this.getClass());
        HandleManager.getInstance().postMessage(256);
        // 停止vip无限通关跑马灯
        if (mMarqueeBox != null) {
            mMarqueeBox.stopMarquee();
        }
        // 清除缓存
        Glide.get(mContext).clearMemory();
    }

    /**
     * 初始化视图 View
     *
     * @param window
     */
    protected void initView(View window) {
        ((ImageView) window.findViewById(R.id.main_box)).setOnClickListener(this);
        ((LinearLayout) window.findViewById(R.id.main_diamond)).setOnClickListener(this);
        ((ImageView) window.findViewById(R.id.main_setting)).setOnClickListener(this);
        // Views kept in fields are the ones later rewritten by updateAttrView, updateNews and the
        // handler; the rest only get this activity as click listener, dispatched in onClick by id.
        mRole = (ImageView) window.findViewById(R.id.main_role);
        mVipLogo = (ImageView) window.findViewById(R.id.main_vip_lg);
        mVipLogo.setOnClickListener(this);
        mDiamond = (AutofitTextView) window.findViewById(R.id.main_diamond_text);
        mCoin = (AutofitTextView) window.findViewById(R.id.main_coin_text);
        mAttack = (AutofitTextView) window.findViewById(R.id.main_attack);
        mBlood = (AutofitTextView) window.findViewById(R.id.main_blood);
        mStrong = (AutofitTextView) window.findViewById(R.id.main_strong);
        mStamina = (AutofitTextView) window.findViewById(R.id.main_stamina);
        mWarSpoils = (TextView) window.findViewById(R.id.main_war_spoils);
        mWarSpoils.setOnClickListener(this);
        mAdventure = (TextView) window.findViewById(R.id.main_adventure);
        mAdventure.setOnClickListener(this);
        mWarNews = (ImageView) window.findViewById(R.id.war_news);
        mBoxNews = (ImageView) window.findViewById(R.id.box_news);
        mMsgNews = (ImageView) window.findViewById(R.id.msg_news);

        // The marquee box gets its text view here; vipMsg later fills and starts it, and onDestroy
        // stops it.
        mMarqueeBox = (MarqueeBox) window.findViewById(R.id.marquee_box);
        mMarqueeBox.setOnClickListener(this);
        TextView marquee_text = (TextView) window.findViewById(R.id.marquee_text);
        mMarqueeBox.setTextView(marquee_text);
        window.findViewById(R.id.main_msg).setOnClickListener(this);
    }

    /**
     * 更新攻击生命view
     */
    private void updateAttrView() {
        // Attack, blood, strong and stamina are written only when the attr object is present,
        // while coin and diamond are always written, both through getCoinUnit with argument 4.
        User user = UserInfo.getInstance().getUser();
        CAttr attr = user.getAttr();
        if (attr != null) {
            mAttack.setText(String.valueOf(attr.getAttack()));
            mBlood.setText(String.valueOf(attr.getBlood()));
            mStrong.setText(String.valueOf(attr.getStrong()));
            mStamina.setText(String.valueOf(attr.getStamina()));
        }

        mCoin.setText(CUtils.getCoinUnit(user.getCoin(), 4));
        mDiamond.setText(CUtils.getCoinUnit(user.getDiamond(), 4));
        //vip标识
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the VIP logo grey; a null filter restores full colour for users with
        // VIP.
        cm.setSaturation(0);
        ColorMatrixColorFilter progress = new ColorMatrixColorFilter(cm);
        mVipLogo.setColorFilter(user.hasVip() ? null : progress);
    }

    /**
     * 更新消息view
     */
    private void updateNews() {
        // Posts to the UI thread because the visibility changes must happen there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CNews news = UserInfo.getInstance().getNews();
                // With no news yet the dots keep their current state; INVISIBLE keeps their layout
                // space.
                if (news != null) {
                    mWarNews.setVisibility(news.isTotalRemind() ? View.VISIBLE : View.INVISIBLE);
                    mBoxNews.setVisibility(news.isTotalBoxRemind() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 登录接口
     *
     * @param defaultAccount - 设备号
     * @param account        - 用户名
     * @param cuid           - cuid
     */
    public void loginDefault(String defaultAccount, String account, String cuid) {
        // Each put can throw JSONException; on failure the request is still sent with whatever
        // keys were added before it.
        JSONObject json = new JSONObject();
        try {
            // An empty account is left out of the request instead of being sent as an empty
            // string.
            if (account.length() > 0) {
                json.put("account", account);
            }
            json.put("cuid", cuid);
            json.put("defaultAccount", defaultAccount);
            json.put("pwd", com.pelviro.bd.island.manager.CUtils.stringToMD5("123456"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 登录事件
        HttpRequest.getInstance().loginDefault(json, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                // 请求vip消息
                vipMsg();
            }
        });
    }

    /**
     * 显示每日一学
     *
     * @param list
     */
    private void showStudyPec(ArrayList<CStudyRecord> list, int learnNum) {
        // The response may arrive after the user has left; a finishing activity shows nothing.
        if (isFinishing()) {
            return;
        }
        StudyPecLayer layer = new StudyPecLayer.Builder(this)
                .create();
        layer.setList(list, learnNum);
        layer.show();
    }

    private void getStudyPec() {
        HttpRequest.getInstance().getStudyPec(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                JSONObject object = (JSONObject) obj;
                // If records is missing, optJSONArray returns null and the loop throws, which the
                // catch below logs, so no layer is shown.
                JSONArray array = object.optJSONArray("records");
                try {
                    // optInt gives 0 when learnNum is absent.
                    int learnNum = object.optInt("learnNum");

                    ArrayList<CStudyRecord> list = new ArrayList<>();
                    CStudyRecord record;
                    for (int i = 0; i < array.length(); i++) {
                        // Each record is turned back into JSON text so Gson can map it onto
                        // CStudyRecord.
                        record = (CStudyRecord) new Gson().fromJson(((JSONObject) array.get(i)).toString(), CStudyRecord.class);
                        list.add(record);
                    }

                    // The layer is shown from the UI thread, since the callback's thread is not
                    // assumed to be it.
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
     * vip无线通关跑马灯提示信息
     */
    private void vipMsg() {
        HttpRequest.getInstance().marqueeList(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                // Only a JSONArray is used; Gson maps its JSON text to List<String> through the
                // TypeToken.
                if (obj instanceof JSONArray) {
                    Gson gson = new Gson();
                    List<String> list = gson.fromJson(obj.toString(), new TypeToken<List<String>>() {
                    }.getType());
                    // The marquee restarts with the new list whenever the view exists.
                    if (mMarqueeBox != null) {
                        mMarqueeBox.setMsgList(list);
                        mMarqueeBox.startMarquee();
                    }
                }
            }
        });
    }

    /**
     * 打开冒险入口
     *
     * @param status
     */
    public void showAdventure(final int status) {
        // Posted to the UI thread because it is called from the HTTP callback in enterAdventure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdventureLayer adventureLayer = new AdventureLayer(mContext);
                adventureLayer.setTag("AdventureLayer");
                adventureLayer.show();
                // showRank runs after show with the pvp status found by enterAdventure, 0 when
                // none was found.
                adventureLayer.showRank(status);
            }
        });
    }

    /**
     * 开启冒险 - 模块
     *
     * @param isForced
     */
    public void enterAdventure(boolean isForced) {
        // Skipped while a layer tagged AdventureLayer is showing, so repeated taps do not stack
        // layers.
        if (!com.pelviro.bd.island.manager.CUtils.isStayView(mContext, "AdventureLayer")) {
            //获取冒险入口
            HttpRequest.getInstance().getModuleList(new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object obj) {
                    // Status defaults to 0, so a non-array response, a parse error or no pvp entry
                    // still opens the layer with status 0; e.g.
                    // [{code:"shop",status:1},{code:"pvp",status:2}] gives 2.
                    int status = 0;
                    if (obj instanceof JSONArray) {
                        try {
                            JSONObject json;
                            JSONArray array = (JSONArray) obj;
                            for (int i = 0; i < array.length(); i++) {
                                json = (JSONObject) array.get(i);
                                // Stops at the first entry whose code is pvp.
                                if ("pvp".equals(json.getString("code"))) {
                                    status = json.getInt("status");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    showAdventure(status);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // CUtils.click decides whether the tap is handled; when it returns false the click is
        // dropped.
        if (!com.pelviro.bd.island.manager.CUtils.click(view)) {
            return;
        }
        UserInfo.getInstance().getUser();
        switch (view.getId()) {
            case R.id.main_adventure:               // 冒险
                enterAdventure(false);
                break;

            case R.id.main_box:                     // 活动
                boolean isStayView = com.pelviro.bd.island.manager.CUtils.isStayView(mContext, "ActivityLayer");
                if (!isStayView) {
                    ActivityLayer activityLayer = new ActivityLayer(this);
                    activityLayer.setTag("ActivityLayer");
                    activityLayer.show();
                }
                break;

            case R.id.main_diamond:                 // 商店
            // Both the diamond display and the marquee open the shop.
            case R.id.marquee_box:                  // vip无限通行
                com.pelviro.bd.island.manager.CUtils.startShop();
                break;

            case R.id.main_msg:                     // 消息
                boolean isMstStayView = com.pelviro.bd.island.manager.CUtils.isStayView(this, "MsgLayer");
                if (!isMstStayView) {
                    MsgLayer msgLayer = new MsgLayer(this);
                    msgLayer.setTag("MsgLayer");
                    msgLayer.showWithScale();
                }
                break;

            case R.id.main_setting:                 // 个人中心
                boolean isCenterStayView = com.pelviro.bd.island.manager.CUtils.isStayView(this, "UserCenterLayer");
                if (!isCenterStayView) {
                    UserCenterLayer userCenterLayer = new UserCenterLayer(this);
                    userCenterLayer.setTag("UserCenterLayer");
                    userCenterLayer.showWithScale();
                }
                break;

            case R.id.main_vip_lg:
                Intent purchase = new Intent(MainHostApplication.getContext(), PurchaseActivity.class);
                // Started from the application context, which is not an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                purchase.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(purchase);
                break;

            case R.id.main_war_spoils:              //  战利品
                // Unlike the other layers, this one is opened without an isStayView check.
                WarSpoilsLayer warSpoilsLayer = new WarSpoilsLayer.Builder(mContext).create();
                warSpoilsLayer.show();
                break;
        }
    }

    /**
     * 用户入门时，显示活动界面
     */
    private void showGuide() {
        // Shown when handler code 132 carries guide id 1001.
        final NewbieGuide newbieGuide = new NewbieGuide(this, R.layout.island_guide_main);
        newbieGuide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {
            @Override
            public void onEnter(View view) {

            }

            @Override
            public void onLeave() {
                // 保存引导指引已消息
                HttpRequest.getInstance().saveGuide(1001, null);

                boolean stayView = com.pelviro.bd.island.manager.CUtils.isStayView(mContext, "AdventureLayer");
                if (!stayView) {
                    TaskLayer taskLayer = new TaskLayer(mContext);
                    // Tagged AdventureLayer, so the isStayView check above and the one in
                    // enterAdventure both treat it as open.
                    taskLayer.setTag("AdventureLayer");
                    taskLayer.show();
                }
            }
        });
        newbieGuide.show();
    }
}
