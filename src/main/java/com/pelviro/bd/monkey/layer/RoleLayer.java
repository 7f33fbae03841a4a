/*
 * Presents the player's role: its level, four attributes, experience progress and icon, plus a
 * button to level the role up. Entering first fills the views from the cached user and role held
 * by UserInfo, then asks the server for fresh role info and refills the views when the callback
 * arrives. A level-up request does the same and then shows a level-up dialog. A weak message
 * handler is registered by name while the layer lives, so a message with what 49 can trigger the
 * same refresh from elsewhere. The Context is cast to Activity to reach the UI thread, so it must
 * be an Activity.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.monkey.TaskActivity;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CAttr;
import com.pelviro.bd.monkey.model.Role;
import com.pelviro.bd.monkey.model.User;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomDialog;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.Locale;

public class RoleLayer extends CustomView {

    /**
     * Registered with HandleManager under this annotation in the constructor and freed in onLeave.
     * A registration failure is only printed, and the layer stays usable without the handler.
     */
    @Handle(name = "RoleLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);
    private ImageView mRole_model, mRole_news;
    private StrokeTextView mRole_level, mRole_progress_exp, mRole_level_up;
    private TextView mRole_pow_defense, mRole_pow_attack, mRole_pow_critic, mRole_pow_life;
    private ProgressBar mRole_exp;
    private Context mContext;

    public RoleLayer(Context context) {
        super(context, null, R.layout.monkey_role_layout);
        try {
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        this.mContext = context;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        mRole_model = (ImageView) rootView.findViewById(R.id.role_model);
        mRole_news = (ImageView) rootView.findViewById(R.id.role_news);
        mRole_level = (StrokeTextView) rootView.findViewById(R.id.level);
        mRole_progress_exp = (StrokeTextView) rootView.findViewById(R.id.progress_exp);
        mRole_exp = (ProgressBar) rootView.findViewById(R.id.progress);
        mRole_pow_defense = (TextView) rootView.findViewById(R.id.pow_defense);
        mRole_pow_attack = (TextView) rootView.findViewById(R.id.pow_attack);
        mRole_pow_critic = (TextView) rootView.findViewById(R.id.pow_critic);
        mRole_pow_life = (TextView) rootView.findViewById(R.id.pow_life);
        mRole_level_up = (StrokeTextView) rootView.findViewById(R.id.level_up);
        mRole_level_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }
                roleLevelUp();
            }
        });
    }

    @Override
    protected void onEnter() {
        updateView();

        roleDetail();
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        // Pairs with the paste call in the constructor.
        HandleManager.getInstance().free(this, getClass());
    }

    public void updateView() {
        // Callers include network callbacks, so view writes are moved onto the UI thread; when the
        // Context is null nothing is refreshed.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User user = UserInfo.getInstance().getUser();
                    Role user_role = UserInfo.getInstance().getRole();

                    int level = user.getLevel();
                    mRole_level.setText(String.format(Locale.CHINA, "%d", level));

                    // Without a cached role only the level and icon are refreshed, and the
                    // attribute and experience views keep their previous text.
                    if (user_role != null) {
                        CAttr cAttr = user_role.getAttr();
                        mRole_pow_life.setText(String.format(Locale.CHINA, "生命：%d", cAttr.getLife()));
                        mRole_pow_attack.setText(String.format(Locale.CHINA, "力量：%d", cAttr.getAttack()));
                        mRole_pow_defense.setText(String.format(Locale.CHINA, "耐力：%d", cAttr.getDefense()));
                        mRole_pow_critic.setText(String.format(Locale.CHINA, "暴发：%d%%", cAttr.getCritic()));

                        int exp = user_role.getExpValue();
                        int nextExp = user_role.getNextExpValue();
                        mRole_progress_exp.setText(String.format(Locale.CHINA, "%d/%d", exp, nextExp));

                        // Computed in double so the division is not truncated: 45 of 60 gives 75,
                        // while 90 of 60 gives 150 and is capped to 100 below. A nextExp of 0
                        // yields Infinity, which casts to Integer.MAX_VALUE and is capped; if exp
                        // is also 0 it yields NaN, which casts to 0.
                        int expProgress = (int) (1.0 * exp / nextExp * 100);
                        mRole_exp.setProgress(expProgress > 100 ? 100 : expProgress);
                        // The news marker appears exactly when enough experience has been gathered
                        // to level up, which is the same test roleLevelUp applies.
                        mRole_news.setVisibility(exp < nextExp ? View.INVISIBLE : View.VISIBLE);
                    }
                    try {
                        Glide.with(mContext).load(user.getIcon()).into(mRole_model);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void roleDetail() {
        HttpRequest.getInstance().getPlayerRoleInfo(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                updateView();
            }
        });
    }

    private void roleLevelUp() {
        // The level-up check runs against the cached role, so it reflects the last refresh rather
        // than the server's current state.
        Role user_role = UserInfo.getInstance().getRole();
        if (user_role == null) {
            return;
        }
        int exp = user_role.getExpValue();
        int nextExp = user_role.getNextExpValue();
        if (exp >= nextExp) {
            HttpRequest.getInstance().roleLevelUp(new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    // The cached values are shown at once, then a second request reloads role
                    // info, and its callback refreshes the views again.
                    updateView();

                    roleDetail();

                    if (mContext != null) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CUtils.playSound("/sound/lvup");
                                // Reads the attributes after the level-up callback, so the dialog
                                // shows whatever the role cache holds at that moment.
                                CAttr cAttr = UserInfo.getInstance().getRole().getAttr();

                                // The tag check keeps a second level-up dialog from opening while
                                // one is still showing.
                                if (!CUtils.isStayView(mContext, "LevelUpDialog")) {
                                    LevelUpDialog levelUpDialog = new LevelUpDialog(mContext);
                                    levelUpDialog.setTag("LevelUpDialog");
                                    levelUpDialog.setCAttr(cAttr);
                                    levelUpDialog.showWithScale();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            if (mContext != null) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);

                builder.setInfo("角色经验不够，是否前往闯关获取");
                builder.setButtonConfirm("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting an activity from the application context requires
                        // FLAG_ACTIVITY_NEW_TASK, since there is no calling activity task to join.
                        Intent intent = new Intent(MainHostApplication.getContext(), TaskActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainHostApplication.getContext().startActivity(intent);
                    }
                });

                CustomDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Holds its target weakly, so a collected layer yields a null holder and the message is
     * dropped. A layer that reports isLayerOver is also skipped.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T t) {
            super(t);
        }

        @Override
        public void handleMessage(Message message) {
            if (getHolder() == null) {
                return;
            }
            RoleLayer roleLayer = (RoleLayer) getHolder();
            if (roleLayer == null || roleLayer.isLayerOver()) {
                return;
            }

            // Message 49 asks for the role info to be reloaded
            switch (message.what) {
                case 49:
                    roleLayer.roleDetail();
                    break;
            }
        }
    }
}
