/*
 * Shows the available payment methods in a list. The constructor loads a name array and an icon
 * resource-id array once, and getView maps each entry of payTypes into both arrays. Rows are
 * recycled through a ViewHolder stored as the view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package app.pay.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretro.sdk.xunpay.R;

import java.util.ArrayList;

public class PayTypeAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<Integer> payTypes;
    public final String[] payTypeNames;
    private final int[] payIconIds;

    public PayTypeAdapter(Context context, ArrayList<Integer> payTypes) {
        this.context = context;
        this.payTypes = payTypes;
        payTypeNames = context.getResources().getStringArray(R.array.pay_type_name);
        // The icon array is read as a TypedArray so each item's resource id can be pulled out;
        // getResourceId yields 0 for an item that is not a resource reference.
        TypedArray payIcons = context.getResources().obtainTypedArray(R.array.payment_icon);
        payIconIds = new int[payIcons.length()];
        for (int i = 0; i < payIconIds.length; i++) {
            payIconIds[i] = payIcons.getResourceId(i, 0);
        }
        // The ids are copied into payIconIds first because the TypedArray must not be used after
        // recycle.
        payIcons.recycle();
    }

    @Override
    public int getCount() {
        return payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the pay type; the type is payTypes.get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_list_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.pay_type_icon);
            holder.nameView = convertView.findViewById(R.id.pay_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        for (int i = 0; i < payTypes.size(); i++) {
            // Pay types are 1-based: type 3 selects payTypeNames[2] and payIconIds[2], so a type
            // of 0 or one above the array length throws ArrayIndexOutOfBoundsException.
            holder.nameView.setText(payTypeNames[payTypes.get(position) - 1]);
            holder.iconView.setImageResource(payIconIds[payTypes.get(position) - 1]);
        }
        return convertView;

    }

    public class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }
}
