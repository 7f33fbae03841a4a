/*
 * Shows the current user's account id, nickname and grade, and opens overlay layers for grade,
 * nickname and contact from its buttons. The grade starts from the cached account and can later be
 * replaced by the server value through the handler path: the handler receives message 38, userInfo
 * requests player center info, stores the new grade in mGrade and calls updateView again. The
 * HandleManager paste in onCreate is paired with the free in onDestroy, both using this instance
 * and its class.
 */
package com.pelviro.bd.gourmet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelviro.bd.gourmet.layer.ContactLayer;
import com.pelviro.bd.gourmet.layer.UserGradeLayer;
import com.pelviro.bd.gourmet.layer.UserNickNameLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CConstants;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.List;

import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {

    private Context mContext;

    /**
     * -1 means no grade yet; any value outside the grade list's index range makes updateView show
     * the unset text.
     */
    private int mGrade = -1;

    private TextView mTextAccount;

    private TextView mTextNickName;

    private TextView mTextGrade;

    /**
     * WeakHandler holds the activity only weakly, so a queued message cannot keep a destroyed
     * screen alive.
     */
    @Handle(name = "UserCenterActivity")
    public MyHandler<Activity> handler = new MyHandler<Activity>(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous click listeners can build layers against this activity.
        this.mContext = this;

        setContentView(R.layout.gourmet_user_center);

        try {
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            // A failure is only printed; the screen still opens, but it may not receive handler
            // messages.
            e.printStackTrace();
        }

        // initView must run before updateView, because updateView writes into the TextViews that
        // initView looks up.
        this.mGrade = UserInfo.getInstance().getAccount().getGrade();

        this.initView();

        this.updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /**
         * 释放 Handle
         */
        HandleManager.getInstance().free(this, getClass());
    }

    protected void initView() {

        this.mTextAccount = findViewById(R.id.user_account);
        this.mTextNickName = findViewById(R.id.user_nickname);

        this.mTextGrade = findViewById(R.id.user_grade);

        findViewById(R.id.user_grade_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Returns early whenever CUtils.click rejects the tap, so the layer is not opened
                // for that tap.
                if (!CUtils.click(view)) {
                    return;
                }
                // A new layer is created only when isStayView finds none with this tag, and the
                // tag set just after is what makes that check succeed next time, so both strings
                // must match.
                if (!CUtils.isStayView(mContext, "UserGradeLayer")) {
                    UserGradeLayer userGradeLayer = new UserGradeLayer(mContext);
                    userGradeLayer.setTag("UserGradeLayer");
                    userGradeLayer.showWithScale();
                }
            }

        });

        findViewById(R.id.user_nickname_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!CUtils.click(view)) {
                    return;
                }
                if (!CUtils.isStayView(mContext, "UserNickNameLayer")) {
                    UserNickNameLayer userNickNameLayer = new UserNickNameLayer(mContext);
                    userNickNameLayer.setTag("UserNickNameLayer");
                    userNickNameLayer.showWithScale();
                }
            }

        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }
                finish();
            }
        });

        findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {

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

    private void updateView() {

        // Posted to the UI thread because updateView is also called from the HTTP callback, which
        // may not run on the main thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String strAccount = UserInfo.getInstance().getAccount().getUserId();
                String strNickName = UserInfo.getInstance().getUser().getUserName();

                mTextAccount.setText(String.format("%s", strAccount));
                mTextNickName.setText(String.format("%s", strNickName));

                List<String> VIP_LIST = CConstants.getGradeList();

                // Bounds check before indexing; with a five-entry grade list, grade 4 shows the
                // fifth name, while grade 5 or -1 shows the unset text.
                if (mGrade >= 0 && VIP_LIST.size() > mGrade) {
                    mTextGrade.setText(String.format("%s", VIP_LIST.get(mGrade)));
                }
                else {
                    mTextGrade.setText("未设置");
                }
            }
        });
    }

    /**
     * Only reached through the handler's message 38.
     */
    private void userInfo() {

        HttpRequest.getInstance().getPlayerCenterInfo(new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object o) {
                // Responses that are not a JSONObject are dropped without redrawing.
                if (o instanceof JSONObject) {
                    JSONObject object = (JSONObject) o;

                    JSONObject grade = object.optJSONObject("grade");

                    // The grade is overwritten only when the nested grade object has a non-null
                    // grade field; otherwise the previous value is kept but the view is still
                    // refreshed.
                    if (grade != null && !grade.isNull("grade")) {
                        mGrade = grade.optInt("grade");
                    }

                    updateView();
                }
            }
        });
    }

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            // The holder can be gone or finishing by the time the message runs, and then nothing
            // is done.
            if (getHolder() != null) {
                UserCenterActivity activity = (UserCenterActivity) getHolder();
                if (activity != null && !activity.isFinishing()) {

                    // Message codes other than 38 are ignored.
                    switch (msg.what) {
                        // reload the player center info
                        case 38:
                            activity.userInfo();
                            break;

                    }
                }
            }
        }
    }
}
