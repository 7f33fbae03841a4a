/*
 * Dialog that lists the player's messages. The nested Builder inflates the layout, wires the close
 * button and returns the dialog. Showing it starts a server request; the callback parses the
 * returned JSON array into CHotMsg models and renders them as reused MsgItem rows on the UI
 * thread. Dismissal notifies the LeaveListen, clears the message reminder, posts message 151 and
 * drops the list, so responses that arrive later are ignored. The context must be an Activity,
 * because show and the rendering step cast it.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviro.bd.gourmet.item.MsgItem;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CHotMsg;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * Placeholder text, shown only when the fetched list is empty.
     */
    private TextView mTextNormal;
    private LinearLayout mBox;
    /**
     * Parsed messages, shared by the network callback and the UI-thread render. It is set to null
     * on dismiss, which tells both of them the dialog is gone.
     */
    private List<CHotMsg> mCHotMsgList;

    private LeaveListen mDismissListener;
    /**
     * Set by the Builder. It must be an Activity, because show() and list() cast it.
     */
    private Context mContext;

    /**
     * Private so that instances come only from Builder, which supplies the layout and context this
     * class relies on.
     */
    private MsgLayer(Context context, int theme) {
        super(context, theme);

        setOnDismissListener(this);
        setOnShowListener(this);

        mCHotMsgList = new ArrayList<>();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Each show starts a fresh fetch; the list is filled later by the callback, not here.
        detail();
    }

    public void onDismiss(DialogInterface dialog) {
        if (mDismissListener != null) {
            mDismissListener.onLeave();
        }

        // The reminder flag is cleared whenever the dialog closes, whether or not any messages
        // arrived.
        UserInfo.getInstance().getHot().setMsgRemind(false);

        HandleManager.getInstance().postMessage(151);

        if (mCHotMsgList != null) {
            mCHotMsgList.clear();
            // Setting it to null, not only clearing it, makes a late detail() callback or a queued
            // list() run return early.
            mCHotMsgList = null;
        }
    }

    public void setLeaveListener(LeaveListen listener) {
        mDismissListener = listener;
    }

    protected void initView(View view) {
        mTextNormal = (TextView) view.findViewById(R.id.msg_normal);
    }

    private void setContext(Context context) {
        mContext = context;
    }

    private void list() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The dialog may have been dismissed between posting this runnable and running it.
                if (mCHotMsgList == null) {
                    return;
                }

                mBox = (LinearLayout) findViewById(R.id.msg_box);

                final int length = mCHotMsgList.size();
                // Rows are tagged box0, box1, and so on, so a repeat render refills the existing
                // MsgItem at each index and creates views only for new indexes. With 3 messages
                // and 2 existing rows, box0 and box1 are refilled and box2 is added.
                for (int index = 0; index < length; index++) {
                    final String tag = "box" + index;
                    View v = mBox.findViewWithTag(tag);
                    if (v == null) {
                        v = new MsgItem(mContext, null);
                        v.setTag(tag);
                        mBox.addView(v);
                    }
                    ((MsgItem) v).setMsgItemData(mCHotMsgList.get(index));
                }
                mTextNormal.setVisibility(length > 0 ? View.GONE : View.VISIBLE);
            }

        });
    }

    private void detail() {
        HttpRequest.getInstance().msgList(new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object data) {
                try {
                    if (data instanceof JSONArray) {
                        JSONArray data1 = (JSONArray) data;

                        Gson gson = new Gson();
                        Object object = null;

                        // A local copy, so the null check and the later use refer to the same list
                        // object even if onDismiss runs in between.
                        List<CHotMsg> msgList = mCHotMsgList;
                        if (msgList == null) {
                            return;
                        }

                        // Replaces the entries rather than appending, so repeated shows do not
                        // duplicate them.
                        msgList.clear();

                        // Each element is turned back into a string so Gson can map it onto
                        // CHotMsg. A JSONException from get() stops parsing and skips rendering.
                        for (int idx = 0; idx < data1.length(); idx++) {
                            object = data1.get(idx);
                            JSONObject json = (JSONObject) object;
                            String str = json.toString();

                            CHotMsg model = gson.fromJson(str, CHotMsg.class);
                            msgList.add(model);
                        }

                        // list() moves to the UI thread by itself, so this callback can run on any
                        // thread.
                        list();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void show() {
        // Skips showing when no context was set or the Activity is finishing, so no window is
        // added for an Activity that is going away.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            super.show();
        }
    }

    public interface LeaveListen {
        void onLeave();
    }

    public static class Builder {
        private Context mContext;
        private View mLayout;
        private View tvClose;

        private MsgLayer mDialog;

        public Builder(final Context context) {
            mContext = context;

            mDialog = new MsgLayer(context, R.style.gourmet_custom_dialog_2);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.gourmet_challenge_news, null, false);
            // The layout is attached here so that initView can look up its children before
            // create() runs.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mDialog.initView(mLayout);
            mDialog.setContext(mContext);

            tvClose = mLayout.findViewById(R.id.close);
        }

        public MsgLayer create() {
            tvClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // CUtils.click acts as a guard; when it returns false, the tap is ignored and
                    // the dialog stays open.
                    if (!CUtils.click(null)) {
                        return;
                    }
                    mDialog.dismiss();
                }
            });

            // Sets the same layout again as the content view, after the close listener is
            // attached.
            mDialog.setContentView(mLayout);

            // The back key closes the dialog but touching outside does not; both close paths end
            // in onDismiss.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }

    }

}
