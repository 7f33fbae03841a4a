/*
 * Builds a progress dialog that lists study records as a vertical chain of rows under a total
 * count. The Builder inflates the layout and binds mCount and mItems through initView. setList
 * then adds one inflated row per record, and it needs the context the Builder sets because rows
 * are inflated from mContext. Rows alternate which of two name slots they use, and the first and
 * last rows hide their outer connector. Records with status 1 are drawn in the done colour.
 */
package com.pelviro.coll.app.layer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviro.bd.monkey.model.CStudyRecord;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

import java.util.ArrayList;
import java.util.Locale;

public class StudyPecLayer extends BaseDialog {
    private Context mContext;
    private LinearLayout mItems;
    private TextView mCount;

    public static class Builder {
        private Context mContext;
        private View mLayout;
        private StudyPecLayer mDialog;
        private View tvClose;

        public Builder(Context context) {
            mContext = context;
            mDialog = new StudyPecLayer(context, R.style.custom_dialog);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.activity_study_progress, null, false);
            mDialog.initView(mLayout);
            mDialog.setContext(mContext);
            tvClose = mLayout.findViewById(R.id.close);
        }

        public Builder showClose() {
            tvClose.setVisibility(View.VISIBLE);
            return this;
        }

        public StudyPecLayer create() {
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!CUtils.click(null)) {
                        return ;
                    }
                    mDialog.dismiss();
                }
            });
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }

    private StudyPecLayer(Context context, int theme) {
        super(context, theme);
    }

    protected void initView(View view) {
        mCount = (TextView)view.findViewById(R.id.txt_count);
        mItems = (LinearLayout)view.findViewById(R.id.study_items);
    }

    /**
     * total is shown as given rather than counted from list. Each call appends rows, so calling it
     * twice lists the records twice.
     */
    public void setList(ArrayList<CStudyRecord> list, int total) {
        mCount.setText(String.format(Locale.US, "%d", total));

        for (int i = 0; i < list.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating with mItems as the parent but without attaching gives the row LinearLayout
            // params before addView adds it.
            View item = inflater.inflate(R.layout.activity_study_item, mItems, false);

            CStudyRecord record = list.get(i);

            TextView txtName;
            TextView txtName2;
            // Odd indexes use txt_name1 and even indexes use txt_name2, and the other slot's
            // parent is hidden. For example, index 0 shows txt_name2 and index 1 shows txt_name1.
            if ((i & 1) == 1) {
                txtName = (TextView) item.findViewById(R.id.txt_name1);
                txtName2 = (TextView) item.findViewById(R.id.txt_name2);
            }
            else {
                txtName = (TextView) item.findViewById(R.id.txt_name2);
                txtName2 = (TextView) item.findViewById(R.id.txt_name1);
            }

            ((View)txtName2.getParent()).setVisibility(View.GONE);

            txtName.setText(record.getName());
            // 级别
            TextView txtGrade = (TextView) item.findViewById(R.id.txt_count);
            txtGrade.setText(String.format(Locale.US, "%d", record.getLevel()));

            View upperLink = item.findViewById(R.id.pec1);
            View lowerLink = item.findViewById(R.id.pec2);

            // With a single record only the upper link is hidden, because the else branch is not
            // reached when i is 0.
            if (i == 0) {//第一条的上半部分不显示
                upperLink.setVisibility(View.INVISIBLE);
            }
            else if (i == list.size() - 1) {//最后一条的下半部分不显示
                lowerLink.setVisibility(View.INVISIBLE);
            }

            // Only status 1 changes the styling; any other value keeps the layout's defaults.
            int state = record.getStatus();
            if (state == 1) {
                // 全部完成
                int doneColor = Color.parseColor("#209f5f");
                // The same colour goes to the name and the level text, and both connectors get the
                // matching background.
                txtName.setTextColor(doneColor);
                ((View)txtName.getParent()).setBackgroundResource(R.drawable.activity_shape_94e14a);

                txtGrade.setTextColor(doneColor);
                ((View)txtGrade.getParent()).setBackgroundResource(R.drawable.activity_circle_94e14a);

                upperLink.setBackgroundResource(R.drawable.activity_pec_94e14a);
                lowerLink.setBackgroundResource(R.drawable.activity_pec_94e14a);
            }

            mItems.addView(item);
        }
    }

    private void setContext(Context context) {
        mContext = context;
    }
}
