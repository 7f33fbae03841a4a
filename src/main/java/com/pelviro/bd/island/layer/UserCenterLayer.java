/*
 * Shows the user's account id, nickname and grade, and opens the grade, nickname and contact
 * dialogs from its buttons. The constructor paints cached values from UserInfo. onEnter then
 * fetches player-center info from the server, and the grade in the response replaces mGrade before
 * updateView repaints. MyHandler runs that same fetch when message 34 arrives, which
 * UserGradeLayer and UserNickNameLayer post from their save callbacks. The paste call in the
 * constructor pairs with the free call in onLeave.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CConstants;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户中心
 *
 */

public class UserCenterLayer extends CustomView {

    /**
     * Must be an Activity, because updateView casts it to reach the UI thread.
     */
    private Context mContext;

    private TextView mTextAccount;
    private TextView mTextNickName;
    private TextView mTextGrade;
    /**
     * Index into CConstants.getGradeList(). It is -1 until the cached account or the server sets
     * it, and any value outside the list is shown as 未设置.
     */
    private int mGrade = -1;


    public UserCenterLayer(Context context) {
        super(context, null, R.layout.island_user_center);

        mContext = context;

        try {

            // A HandleException here is only printed, and construction goes on.
            HandleManager.getInstance().paste(this, this.getClass());

        } catch (HandleManager.HandleException e) {

            e.printStackTrace();
        }

        // Seeds the grade from the cached account, so the first paint already has a value before
        // the server answers.
        mGrade = UserInfo.getInstance().getAccount().getGrade();

        updateView();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        mTextAccount = root.findViewById(R.id.user_account);
        mTextNickName = root.findViewById(R.id.user_nickname);
        mTextGrade = root.findViewById(R.id.user_grade);

        root.findViewById(R.id.user_grade_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // CUtils.click gates the tap, and a false result drops it.
                if (!CUtils.click(v)) {

                    return;
                }

                // The tag set below matches the name passed to isStayView, so no new copy is
                // opened while isStayView reports one present.
                if (!CUtils.isStayView(mContext, "UserGradeLayer")) {

                    UserGradeLayer userGradeLayer = new UserGradeLayer(mContext);
                    userGradeLayer.setTag("UserGradeLayer");
                    userGradeLayer.showWithScale();
                }
            }
        });

        root.findViewById(R.id.user_nickname_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CUtils.click(v)) {

                    return;
                }

                // Same tag-and-check pattern, applied to the nickname dialog.
                if (!CUtils.isStayView(mContext, "UserNickNameLayer")) {

                    UserNickNameLayer userNickNameLayer = new UserNickNameLayer(mContext);
                    userNickNameLayer.setTag("UserNickNameLayer");
                    userNickNameLayer.showWithScale();
                }
            }
        });

        root.findViewById(R.id.contact).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CUtils.click(v)) {

                    return;
                }

                if (!CUtils.isStayView(mContext, "ContactLayer")) {

                    ContactLayer contactLayer = new ContactLayer(mContext);
                    contactLayer.setTag("ContactLayer");
                    contactLayer.showWithScale();
                }

            }
        });
    }

    @Override
    protected void onEnter() {

        // Every entry fetches again from the server, so values changed elsewhere appear without
        // rebuilding the layer.
        userInfo();
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        HandleManager.getInstance().free(this, this.getClass());
    }

    // update
    private void updateView() {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Account id and nickname are read from UserInfo on each repaint, so a name that
                // UserNickNameLayer stored locally shows up here.
                String acc = UserInfo.getInstance().getAccount().getUserId();
                String nick = UserInfo.getInstance().getUser().getUserName();

                mTextAccount.setText(String.format("%s", acc));
                mTextNickName.setText(String.format("%s", nick));

                List<String> list = CConstants.getGradeList();

                // Bounds check on the index. With a 3-entry list, grade 2 shows the third entry,
                // while 3 or the initial -1 falls through to 未设置.
                if (mGrade >= 0 && list.size() > mGrade) {

                    mTextGrade.setText(String.format("%s", list.get(mGrade)));

                } else {

                    mTextGrade.setText("未设置");
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void userInfo() {

        HttpRequest.getInstance().getPlayerCenterInfo(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {

                // A response that is not a JSONObject is ignored and causes no repaint.
                if (object instanceof JSONObject) {

                    JSONObject json = ((JSONObject) object).optJSONObject("grade");

                    if (json != null) {

                        // Only a present, non-null grade overwrites mGrade. A missing grade object
                        // or a null value keeps the old one, and the view still repaints below.
                        if (!json.isNull("grade")) {

                            int grade = json.optInt("grade");
                            mGrade = grade;
                        }
                    }

                    updateView();
                }
            }
        });
    }

    /////////////////////////////////////////////////
    // handler
    /////////////////////////////////////////////////

    @Handle(name = "UserCenterLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages are dropped when there is no holder or the layer reports it is over.
            if (getHolder() != null) {

                UserCenterLayer layer = (UserCenterLayer) getHolder();

                if (layer != null && !layer.isLayerOver()) {

                    // Code 34 is posted by the grade and nickname dialogs after their save
                    // callbacks, so it triggers a full fetch and repaint.
                    if (msg.what == 34) {

                        // 0x22
                        // 用户信息刷新
                        layer.userInfo();
                    }
                }
            }
        }
    }
}
