/*
 * An ArrayAdapter that draws one CTask per list row from a row layout and reuses rows through a
 * ViewHolder kept in the view tag. Each row shows a lock overlay with its tip, the task name, and
 * either a diamond price or a free label. Because rows are recycled, every branch sets both sides
 * of each visibility pair.
 */
package com.pelviro.bd.gourmet.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviro.bd.gourmet.model.CTask;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.List;

public class TaskAdapter extends ArrayAdapter<CTask> {

    /**
     * Layout resource inflated for each row; despite the parameter name, it is not a text view id.
     */
    private int resourceId;

    /**
     * Caches the row's child views so a recycled row skips findViewById; it is stored with setTag
     * and read back with getTag.
     */
    class ViewHolder{
        TextView txt_name,task_free;
        StrokeTextView task_price_text,task_lock_text;
        LinearLayout task_price,task_lock;
    }

    public TaskAdapter(Context context, int textViewResourceId,
                           List<CTask> objects) {
        super(context, textViewResourceId, objects);
        resourceId=textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CTask c=getItem(position);
        View view;
        ViewHolder viewHolder;
        if(convertView == null) {
            // attachToRoot is false because the list adds the returned row to parent itself.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txt_name = view.findViewById(R.id.task_name);
            viewHolder.task_free = view.findViewById(R.id.task_free);
            viewHolder.task_price = view.findViewById(R.id.task_price);
            viewHolder.task_price_text = view.findViewById(R.id.task_price_text);
            viewHolder.task_lock_text = view.findViewById(R.id.task_lock_text);
            viewHolder.task_lock = view.findViewById(R.id.task_lock);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder=(ViewHolder)view.getTag();
        }
        int isLock=c.getUnlock();
        // A getUnlock value of 0 shows the lock overlay; any other value hides it.
        viewHolder.task_lock.setVisibility(isLock==0?  View.VISIBLE : View.GONE);
        // A null tip clears whatever text the recycled row already had.
        viewHolder.task_lock_text.setText(c.getLockTip()!=null ? c.getLockTip() : "");

        viewHolder.txt_name.setText(c.getName());
        // A positive diamond count shows the price box, for example 50 shown as "50", and hides
        // the free label.
        if(c.getDiamond()>0){
            viewHolder.task_free.setVisibility(View.GONE);
            viewHolder.task_price.setVisibility(View.VISIBLE);
            viewHolder.task_price_text.setText(Integer.toString(c.getDiamond()));
        }else{
            // 复用的视图需恢复为免费状态
            viewHolder.task_free.setVisibility(View.VISIBLE);
            viewHolder.task_price.setVisibility(View.GONE);
        }

        return view;
    }

}
