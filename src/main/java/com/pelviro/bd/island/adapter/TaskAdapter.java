/*
 * Binds task rows through a view holder cached on each row's tag. Each row shows the task name and
 * either a free label or a bean price. A lock overlay with its tip covers the row unless the task
 * is unlocked.
 */
package com.pelviro.bd.island.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviro.bd.island.model.CTask;
import com.pelviro.coll.app.R;

import java.util.List;

public class TaskAdapter extends ArrayAdapter<CTask> {
    /**
     * Holds the row's views so a recycled row skips the lookups.
     */
    class ViewHolder {
        TextView name;
        TextView free;
        LinearLayout priceBox;
        TextView price;
        LinearLayout lockBox;
        TextView    lockText;
    }

    private int resourceId;
    private Context mContext;

    public TaskAdapter(Context context, int textViewResourceId, List<CTask> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CTask task = getItem(position);
        View view = null;
        TaskAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new TaskAdapter.ViewHolder();

            viewHolder.name     = view.findViewById(R.id.task_name);
            viewHolder.free     = view.findViewById(R.id.task_free);
            viewHolder.priceBox = view.findViewById(R.id.task_price_box);
            viewHolder.price    = view.findViewById(R.id.task_price);

            viewHolder.lockBox  = view.findViewById(R.id.lock_bg);
            viewHolder.lockText = view.findViewById(R.id.lock_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (TaskAdapter.ViewHolder) view.getTag();
        }

        if (task != null && viewHolder != null) {
            // A null name leaves whatever name the recycled row already showed.
            if (task.getName() != null) {
                viewHolder.name.setText(task.getName());
            }

            // A positive bean price shows the price box and hides the free label; zero or less
            // shows only the free label.
            if (task.getPriceBeans() > 0) {
                viewHolder.free.setVisibility(View.GONE);
                viewHolder.priceBox.setVisibility(View.VISIBLE);
                viewHolder.price.setText(String.valueOf(task.getPriceBeans()));
            } else {
                viewHolder.free.setVisibility(View.VISIBLE);
                viewHolder.priceBox.setVisibility(View.GONE);
            }

            // The overlay is hidden only when unlock is exactly 1; any other value shows it.
            viewHolder.lockBox.setVisibility(task.getUnlock() == 1 ? View.INVISIBLE : View.VISIBLE);
            // A null lock tip clears the text.
            viewHolder.lockText.setText(task.getLockTip() != null ? task.getLockTip() : "");
        }
        return view;
    }
}
