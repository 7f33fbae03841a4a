/*
 * Panel of activity entry buttons that opens the sign-in and box layers and shows a reminder dot
 * for each entry from the user's CNews. It redraws the dots on the UI thread when it enters and
 * whenever its handler receives message 33 or 153. The constructor hands the layer and its class
 * to HandleManager.paste and onLeave hands the same pair to HandleManager.free; a paste failure is
 * only printed.
 */
package com.pelviro.bd.island.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CNews;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

public class ActivityLayer extends CustomView implements View.OnClickListener {

    @Handle(name = "ActivityLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);
    private ImageView mNewsSign;
    private ImageView mNewsBox;
    private ImageView mNewsShare;
    private final Context mContext;

    public ActivityLayer(Context context) {
        super(context, null, R.layout.island_activity);
        mContext = context;
        try {
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.tv_sign).setOnClickListener(this);
        view.findViewById(R.id.tv_box).setOnClickListener(this);
        view.findViewById(R.id.tv_share).setOnClickListener(this);
        mNewsSign = (ImageView) view.findViewById(R.id.tv_sign_news);
        mNewsBox = (ImageView) view.findViewById(R.id.tv_box_news);
        mNewsShare = (ImageView) view.findViewById(R.id.tv_share_news);
    }

    @Override
    protected void onEnter() {
        updateView();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        HandleManager.getInstance().free(this, this.getClass());
    }

    /**
     * Casts the context to Activity to post the redraw on the UI thread, so the layer must be
     * built with an Activity context.
     */
    private void updateView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CNews news = UserInfo.getInstance().getNews();
                // With no news loaded, the dots keep their current visibility.
                if (news != null) {
                    mNewsSign.setVisibility(news.isSignPermitRemind() ? VISIBLE : INVISIBLE);
                    mNewsBox.setVisibility(news.isBoxRemind() ? VISIBLE : INVISIBLE);
                    mNewsShare.setVisibility(news.isShareRemind() ? VISIBLE : INVISIBLE);
                }
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if(!CUtils.click(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_sign:
                // The string checked by CUtils.isStayView matches the tag set on the new layer, so
                // the check and the tag must be changed together.
                if (CUtils.isStayView(mContext, "SignLayer")) return;
                SignLayer signLayer = new SignLayer(mContext);
                signLayer.setTag("SignLayer");
                signLayer.show();
                break;
            case R.id.tv_box:
                if (CUtils.isStayView(mContext, "BoxLayer")) return;
                BoxLayer boxLayer = new BoxLayer(mContext);
                boxLayer.setTag("BoxLayer");
                boxLayer.show();
                break;
        }
    }

    /**
     * Handler that reaches the layer through WeakHandler's holder and ignores messages once the
     * holder is gone or the layer reports isLayerOver.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() == null) return;
            ActivityLayer v = (ActivityLayer) getHolder();
            if (v == null) return;
            if (v.isLayerOver()) return;
            switch (msg.what) {
                // Messages 33 and 153 both trigger the same dot refresh; any other message is
                // ignored.
                case 33:
                case 153:
                    v.updateView();
                    break;
            }
        }
    }


}
