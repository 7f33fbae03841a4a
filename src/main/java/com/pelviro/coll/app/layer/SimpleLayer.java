/*
 * Builds a dialog through its nested Builder from any layout resource that holds a view with id
 * close. The Builder constructor inflates the layout and binds that view; create wires it to
 * dismiss and installs the layout full size. showClose must be called before create for the close
 * view to become visible. The dialog can be cancelled with back but not by touching outside.
 */
package com.pelviro.coll.app.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

public class SimpleLayer extends BaseDialog {
    private Context mContext;

    public static class Builder {
        private Context mContext;
        private View mLayout;
        private SimpleLayer mDialog;
        private View tvClose;

        public Builder(Context context, int res) {
            mContext = context;
            mDialog = new SimpleLayer(context, R.style.custom_dialog);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so its size comes from the MATCH_PARENT params given in
            // create.
            mLayout = inflater.inflate(res, null, false);
            mDialog.setContext(mContext);
            tvClose = mLayout.findViewById(R.id.close);
        }

        public Builder showClose() {
            tvClose.setVisibility(View.VISIBLE);
            return this;
        }

        public SimpleLayer create() {
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When CUtils.click(null) returns false, the tap is ignored and the dialog
                    // stays open.
                    if(!CUtils.click(null)) {
                        return ;
                    }
                    mDialog.dismiss();
                }
            });
            mDialog.setContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }

    private SimpleLayer(Context context, int theme) {
        super(context, theme);
    }

    private void setContext(Context context) {
        mContext = context;
    }
}
