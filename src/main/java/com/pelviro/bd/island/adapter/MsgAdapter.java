/*
 * Binds message rows, each showing the message text and its creation time. Every occurrence of the
 * other player's name inside the text is wrapped in green font markup and rendered as HTML. If the
 * name is absent or not found, the text is shown plain.
 */
package com.pelviro.bd.island.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelviro.bd.island.model.CMsg;
import com.pelviro.coll.app.R;

import java.util.List;

public class MsgAdapter extends ArrayAdapter<CMsg> {

    private int resourceId;
    private Context mContext;

    public MsgAdapter(Context context, int textViewResourceId, List<CMsg> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CMsg msg = getItem(position);
        View view;
        // No holder is kept, so both text views are looked up again on every bind.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        } else {
            view = convertView;
        }

        TextView contentView = view.findViewById(R.id.msg_content);
        TextView timeView = view.findViewById(R.id.msg_time);

        String content = msg.getMsgInfo();
        String p2Name = msg.getP2Name();
        // If content or name is null, the text is shown as is without highlighting.
        if (content != null && p2Name != null) {
            if (content.indexOf(p2Name) >= 0) {
                // escape the text so only the highlight markup is interpreted as HTML
                String encodedName = TextUtils.htmlEncode(p2Name);
                // Encoding the name the same way as the text lets it match inside the encoded
                // text, and replace wraps every occurrence. For example, "Ann hit Ann" with name
                // "Ann" becomes two green "Ann" spans around " hit ".
                content = TextUtils.htmlEncode(content).replace(encodedName, "<font color=\"#2baa7f\">" + encodedName + "</font>");
                contentView.setText(Html.fromHtml(content));
            } else {
                contentView.setText(content);
            }
        } else {
            contentView.setText(content);
        }

        // A null time clears the time shown in the row.
        if (msg.getCreateTime() != null) {
            timeView.setText(msg.getCreateTime());
        } else {
            timeView.setText("");
        }
        return view;
    }
}
