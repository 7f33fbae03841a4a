/*
 * Lists the user's messages in a CustomView page. Each onEnter asks msgList to request the list;
 * its callback replaces the contents of the shared CopyOnWriteArrayList with Gson-parsed CMsg
 * objects and then calls updateView. updateView runs list on the Activity's UI thread. On the
 * first call, list creates the adapter over that same list and sets the empty text; on later calls
 * it only notifies the adapter.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelviro.bd.island.adapter.MsgAdapter;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.model.CMsg;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgLayer extends CustomView {
    private MsgAdapter mAdapter;
    private ListView mBox;
    private Context mContext;
    private View mEmpty;

    /**
     * The adapter holds this same instance, so msgList clears and refills it in place instead of
     * replacing it; the copy-on-write list lets the adapter read a stable snapshot while it is
     * being filled.
     */
    private CopyOnWriteArrayList<CMsg> mMsgList = null;

    public interface LeaveListen {
        void onLeave();
    }

    public MsgLayer(Context context) {
        super(context, R.layout.island_msg_layout);
        this.mContext = context;
        this.mMsgList = new CopyOnWriteArrayList<>();
    }

    protected void onEnter() {
        super.onEnter();
        msgList();
    }

    protected void onLeave() {
        super.onLeave();
    }

    protected void initView(View view) {
        this.mBox = (ListView) view.findViewById(R.id.listView);
        this.mEmpty = view.findViewById(R.id.txt_empty);
    }

    /**
     * The empty indicator is set only when the adapter is first created; later refreshes go
     * through notifyDataSetChanged and leave it as it was.
     */
    public void list() {
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
            return;
        }
        this.mEmpty.setVisibility(this.mMsgList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        this.mAdapter = new MsgAdapter(this.mContext, R.layout.island_model_msg_item, this.mMsgList);
        this.mBox.setAdapter(this.mAdapter);
        this.mBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CUtils.click(view)) {
                    return;
                }
                MsgLayer.this.mMsgList.size();
            }
        });
    }

    /**
     * A null context skips the refresh; otherwise the context must be an Activity for the cast.
     */
    public void updateView() {
        if (this.mContext != null) {
            ((Activity) this.mContext).runOnUiThread(new Runnable() {
                public void run() {
                    MsgLayer.this.list();
                }
            });
        }
    }


    private void msgList() {
        HttpRequest.getInstance().msgList(new HttpCallback.HttpClientListener() {

            public void onCallback(Object obj) {
                try {
                    // A response that is not a JSONArray leaves the list unchanged, but updateView
                    // still runs. The list is cleared before parsing, so a JSONException partway
                    // through leaves only the entries added so far, and that exception also skips
                    // updateView.
                    if (obj instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) obj;
                        Gson gson = new Gson();
                        MsgLayer.this.mMsgList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CMsg cMsg = (CMsg) gson.fromJson(((JSONObject) jsonArray.get(i)).toString(), CMsg.class);
                            MsgLayer.this.mMsgList.add(cMsg);
                        }
                    }
                    MsgLayer.this.updateView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
