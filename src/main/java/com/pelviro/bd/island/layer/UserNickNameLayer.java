/*
 * Nickname editor dialog. onEnter fills the text field with the cached name. The confirm button
 * warns on an empty entry, closes on an unchanged one, and otherwise sends the new name through
 * changePlayerInfo. When the server answers, the name is written into UserInfo and message 34 is
 * posted, so UserCenterLayer fetches and repaints with it. MyHandler also accepts message 51,
 * which submits whatever is in the field without the confirm checks.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

/**
 * 设置昵称
 *
 */

public class UserNickNameLayer extends CustomView {

    /**
     * Must be an Activity, because several steps cast it to reach the UI thread.
     */
    private Context mContext;
    private EditText mEditText;

    public UserNickNameLayer(Context context) {
        super(context, null, R.layout.island_user_nickname);

        mContext = context;

        try {

            // A HandleException here is only printed, and construction goes on; the matching free
            // call is in onLeave.
            HandleManager.getInstance().paste(this, this.getClass());

        } catch (HandleManager.HandleException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        mEditText = root.findViewById(R.id.user_nickname_edit);

        root.findViewById(R.id.user_nickname_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                UserNickNameLayer.this.dismiss();
            }
        });

        root.findViewById(R.id.user_nickname_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String nickName = UserInfo.getInstance().getUser().getUserName();
                String newName = mEditText.getText().toString();

                // This is a length test only, so a name made of spaces has length above zero and
                // is sent.
                if (newName.length() <= 0) {

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(MainHostApplication.getContext(), "修改失败，名字不能为空", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else if (newName.equals(nickName)) {

                    // Unchanged text closes the dialog without making any request.
                    UserNickNameLayer.this.dismiss();

                } else {

                    changeName(newName);
                }
            }
        });
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Fills the field with the cached name on every entry, so cancelling and reopening
                // discards earlier edits.
                String nickName = UserInfo.getInstance().getUser().getUserName();
                mEditText.setText(nickName);
            }
        });
    }

    @Override
    protected void onLeave() {
        super.onLeave();

        HandleManager.getInstance().free(this, this.getClass());
    }

    /**
     * Runs for message 51. It sends the field's text straight to changeName and skips the empty
     * and unchanged checks that the confirm button applies, so an empty field is sent as it is.
     */
    public void onUseSetNameRefresh() {

        String name = mEditText.getEditableText().toString();

        if (name != null) {

            changeName(name);
        }
    }

    // 设置用户名
    private void changeName(final String newName) {

        // The response object is not inspected, and any callback is treated as a finished rename.
        HttpRequest.getInstance().changePlayerInfo(newName, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(MainHostApplication.getContext(), "修改成功", Toast.LENGTH_SHORT).show();

                        UserNickNameLayer.this.dismiss();
                    }
                });

                // Stored before 34 is posted, so the repaint in UserCenterLayer reads the new name
                // from UserInfo.
                UserInfo.getInstance().getUser().setUserName(newName);

                // 通知 发送广播 - UserCenterLayer
                HandleManager.getInstance().postMessage(34);
            }
        });
    }

    /////////////////////////////////////////////////
    // handler
    /////////////////////////////////////////////////

    @Handle(name = "UserNickNameLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {

            if (getHolder() != null) {

                UserNickNameLayer layer = (UserNickNameLayer) getHolder();

                if (layer != null && !layer.isLayerOver()) {

                    // Code 51 routes to onUseSetNameRefresh. Other codes are ignored, and so is
                    // any message once the layer is over.
                    if (msg.what == 51) {

                        // 0x33
                        // - 透传 - 设置用户名称
                        layer.onUseSetNameRefresh();
                    }
                }
            }
        }
    }
}
