/*
 * Fills one list row per battle report message. getView inflates the row layout given to the
 * constructor only when no row is recycled. It keeps the two text views in a ViewHolder on the
 * row's tag, reads them back from the tag on reuse, and then sets the message and time.
 */
package com.pelviro.bd.monkey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelviro.bd.monkey.model.CMsg;
import com.pelviro.coll.app.R;

import java.util.List;

/**
 * Battle report rows of the mines: the message and its time.
 */
public class MineNewsAdapter extends ArrayAdapter<CMsg> {
    /**
     * The row layout inflated for new rows; the same id is also handed to ArrayAdapter.
     */
    private int resourceId;

    public MineNewsAdapter(Context context, int textViewResourceId, List<CMsg> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CMsg msg = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.msg_content = view.findViewById(R.id.msg_content);
            viewHolder.msg_time = view.findViewById(R.id.msg_time);
            view.setTag(viewHolder);
        } else {
            // A recycled row came from this adapter, so its tag holds the ViewHolder stored when
            // it was inflated.
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.msg_content.setText(msg.getMsg());
        viewHolder.msg_time.setText(msg.getTime());
        return view;
    }

    class ViewHolder {
        TextView msg_content;
        TextView msg_time;
    }
}
