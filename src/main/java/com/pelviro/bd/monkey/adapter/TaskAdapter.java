/*
 * Binds each Task in a list to a row inflated from the layout id given to the constructor, reusing
 * recycled rows through a ViewHolder kept in the view's tag. Each bind sets the name, picks locked
 * or unlocked styling from the task's lock value, and greys out the star icons beyond the task's
 * star count.
 */
package com.pelviro.bd.monkey.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviro.bd.monkey.model.Task;
import com.pelviro.coll.app.R;

import java.util.List;

/**
 * Task
 */
public class TaskAdapter extends ArrayAdapter<Task> {
    /**
     * Layout id from the constructor, inflated by getView for every new row.
     */
    private int resourceId;
    // Adapter覆写外置类
    public TaskAdapter(Context context, int textViewResourceId,  List<Task> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Task task = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a fresh row pays for inflation and findViewById; a recycled row gets its cached
        // views back from the tag set below.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txt_name = view.findViewById(R.id.task_name);
            viewHolder.task_lock = view.findViewById(R.id.task_lock);
            viewHolder.task_star1 = view.findViewById(R.id.task_star1);
            viewHolder.task_star2 = view.findViewById(R.id.task_star2);
            viewHolder.task_star3 = view.findViewById(R.id.task_star3);
            viewHolder.task_unlock = view.findViewById(R.id.task_unlock);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Every visual attribute is set on every bind, because a recycled row still carries the
        // previous task's text, colors, filters and background.
        int lockStatus = task.getLock();
        int starNum = task.getStarNum();
        viewHolder.txt_name.setText(task.getName());
        // A lock value of 1 gets grey text, the lock label, a hidden unlock layout and the locked
        // background; any other value gets blue text and the unlocked styling.
        viewHolder.txt_name.setTextColor(Color.parseColor(lockStatus == 1 ? "#484848" : "#3f72df"));
        viewHolder.task_unlock.setVisibility(lockStatus == 1 ? View.GONE : View.VISIBLE);
        viewHolder.task_lock.setVisibility(lockStatus == 1 ? View.VISIBLE : View.GONE);

        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes an icon grayscale. With starNum 2, star1 and star2 get a null filter
        // and keep full color, while star3 gets the grey filter.
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        viewHolder.task_star1.setColorFilter(starNum >= 1 ? null : cf);
        viewHolder.task_star2.setColorFilter(starNum >= 2 ? null : cf);
        viewHolder.task_star3.setColorFilter(starNum >= 3 ? null : cf);
        view.setBackgroundResource(lockStatus == 1 ? R.drawable.monkey_shape_layer_content_lock : R.drawable.monkey_shape_layer_content);
        return view;
    }

    // 承载外置类的控件 缓存
    class ViewHolder {
        TextView txt_name;
        LinearLayout task_unlock;
        TextView task_lock;
        ImageView task_star1;
        ImageView task_star2;
        ImageView task_star3;
    }
}
