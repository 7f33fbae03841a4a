/*
 * A nickname editor. Its onEnter shows the current cached nickname as a hint. Confirm rejects an
 * empty name with a toast, closes when the name is unchanged, and otherwise sends the name with
 * changePlayerInfo. On the callback it shows a toast, dismisses, updates the cached nickname and
 * posts message 50 so that UserCenterLayer redraws. The layer also registers a handler that
 * resubmits the field's text on message 51.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

public class UserNickNameLayer extends CustomView {
    private Context mContext;
    private EditText mEditText;

    public UserNickNameLayer(Context context) {
        super(context, null, R.layout.monkey_user_nickname);
        mContext = context;

        try {
            // Paired with free in onLeave; a registration failure is only logged.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    //  重写initView函数,自定义业务实现
    @Override
    protected void initView(View view) {
        super.initView(view);

        mEditText       =       view.findViewById(R.id.user_nickname_edit);
        View customBtn                        =       view.findViewById(R.id.user_nickname_cancel);
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        customBtn = view.findViewById(R.id.user_nickname_confirm);
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = UserInfo.getInstance();
                final String nickName = userInfo.getUser().getNickname();
                Editable editable = mEditText.getEditableText();
                final String setName = editable.toString();
                // Only a zero-length name is rejected; whitespace-only text is still sent.
                if(setName.length() <= 0) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainHostApplication.getContext(), "修改失败，名字不能为空", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (setName.equals(nickName)) {
                    dismiss();
                } else {
                    changeName(setName);
                }
            }
        });
    }

    //  子界面 onEnter函数
    @Override
    protected void onEnter() {
        super.onEnter();

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserInfo.getInstance();
                String name = userInfo.getUser().getNickname();
                // The name is set as a hint, not as text, so confirming without typing gives the
                // empty-name toast.
                mEditText.setHint(name);
            }
        });

    }

    @Override
    protected void onLeave() {
        super.onLeave();
        HandleManager.getInstance().free(this, this.getClass());
    }

    //  处理 HandleManager 消息
    public void onUseSetNameRefresh() {
        // Unlike the confirm button, this path sends the field's text without the empty or
        // unchanged checks.
        Editable editable =     mEditText.getEditableText();
        String setName = editable.toString()        ;
        if (setName != null) {
            changeName(setName) ;
        }
    }

    private void changeName(final String name){
        // Only the name is sent; the second argument is passed as null.
        HttpRequest.getInstance().changePlayerInfo(name, null, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object jsonObject) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainHostApplication.getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
                // The cache is updated before message 50 is posted, so UserCenterLayer, which
                // reads the nickname from UserInfo, redraws with the new name.
                UserInfo.getInstance().getUser().setNickname(name);
                //  刷新UserCenterLayer
                HandleManager.getInstance().postMessage(50);
            }
        });
    }

    //  创建 Handle
    @Handle(name = "UserNickNameLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);
    /**
     * Drops messages when the holder is gone or isLayerOver() is true; on message 51 it resubmits
     * the entered name.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) { super(holder); }
        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null) return;

            UserNickNameLayer layer = (UserNickNameLayer) getHolder();
            if (layer == null) return;
            if (layer.isLayerOver()) return;

            switch (msg.what) {
                case 51:
                    layer.onUseSetNameRefresh();
                    break;
            }

        }

    }

}
