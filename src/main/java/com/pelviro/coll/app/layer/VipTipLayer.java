/*
 * Builds a message dialog whose Builder sets the text and close view, and which tells a
 * LeaveListen how it was left. leaveType starts at 0, and the confirm button sets it to 1 before
 * dismissing. Close, back and code dismissals leave it at 0. onDismiss passes that value to the
 * listener, and onShow does nothing.
 */
package com.pelviro.coll.app.layer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

public class VipTipLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private Context mContext;
    private TextView mDesc;
    private LeaveListen mDismissListener;
    /**
     * Holds 0 for a plain dismissal and 1 after confirm. It is never reset, so it keeps its value
     * if the same instance is shown again.
     */
    private int leaveType = 0;

    public interface LeaveListen {
        void onLeave(int type);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The listener is optional; without one, the leave type is not reported.
        if (mDismissListener != null) {
            mDismissListener.onLeave(leaveType);
        }
    }

    public static class Builder {
        private Context mContext;
        private View mLayout;
        private VipTipLayer mDialog;
        private View tvClose;

        public Builder(Context context, String msg) {
            mContext = context;
            mDialog = new VipTipLayer(context, R.style.custom_dialog);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.activity_vip_tip, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // initView must run before setMessage, because setMessage writes to mDesc, which
            // initView binds. Reversing the order would dereference null.
            mDialog.initView(mLayout);
            mDialog.setContext(mContext);
            mDialog.setMessage(msg);
            tvClose = mLayout.findViewById(R.id.close);
        }

        public Builder showClose() {
            tvClose.setVisibility(View.VISIBLE);
            return this;
        }

        public VipTipLayer create() {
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

    private VipTipLayer(Context context, int theme) {
        super(context, theme);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    protected void initView(View view) {
        mDesc = (TextView)view.findViewById(R.id.content);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so onDismiss reports 1.
                leaveType = 1;
                dismiss();
            }
        });
    }

    protected void setMessage(String desc) {
        mDesc.setText(desc);
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public void setLeaveListener(LeaveListen listener) {
        // Must be set before the dialog is dismissed for the callback to fire.
        mDismissListener = listener;
    }
}
