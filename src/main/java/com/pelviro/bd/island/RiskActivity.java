/*
 * Runs one island adventure session on a map surface view. It starts or resumes the session from
 * the server, keeps blood, stamina and position in a CLandRisk model, and shows a top status bar
 * plus modal layers for map events. Most control arrives as numbered messages on the annotated
 * handler, which calls the move, event, commit, award, fight and end methods below. Network
 * callbacks update mCLandRisk and the map view and then call updateView, which redraws the bars on
 * the UI thread. Each successful move is saved as a CRiskRecord, and startGame and refreshAttrs
 * reapply that record, so position and stamina outlive a reload.
 */
package com.pelviro.bd.island;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.bd.island.layer.ChallengeLayer;
import com.pelviro.bd.island.layer.FightFailLayer;
import com.pelviro.bd.island.layer.ForgeLayer;
import com.pelviro.bd.island.layer.SupplyLayer;
import com.pelviro.bd.island.layer.TalkLayer;
import com.pelviro.bd.island.layer.WarSpoilsLayer;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.model.CLandRisk;
import com.pelviro.bd.island.model.CLandRiskDetail;
import com.pelviro.bd.island.model.CLandRiskEvent;
import com.pelviro.bd.island.model.CLandRiskEventType;
import com.pelviro.bd.island.model.CNews;
import com.pelviro.bd.island.model.CPosition;
import com.pelviro.bd.island.model.CRiskRecord;
import com.pelviro.bd.island.model.CToastMsg;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomDialog;
import com.pelviro.bd.island.view.CustomToast;
import com.pelviro.bd.island.view.MapSurfaceView;
import com.pelviro.bd.island.view.StrokeTextView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also acts as a Thread.UncaughtExceptionHandler, but its uncaughtException method
 * only logs the throwable.
 */
public class RiskActivity extends BaseActivity implements Thread.UncaughtExceptionHandler {
    /**
     * Map view that draws the heroes and events and takes moves. Every later use checks it for
     * null.
     */
    MapSurfaceView mSurfaceView = null;

    private ProgressBar mBloodBar;
    private StrokeTextView mBloodText;
    private ProgressBar mStaminaBar;
    private StrokeTextView mStaminaText;
    private ImageView mNewsImg;

    /**
     * Session model. It stays null until the first startGame callback arrives, and most handlers
     * skip their work while it is null.
     */
    private CLandRisk mCLandRisk;
    /**
     * Read from the intent extra "playerInstanceId" just before startGame runs. Bundle.getInt
     * gives 0 when the key is absent. It is also compared with the saved record's risk id.
     */
    private int mPlayerInstanceId;

    /**
     * Top bar popup. It is created 100 ms after onCreate, and it is dismissed and set to null in
     * onPause only when the activity is finishing.
     */
    private PopupWindow mTopWindow;
    private View mTopView;
    private Context mContext;

    /**
     * Set in onRiskEventCommit when the commit message asks for the boss-finish popup. It is reset
     * to 0 when the award layer closes and shows the end-of-instance dialog.
     */
    private int mRiskFlag       = 0;    // 1:表示打败boss
    /**
     * Becomes true only inside leaveGame's server callback. onPause sends it with message 104, so
     * that message tells a chosen leave apart from any other finish.
     */
    private boolean mIsActiveLeave = false;

    private static final String Tag = "RiskActivity";

    /**
     * Gives this activity to WeakHandler as its holder, and handleMessage reads it back through
     * getHolder. HandleManager.paste and free are called with this class in onCreate and onPause.
     */
    @Handle(name = "RiskActivity")
    public MyHandler<Activity> handler = new MyHandler<Activity>(this);

    /**
     * Turns message codes into activity calls. Every message is dropped when the holder is gone or
     * the activity is finishing, so late network-driven messages never touch views of a closed
     * screen.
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

            // The holder is cast straight to RiskActivity, so this handler only works when it is
            // built with a RiskActivity.
            final RiskActivity activity = (RiskActivity) getHolder();
            if (activity == null) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            // Codes not listed here fall to default and are ignored.
            switch (msg.what) {
                case 33:
                    activity.updateView();
                    break;
                case 256:
                    activity.endGame();
                    break;
                // Code 103 resumes the paused map first and then fetches fresh attributes from the
                // server.
                case 103:
                    activity.resumeGame();
                    activity.refreshAttrs();
                    break;
                case 100:
                    activity.showWarSpoilsLayer();
                    break;
                // Code 99 carries both role JSON strings and the operation id in its bundle. The
                // strings go on to the String overload of showFight.
                case 99:
                    Bundle fightData = msg.getData();
                    activity.showFight(fightData.getString("p1"), fightData.getString("p2"), fightData.getLong("operationId"));
                    break;
                case 48:
                    activity.refreshHeroPetImg();
                    break;
                case 102:
                    android.util.Log.d(Tag, "need to move");
                    activity.onRiskDoMove(msg.getData());
                    break;
                case 101:
                    android.util.Log.d(Tag, "need to do event");
                    activity.onRiskDoEvent(msg.getData());
                    break;
                case 96:
                    activity.onRiskEventCommit(msg.getData());
                    break;
                case 97:
                    Bundle bundle = msg.getData();
                    String from = bundle.getString("from");
                    // Award messages whose "from" is anything other than "risk" are ignored.
                    if (from != null && from.equals("risk")) {
                        activity.doAward(bundle.getString("addEventAwardVos"), bundle.getBoolean("isToast"));
                    }
                    break;
                case 36:
                    activity.onRiskMoreError(msg.getData());
                    break;
                case 35:
                    String code = msg.getData().getString("code");
                    // A missing code becomes 0. startGame then rebuilds the whole model only if no
                    // model exists yet, while a code of 91007 always forces the rebuild.
                    activity.startGame(code == null ? 0 : Integer.parseInt(code));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If registration fails, the stack trace is printed and the activity carries on.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }

        // Kept so that dialogs and layers created inside click and network callbacks have a
        // Context.
        mContext = this;

        setContentView(R.layout.island_risk);

        // initView must run first, because showTopView posts its Runnable through mSurfaceView.
        initView();
        showTopView();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        android.util.Log.i(Tag, "uncaughtException   " + ex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSurfaceView != null) {
            mSurfaceView.resume();
            mSurfaceView.requestLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            if (mSurfaceView != null) {
                mSurfaceView.stopView();
            }
            if (mTopWindow != null && mTopWindow.isShowing()) {
                mTopWindow.dismiss();
                mTopWindow = null;
            }

            // Once the registration is freed, message 104 is posted. Its "activeLeave" is true
            // only if leaveGame's server callback led to this finish.
            HandleManager.getInstance().free(this, this.getClass());

            Bundle bundle = new Bundle();
            bundle.putBoolean("activeLeave", mIsActiveLeave);
            HandleManager.getInstance().postMessage(104, bundle);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mSurfaceView = (MapSurfaceView) findViewById(R.id.risk_frame);
        // Uses software rendering for the map view.
        mSurfaceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The popup is built 100 ms after onCreate through the map view's queue, because
     * showAsDropDown needs the focus_view anchor to be attached to a window.
     */
    private void showTopView() {
        mSurfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTopView = LayoutInflater.from(RiskActivity.this).inflate(R.layout.island_risk_top, null);
                mTopWindow = new PopupWindow(mTopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mTopWindow.setFocusable(false);
                mTopWindow.showAsDropDown(findViewById(R.id.focus_view));
                initTopView(mTopView);
                // The bar stays invisible until updateView shows it, which happens once session
                // data has loaded.
                mTopView.setVisibility(View.INVISIBLE);

                // With no intent extras, startGame is never called, so the session does not load
                // and the top bar stays hidden.
                if (getIntent().getExtras() != null) {
                    Bundle bundle = getIntent().getExtras();
                    mPlayerInstanceId = bundle.getInt("playerInstanceId");

                    startGame();
                }
            }
        }, 100);
    }

    /**
     * Binds the bar's progress bars, value texts and news icon into fields that updateView later
     * reads. It also wires the leave and war-spoils buttons.
     */
    private void initTopView(View view) {
        // 血条
        mBloodBar = (ProgressBar)view.findViewById(R.id.risk_blood);
        mBloodText = (StrokeTextView) view.findViewById(R.id.risk_blood_v);
        // 体力
        mStaminaBar = (ProgressBar) view.findViewById(R.id.risk_stamina);
        mStaminaText = (StrokeTextView) view.findViewById(R.id.risk_stamina_v);
        // 消息
        mNewsImg = (ImageView) view.findViewById(R.id.war_news);

        // 结束按钮
        TextView rightTop = (TextView) view.findViewById(R.id.risk_leave);
        rightTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);
                dialog.setTitle("结束副本");
                dialog.setInfo("确定放弃本次冒险的机会吗?");
                dialog.showClose();
                // The "continue" button gets no listener. Only the "end" button starts leaveGame.
                dialog.setButtonConfirm("继续冒险", null);
                dialog.setButtonCancel("结束", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leaveGame();
                    }
                });
                dialog.create().show();
            }
        });
        // 战利品
        TextView leftTop = (TextView) view.findViewById(R.id.risk_war_spoils);
        leftTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that CUtils.click rejects are ignored, and the spoils layer does not open.
                if(!CUtils.click(v)) {
                    return;
                }

                showWarSpoilsLayer();
            }
        });
    }

    /**
     * Wrapped in runOnUiThread because network callbacks call this method too. Bar percentages use
     * integer division. For example, current blood 30 of max 120 gives 30*100/120 = 25. Each bar
     * is skipped when its maximum is 0, which avoids dividing by zero.
     */
    private void updateView() {
        RiskActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTopView.setVisibility(View.VISIBLE);
                if (mCLandRisk != null) {
                    // 更新血量
                    if (mCLandRisk.getPlayerBlood() > 0 && mBloodBar != null) {
                        mBloodBar.setProgress(mCLandRisk.getInstanceCurrentBlood() * 100 / mCLandRisk.getPlayerBlood());
                    }
                    if (mCLandRisk.getPlayerStamina() > 0 && mStaminaBar != null) {
                        mStaminaBar.setProgress(mCLandRisk.getInstanceCurrentStamina() * 100 / mCLandRisk.getPlayerStamina());
                    }
                    // The value texts are written even when the maximum is 0, and then show
                    // "current/0".
                    if (mBloodText != null) {
                        mBloodText.setText(String.format("%d/%d", mCLandRisk.getInstanceCurrentBlood(), mCLandRisk.getPlayerBlood()));
                    }
                    if (mStaminaText != null) {
                        mStaminaText.setText(String.format("%d/%d", mCLandRisk.getInstanceCurrentStamina(), mCLandRisk.getPlayerStamina()));
                    }
                }

                CNews news = UserInfo.getInstance().getNews();
                if (news != null && mNewsImg != null) {
                    // A pending total reminder makes the news icon blink from fully opaque to
                    // transparent every 800 ms without end. Otherwise the animation is cleared and
                    // the icon is hidden.
                    if (news.isTotalRemind()) {
                        Animation animation = new AlphaAnimation(1f, 0f);
                        animation.setDuration(800);
                        animation.setRepeatCount(Animation.INFINITE);
                        animation.setRepeatMode(Animation.RESTART);
                        mNewsImg.setVisibility(View.VISIBLE);
                        mNewsImg.startAnimation(animation);
                    } else {
                        mNewsImg.clearAnimation();
                        mNewsImg.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 离开
     */
    private void leaveGame() {
        // Nothing happens when no session is loaded. The activity finishes only in the server
        // callback, whatever object that callback receives.
        if (mCLandRisk != null) {
            HttpRequest.getInstance().leaveGameScene(mCLandRisk.getId(), new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object obj) {
                    mIsActiveLeave = true;
                    endGame();
                }
            });
        }
    }

    /**
     * Pauses the map, then finishes. The finish reaches onPause's finishing branch, which stops
     * the view, dismisses the popup and posts message 104.
     */
    public void endGame() {
        if (mSurfaceView != null) {
            mSurfaceView.pause();
        }
        finish();
    }

    public void pauseGame() {
        if (mSurfaceView != null) {
            mSurfaceView.pause();
        }
    }

    public void resumeGame() {
        if (mSurfaceView != null) {
            mSurfaceView.resume();
        }
    }

    /**
     * 显示副本战利品
     */
    private void showWarSpoilsLayer() {
        // Pauses the map while the spoils layer is open, and its leave listener resumes the map.
        // It passes scene type 2 to the layer.
        pauseGame();
        WarSpoilsLayer warSpoilsLayer = new WarSpoilsLayer.Builder(mContext).create();
        warSpoilsLayer.setSceneType(2);
        warSpoilsLayer.setLeaveListener(new WarSpoilsLayer.LeaveListen() {
            @Override
            public void onLeave() {
                resumeGame();
            }
        });
        warSpoilsLayer.show();
    }

    /**
     * 聊天
     */
    private void showTalkLayer(CLandRiskDetail detail, long operationId) {
        // Same pause and resume pattern as the other layers. The detail and operation id come from
        // mapEventDetail's server response.
        pauseGame();
        TalkLayer talkLayer = new TalkLayer.Builder(mContext).create();
        talkLayer.setLeaveListener(new TalkLayer.LeaveListen() {
            @Override
            public void onLeave() {
                resumeGame();
            }
        });
        talkLayer.setDetail(detail, operationId);
        talkLayer.show();
    }

    private void showForgeLayer(CLandRiskDetail detail, long operationId) {
        // Opened by mapEventDetail for forge-type events. The map stays paused until the layer
        // reports leaving.
        pauseGame();
        ForgeLayer layer = new ForgeLayer.Builder(mContext).create();
        layer.setLeaveListener(new ForgeLayer.LeaveListen() {
            @Override
            public void onLeave() {
                resumeGame();
            }
        });
        layer.setDetail(detail, operationId);
        layer.show();
    }

    /**
     * VIP挑战
     */
    private void showChallengeLayer(CLandRiskDetail detail, long operationId) {
        // Opened by mapEventDetail for VIP-fight events, with the same pause and resume around the
        // layer.
        pauseGame();
        ChallengeLayer layer = new ChallengeLayer.Builder(mContext).create();
        layer.setLeaveListener(new ChallengeLayer.LeaveListen() {
            @Override
            public void onLeave() {
                resumeGame();
            }
        });
        layer.setDetail(detail, operationId);
        layer.show();
    }

    /**
     * 补给
     * @param type => 1:血量，2：体力
     */
    private void showSupplyLayer(final int type) {
        // Unlike the other layers, this one does not pause the map. It plays the same lose sound
        // as the fight-fail layer.
        CUtils.playSound("/sound_island/lose");
        SupplyLayer layer = new SupplyLayer.Builder(mContext).create();
        layer.setType(type);
        layer.setOperateListener(new SupplyLayer.OperateListen() {
            @Override
            public void onFull() {
                if (mCLandRisk != null) {
                    if (type == 1) {
                        // Filling blood only raises the model's current value to its maximum and
                        // then redraws the bar.
                        mCLandRisk.setInstanceCurrentBlood(mCLandRisk.getPlayerBlood());
                    } else if (type == 2) {
                        // The saved record's stamina is updated too. startGame and refreshAttrs
                        // take stamina from that record, so without this step they would bring
                        // back the old, lower value.
                        mCLandRisk.setInstanceCurrentStamina(mCLandRisk.getPlayerStamina());

                        CRiskRecord record = UserInfo.getInstance().getRiskRecord();
                        if (record != null) {
                            record.setStamina(mCLandRisk.getPlayerStamina());

                            CUtils.saveRiskRecord(record);
                            UserInfo.getInstance().setRiskRecord(record);
                        }
                    }
                    updateView();
                }
            }

            @Override
            public void onFinish() {
                // Choosing to finish from the supply layer follows the same server leave path as
                // the top bar's end button.
                leaveGame();
            }

            @Override
            public void onClose() {

            }
        });
        layer.show();
    }

    /**
     * 战斗失败
     */
    private void showFightFailLayer() {
        // Plays the lose sound and pauses the map until the failure layer is left.
        CUtils.playSound("/sound_island/lose");
        pauseGame();
        FightFailLayer layer = new FightFailLayer.Builder(mContext).create();
        layer.setLeaveListener(new FightFailLayer.LeaveListen() {
            @Override
            public void onLeave() {
                resumeGame();
            }
        });
        layer.show();
    }

    /**
     * 奖励
     */
    private void showAwardLayer(List<CGoods> addEventAwards) {
        // Shows the won goods while the map is paused.
        CUtils.playSound("/sound_island/reward");
        pauseGame();
        AwardLayer.Builder awardBuilder = new AwardLayer.Builder(mContext);
        awardBuilder.showClose();

        AwardLayer awardLayer = awardBuilder.create();
        awardLayer.setGoodList(addEventAwards);

        awardLayer.setLeaveListener(new AwardLayer.LeaveListen() {
            @Override
            public void onLeave() {
                // The boss dialog appears at most once per flag set, because the flag is cleared
                // before the dialog is built. The map is resumed whether or not the dialog is
                // shown.
                if (mRiskFlag == 1) {
                    mRiskFlag = 0;

                    CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);
                    dialog.setTitle("结束副本");
                    dialog.setInfo("成功击败boss,冒险家你可继续冒险,也可主动结束");
                    dialog.setButtonConfirm("继续冒险", null);
                    dialog.setButtonCancel("结束", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            leaveGame();
                        }
                    });
                    dialog.create().show();
                }
                resumeGame();
            }
        });
        awardLayer.show();
    }

    /**
     * 战斗
     */
    private void showFight(String watchRole, String fightRole, long operationId) {
        // The ratio is the percentage of blood lost. For example, max 200 and current 150 give
        // lost 50, and 50*100/200 = 25. The double arithmetic keeps the fraction until the int
        // cast. The map stays paused after FightActivity starts.
        if (mCLandRisk != null) {
            pauseGame();
            double lostBlood = mCLandRisk.getPlayerBlood() - mCLandRisk.getInstanceCurrentBlood();
            int bloodRatio = (int) (lostBlood * 100 / mCLandRisk.getPlayerBlood());
            Intent intent = new Intent(MainHostApplication.getContext(), FightActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the fight is started from the application
            // context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // A null role leaves its key out of the bundle entirely.
            if (watchRole != null) {
                bundle.putString("watchRole", watchRole);
            }
            if (fightRole != null) {
                bundle.putString("fightRole", fightRole);
            }
            bundle.putInt("bloodRatio", bloodRatio);
            bundle.putLong("operationId", operationId);
            bundle.putString("from", "risk");
            intent.putExtras(bundle);
            MainHostApplication.getContext().startActivity(intent);
        }
    }

    /**
     * Turns the JSON roles from an event detail into strings. A null object stays null, so its key
     * is left out.
     */
    private void showFight(JSONObject p1, JSONObject p2, long operationId) {
        showFight(p1 != null ? p1.toString() : null, p2 != null ? p2.toString() : null, operationId);
    }

    /**
     * 获取奖励
     */
    private void doAward(String rewards, boolean isToast) {
        // Parses the JSON award list with Gson. Toast mode shows a compact toast, while other
        // calls open the award layer when the list is not empty.
        Gson gson = new Gson();
        List<CGoods> addEventAwards = gson.fromJson(rewards, new TypeToken<List<CGoods>>(){}.getType());
        if (isToast) {
            CToastMsg toastMsg = new CToastMsg();

            List<CToastMsg.Attr> attrs = new ArrayList<CToastMsg.Attr>();

            for (int i = 0; i < addEventAwards.size(); i++) {
                CGoods goods = addEventAwards.get(i);
                // Award type 3 passes its amount to useInstanceCurrentBlood and type 4 to
                // useInstanceCurrentStamina, the same methods that moves call with -1. Either one
                // shows its own toast and breaks the loop, so later goods are skipped.
                if (goods.getAwardType() == 3) {
                    if (mCLandRisk != null) {
                        mCLandRisk.useInstanceCurrentBlood(goods.getNum());
                    }
                    // 生命恢复
                    toastMsg.setAttr_content(toastMsg.new Attr(0,
                            String.format("生命恢复<font color=\"#2baa7f\">%d点</font>", goods.getNum()),
                            Color.parseColor("#337e91"), 0, 0));
                    CustomToast.showLessToast(MainHostApplication.getContext(), toastMsg);
                    updateView();
                    break;
                } else if (goods.getAwardType() == 4) {
                    if (mCLandRisk != null) {
                        mCLandRisk.useInstanceCurrentStamina(goods.getNum());
                    }
                    // 行动力恢复
                    toastMsg.setAttr_content(toastMsg.new Attr(0,
                            String.format("行动力恢复<font color=\"#2baa7f\">%d点</font>", goods.getNum()),
                            Color.parseColor("#337e91"), 0, 0));
                    CustomToast.showLessToast(MainHostApplication.getContext(), toastMsg);
                    updateView();
                    break;
                }
                // Per-item icon and color. Type 2 uses the goods' own image URL, and types 1 and 5
                // to 8 use local drawables.
                String imgUrl = "";
                int imgResId = 0;
                int colorId = 0;
                if (goods.getAwardType() == 1) {
                    imgUrl = "";
                    colorId = Color.parseColor("#fcd24c");
                    imgResId = R.drawable.island_coin;
                } else if (goods.getAwardType() == 2) {
                    imgUrl = goods.getImg();
                    colorId = Color.parseColor("#2baa7f");
                } else if (goods.getAwardType() == 5) {
                    imgUrl = "";
                    colorId = Color.parseColor("#ca5d6c");
                    imgResId = R.drawable.island_blood;
                } else if (goods.getAwardType() == 6) {
                    imgUrl = "";
                    colorId = Color.parseColor("#2baa7f");
                    imgResId = R.drawable.island_attack;
                } else if (goods.getAwardType() == 7) {
                    imgUrl = "";
                    colorId = Color.parseColor("#2baa7f");
                    imgResId = R.drawable.island_strong;
                } else if (goods.getAwardType() == 8) {
                    imgUrl = "";
                    colorId = Color.parseColor("#ca5d6c");
                    imgResId = R.drawable.island_power;
                }

                // Any other award type leaves both the resource id and the URL empty, so it is
                // left out of the toast.
                if (imgResId > 0 || imgUrl.length() > 0) {
                    CToastMsg.Attr attr = toastMsg.new Attr(imgResId,
                            String.format("+%d", goods.getNum()),
                            colorId,
                            0,
                            0);
                    attr.setImg(imgUrl);
                    attrs.add(attr);
                }
            }

            // Any attributes gathered before a type 3 or 4 break are still shown here. That toast
            // reuses toastMsg, which may already hold the recovery text.
            if (attrs.size() > 0) {
                toastMsg.setAttrs(attrs);
                CustomToast.showLessToast(MainHostApplication.getContext(), toastMsg);
            }
        } else {
            if (addEventAwards.size() > 0) {
                showAwardLayer(addEventAwards);
            }
        }
    }

    /**
     * The plain start uses code 0, so an existing model is only patched.
     */
    private void startGame() {
        startGame(0);
    }

    /**
     * 开始
     */
    private void startGame(final int code) {
        // When no model exists or the code is 91007, the whole model and the map's event set are
        // rebuilt. Otherwise only position, blood and stamina are patched from the response. After
        // that, the saved record for this instance overrides position and stamina, and the hero is
        // placed on the map.
        HttpRequest.getInstance().startGameScene(mPlayerInstanceId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;

                    if (mCLandRisk == null || code == 91007) {
                        Gson gson = new Gson();
                        mCLandRisk = gson.fromJson(jsonObject.toString(), CLandRisk.class);

                        // Events are cleared and re-added only when the response contains the
                        // list. Each event is stored under a key derived from the map's width and
                        // length.
                        JSONArray eventArr = jsonObject.optJSONArray("playerInstanceEventList");
                        try {
                            if (eventArr != null) {
                                if (mSurfaceView != null) {
                                    mSurfaceView.clearEvent();
                                }
                                for (int i = 0; i < eventArr.length(); i++) {
                                    JSONObject eventObj = (JSONObject) eventArr.get(i);
                                    CLandRiskEvent event = gson.fromJson(eventObj.toString(), CLandRiskEvent.class);

                                    String key = event.getKey(mCLandRisk.getMapWide(), mCLandRisk.getMapLength());
                                    // boss
                                    if (event.getEventType() == 2) {
                                        android.util.Log.i(Tag, "当前Boss位置 x=" + event.getReEventX(mCLandRisk.getMapWide())
                                                + " y=" + event.getReEventY(mCLandRisk.getMapLength()));
                                    }

                                    if (mSurfaceView != null) {
                                        mSurfaceView.putEvent(key, event);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // optInt returns 0 for any missing field, so a partial response sets those
                        // values to 0.
                        if (mCLandRisk != null) {
                            try {
                                mCLandRisk.setPlayerX(jsonObject.optInt("playerX"));
                                mCLandRisk.setPlayerY(jsonObject.optInt("playerY"));
                                mCLandRisk.setInstanceCurrentBlood(jsonObject.optInt("instanceCurrentBlood"));
                                mCLandRisk.setInstanceCurrentStamina(jsonObject.optInt("instanceCurrentStamina"));
                                mCLandRisk.setPlayerBlood(jsonObject.optInt("playerBlood"));
                                mCLandRisk.setPlayerStamina(jsonObject.optInt("playerStamina"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    CRiskRecord record = UserInfo.getInstance().getRiskRecord();
                    if (record != null) {
                        // A record saved for a different instance id is ignored. The record's
                        // coordinates pass through translateX and translateY, the same conversion
                        // used when committing positions.
                        if (record.getRiskId() == mPlayerInstanceId) {
                            mCLandRisk.setPlayerX(mCLandRisk.translateX(record.getPlayerX()));
                            mCLandRisk.setPlayerY(mCLandRisk.translateY(record.getPlayerY()));
                            mCLandRisk.setInstanceCurrentStamina(record.getStamina());
                        }
                    }

                    if (mSurfaceView != null) {
                        // When updateHero returns false, a reload warning is shown as a toast on
                        // the UI thread. Pet and weapon images are refreshed either way.
                        if(!mSurfaceView.updateHero(mCLandRisk.getMapWide(), mCLandRisk.getMapLength(), mCLandRisk.getRePlayerX(), mCLandRisk.getRePlayerY())) {
                            RiskActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CUtils.showToast("点击过快，网络不稳定，正在重新加载");
                                }
                            });
                        }
                        refreshHeroPetImg();
                    }

                    updateView();
                }
            }
        });
    }

    /**
     * 事件详情
     */
    private void mapEventDetail(int reX, int reY, int stamina, final long operationId, final int eventType) {
        // The caller passes coordinates that are already translated. The response is handled on
        // the UI thread and dropped if the activity is finishing.
        android.util.Log.d(Tag,
                String.format("获取server位置 x:%d,y:%d 事件，类型为:%d的详情", reX, reY, eventType));
        HttpRequest.getInstance().gameEventDetail(reX, reY, stamina, operationId, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(final Object obj) {
                if (obj != null) {
                    final JSONObject jsonObject = (JSONObject) obj;
                    RiskActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                Gson gson = new Gson();
                                JSONObject p1 = jsonObject.optJSONObject("p1");
                                JSONObject p2 = jsonObject.optJSONObject("p2");
                                // Event types are tested in a fixed order: talk, forge, VIP fight,
                                // fight. The first match wins. p1 and p2 are used only by the
                                // fight branch.
                                CLandRiskDetail detail = gson.fromJson(jsonObject.toString(), CLandRiskDetail.class);
                                if (detail != null) {
                                    if (CLandRiskEventType.isTalkDialog(eventType)) {
                                        showTalkLayer(detail, operationId);
                                    } else if (CLandRiskEventType.isForgeDialog(eventType)) {
                                        showForgeLayer(detail, operationId);
                                    } else if (CLandRiskEventType.isVipFight(eventType)) {
                                        showChallengeLayer(detail, operationId);
                                    } else if (CLandRiskEventType.isFight(eventType)) {
                                        showFight(p1, p2, operationId);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 提交
     */
    private void mapEventCommit(final int reX, final int reY, int stamina, long playerInstanceEventId) {
        // playerX and playerY are sent only when positive and stamina only when zero or more. For
        // example, an event at column 0 sends no playerX. The coordinates are translated here
        // rather than by the caller.
        JSONObject object = new JSONObject();
        try {
            object.put("playerInstanceEventId", playerInstanceEventId);
            if (reX > 0) {
                object.put("playerX", mCLandRisk.translateX(reX));
            }
            if (reY > 0) {
                object.put("playerY", mCLandRisk.translateY(reY));
            }
            if (stamina >= 0) {
                object.put("stamina", stamina);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The commit passes no callback. The result is not handled in this method.
        HttpRequest.getInstance().gameEventCommit(object, true, null);
    }

    /**
     * @desc: 刷新所有属性
     */
    public void refreshAttrs() {
        // Blood and maximum stamina come from the server. Current stamina comes from the locally
        // saved record whenever a record exists, so the local step count wins over the server's.
        if (mCLandRisk != null) {
            HttpRequest.getInstance().gameRefresh(mCLandRisk.getId(), new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object obj) {
                    if (obj != null) {
                        JSONObject jsonObject = (JSONObject) obj;
                        if (mCLandRisk != null) {
                            mCLandRisk.setInstanceCurrentBlood(jsonObject.optInt("instanceCurrentBlood"));
                            mCLandRisk.setPlayerBlood(jsonObject.optInt("playerBlood"));
                            mCLandRisk.setPlayerStamina(jsonObject.optInt("playerStamina"));
                        }

                        CRiskRecord record = UserInfo.getInstance().getRiskRecord();
                        if (record != null) {
                            if (mCLandRisk != null) {
                                mCLandRisk.setInstanceCurrentStamina(record.getStamina());
                            }
                        }
                        updateView();
                    }
                }
            });
        }
    }

    /**
     * @desc: 刷新英雄，宠物图片
     */
    public void refreshHeroPetImg() {
        // If petImg or weaponImg is missing, getString throws JSONException, which is caught, and
        // the map images stay unchanged.
        HttpRequest.getInstance().gameHeroPetImg(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object obj) {
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    try {
                        String petImg = jsonObject.getString("petImg");
                        String weaponImg = jsonObject.getString("weaponImg");
                        if (mSurfaceView != null) {
                            mSurfaceView.updateHeroPet(petImg, weaponImg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * @desc: 事件详情
     */
    public void onRiskDoEvent(Bundle message) {
        // The bundle values are read before the null-model check, which simply returns. Obstacles
        // are only logged. Collect and used events commit at once with raw coordinates. Fight,
        // VIP, talk and forge events first fetch details using translated coordinates. Any other
        // type does nothing.
        int eventType = message.getInt("eventType");
        long operationId = message.getLong("operationId");
        int x = message.getInt("nowX");
        int y = message.getInt("nowY");
        if (mCLandRisk == null) {
            return;
        }
        int stamina = mCLandRisk.getInstanceCurrentStamina();
        if (CLandRiskEventType.isHinder(eventType)) {
            android.util.Log.d(Tag, "点击到障碍");
        } else if (CLandRiskEventType.isCollect(eventType)
                || CLandRiskEventType.isUsed(eventType)) {
            mapEventCommit(x, y, stamina, operationId);
        } else if (CLandRiskEventType.isFight(eventType) || CLandRiskEventType.isVipFight(eventType)
                || CLandRiskEventType.isTalkDialog(eventType) || CLandRiskEventType.isForgeDialog(eventType)) {
            mapEventDetail(mCLandRisk.translateX(x), mCLandRisk.translateY(y), stamina, operationId, eventType);
        }
    }

    /**
     * @desc: 移动
     */
    public void onRiskDoMove(Bundle message) {
        // With stamina at 0 or below, the supply layer for stamina (type 2) opens and the hero
        // does not move. The run sound plays even if moveHero then refuses the move.
        int x = message.getInt("eventX");
        int y = message.getInt("eventY");

        if (mCLandRisk != null) {
            if (mCLandRisk.getInstanceCurrentStamina() <= 0) {
                android.util.Log.d(Tag, "行动力不足");
                showSupplyLayer(2);
                return;
            }

            CUtils.playSoundRelease("/sound_island/run");

            if (mSurfaceView != null && mSurfaceView.moveHero(new CPosition(x, y))) {
                android.util.Log.d(Tag, "move to deduct stamina");
                // Each accepted move costs one stamina. For example, stamina 1 drops to 0, and the
                // next attempt opens the supply layer.
                mCLandRisk.useInstanceCurrentStamina(-1);
                updateView();

                // The new position and stamina are saved both through CUtils and in UserInfo.
                // startGame and refreshAttrs read them back from there.
                CRiskRecord record = UserInfo.getInstance().getRiskRecord();
                if (record == null) {
                    record = new CRiskRecord();
                }
                record.setRiskId(mPlayerInstanceId);
                record.setPlayerX(x);
                record.setPlayerY(y);
                record.setStamina(mCLandRisk.getInstanceCurrentStamina());

                CUtils.saveRiskRecord(record);

                UserInfo.getInstance().setRiskRecord(record);
            }
        }
    }

    /**
     * @desc: 事件提交
     * @param message 信息
     */
    public void onRiskEventCommit(Bundle message) {
        // The order is: play the voice, deduct stamina, handle the instance and event status, and
        // finally refresh attributes if the message asks for it.
        int x = message.getInt("eventX");
        int y = message.getInt("eventY");
        boolean needRefresh = message.getBoolean("needRefresh");
        int instanceStatus = message.getInt("instanceStatus");
        boolean bossFinishPop = message.getBoolean("bossFinishPop");
        String voice = message.getString("voice");
        if (voice != null) {
            CUtils.playSoundRelease(voice);
        }

        int subtractNum = message.getInt("subtractNum");
        // subtractNum is passed unchanged to useInstanceCurrentStamina, and the bars redraw only
        // when it is non-zero.
        if (subtractNum != 0) {
            if (mCLandRisk != null) {
                mCLandRisk.useInstanceCurrentStamina(subtractNum);
            }
            updateView();
        }

        // Instance status 3 opens the blood supply layer and skips the boss flag and event-status
        // handling.
        if (instanceStatus == 3) {
            showSupplyLayer(1);
        } else {
            if (bossFinishPop) {
                // The flag only moves from 0 to 1, and it stays set until the award layer's leave
                // listener consumes it.
                if (mRiskFlag == 0) {
                    mRiskFlag = 1;
                }
            }
            int eventStatus = message.getInt("eventStatus");
            if (eventStatus == 2 && mCLandRisk != null) { // 通关
                // The removal key is "x_y" built from the translated coordinates. For example,
                // translated 3 and 5 give "3_5".
                String key = String.format("%d_%d", mCLandRisk.translateX(x), mCLandRisk.translateY(y));
                if (mSurfaceView != null) {
                    mSurfaceView.removeEvent(key);
                }
            } else if (eventStatus == 3) { // 失败
                showFightFailLayer();
            }
        }

        if (needRefresh) {
            refreshAttrs();
        }
    }

    /**
     * Plays the optional voice and shows a blocking end dialog. A null message becomes empty text.
     * The exit button ends the game without the server leave call, so activeLeave stays false.
     */
    public void onRiskMoreError(Bundle message) {
        String errorMsg = message.getString("message");
        String voice = message.getString("voice");
        if (voice != null && voice.length() > 0) {
            CUtils.showMsgVoice(voice);
        }
        CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);
        dialog.setTitle("结束");
        dialog.setInfo(errorMsg == null ? "" : errorMsg);
        dialog.setButtonConfirm("退出", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endGame();
            }
        });
        dialog.create().show();
    }
}
