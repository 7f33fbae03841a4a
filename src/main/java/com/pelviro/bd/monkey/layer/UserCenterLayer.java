/*
 * Shows the signed-in user's account id, nickname and grade, and opens the grade and nickname
 * editors. The constructor registers the layer with HandleManager, takes the grade from the cached
 * account and renders at once. Each onEnter then requests the player center info and renders again
 * if the reply carries a grade. The handler reloads on message 50, which the grade and nickname
 * editors post after a save, and onLeave frees the registration.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CConstants;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.List;

import org.json.JSONObject;

public class UserCenterLayer extends CustomView {
    private Context mContext;

    /**
     * An index into CConstants.getGradeList(); -1 means no grade is known.
     */
    private int                     mGrade                  =-1;
    private TextView                mTextAccount            ;
    private TextView                mTextNickName           ;
    private TextView                mTextGrade              ;

    public UserCenterLayer(Context context) {
        super(context, null, R.layout.monkey_user_center);
        mContext = context;

        try {
            // Paired with free in onLeave; a registration failure is only logged, and the layer is
            // still built.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }

        // Seeds the grade from the cached account so that something is shown before the server
        // replies.
        mGrade = UserInfo.getInstance().getAccount().getGrade();
        updateView();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mTextAccount          =       view.findViewById(R.id.user_account);
        mTextNickName         =       view.findViewById(R.id.user_nickname);
        mTextGrade            =       view.findViewById(R.id.user_grade);

        View customBtn                        =       view.findViewById(R.id.user_grade_btn);
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored when CUtils.click returns false.
                if(!CUtils.click(v)) return;

                // The grade layer is created only when CUtils.isStayView returns false for this
                // tag, and the same tag is set on the new layer.
                boolean isStay = CUtils.isStayView(mContext, "UserGradeLayer");
                if(!isStay) {
                    UserGradeLayer customView = new UserGradeLayer(mContext);
                    customView.setTag("UserGradeLayer");
                    customView.showWithScale();
                }
            }
        });

        customBtn                               =       view.findViewById(R.id.user_nickname_btn);
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CUtils.click(v)) return;

                String layerTag = "UserNickNameLayer";
                boolean isStayView =  CUtils.isStayView(mContext, layerTag);
                if(!isStayView) {
                    UserNickNameLayer customView        =   new UserNickNameLayer(mContext);
                    customView.setTag(layerTag);
                    customView.showWithScale();
                }
            }
        });
    }

    @Override
    protected void onEnter() {
        // The info is fetched again on every enter, so edits made elsewhere appear when the layer
        // returns.
        userInfo();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        HandleManager.getInstance().free(this, this.getClass());
    }

    /**
     * Posted to the UI thread because it runs from the constructor, from the HTTP callback and
     * from the handler.
     */
    private void updateView() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = UserInfo.getInstance().getAccount().getUserId();
                String name = UserInfo.getInstance().getUser().getNickname();

                mTextAccount.setText(String.format("账号:%s", account));
                mTextNickName.setText(String.format("昵称:%s", name));

                List<String> mListGrade   = CConstants.getGradeList();
                // Both bounds are checked before indexing. For example, grade 2 with a list of at
                // least three names shows the name at index 2; -1 or an index past the end shows
                // "not set".
                if(mGrade >= 0 && mListGrade.size() > mGrade) {
                    String gradeName = mListGrade.get(mGrade)   ;
                    mTextGrade.setText(String.format("年级:%s", gradeName));
                }
                else {
                    mTextGrade.setText(String.format("年级:未设置"));
                }

            }
        });
    }

    private void userInfo() {
        HttpRequest.getInstance().getPlayerCenterInfo(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonObject = (JSONObject)data;
                jsonObject.optInt("sex");

                JSONObject gradeObj = jsonObject.optJSONObject("grade");
                // The grade sits inside a nested "grade" object. mGrade changes only when that
                // field is present and not JSON null, so a missing field keeps the earlier value.
                if(gradeObj != null && !gradeObj.isNull("grade")) {
                    mGrade = gradeObj.optInt("grade");
                }

                updateView();
            }
        });
    }

    @Handle(name = "UserCenterLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);
    /**
     * Routes HandleManager messages back to the layer. It drops them when the holder is gone or
     * isLayerOver() is true, and on message 50 it fetches the user info again.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null) return;

            UserCenterLayer layer = (UserCenterLayer) getHolder();
            if (layer == null) return;
            if (layer.isLayerOver()) return;

            switch (msg.what) {
                case 50:
                    layer.userInfo();
                    break;
            }
        }

    }

}
