/*
 * Builds a two-button tips dialog. A nested Builder inflates the tips layout into a themed
 * CustomDialog, its setters fill the info text and button labels and keep the click listeners, and
 * create() wires both buttons and returns the dialog. Each button click dismisses the dialog first
 * and then runs the stored listener.
 */
package com.pelviro.bd.monkey.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

/**
 * The constructors are private, so instances come only from the nested Builder.
 */
public class CustomDialog extends BaseDialog {

    public static class Builder {

        private TextView tvInfo;
        private StrokeTextView btnCancel;
        private StrokeTextView btnConfirm;

        private View.OnClickListener mButtonCancelClickListener;
        private View.OnClickListener mButtonConfirmClickListener;

        private View mLayout;

        private CustomDialog mDialog;

        /**
         * Every view the setters touch is looked up here, so setInfo and the two button setters
         * can be called in any order before create(). "layout_inflater" is the value of
         * Context.LAYOUT_INFLATER_SERVICE, and -1 is MATCH_PARENT for both width and height.
         */
        public Builder(Context context) {

            mDialog = new CustomDialog(context, R.style.monkey_custom_dialog);

            mLayout = ((LayoutInflater) context.getSystemService("layout_inflater"))
                    .inflate(R.layout.monkey_tips_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(-1, -1));

            tvInfo = mLayout.findViewById(R.id.tv_info);
            btnCancel = (StrokeTextView) mLayout.findViewById(R.id.btn_cancel);
            btnConfirm = (StrokeTextView) mLayout.findViewById(R.id.btn_confirm);
        }

        public Builder setInfo(String info) {
            tvInfo.setText(info);
            return this;
        }

        /**
         * The label is shown at once, but the listener is only stored here. It takes effect
         * through the handler that create() attaches.
         */
        public Builder setButtonCancel(String cancelStr, android.view.View.OnClickListener mButtonCancelClickListener) {
            btnCancel.setText(cancelStr);
            this.mButtonCancelClickListener = mButtonCancelClickListener;
            return this;
        }

        public Builder setButtonConfirm(String confirmStr, android.view.View.OnClickListener mButtonConfirmClickListener) {
            btnConfirm.setText(confirmStr);
            this.mButtonConfirmClickListener = mButtonConfirmClickListener;
            return this;
        }

        /**
         * The handlers read the listener fields when a click happens, not when create() runs. So a
         * listener set after create() is still used, and a null listener just dismisses the
         * dialog.
         */
        public CustomDialog create() {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When CUtils.click(null) returns false, the click is dropped entirely: the
                    // dialog stays open and no listener runs.
                    if (!CUtils.click(null)) {
                        return;
                    }

                    mDialog.dismiss();
                    if (Builder.this.mButtonCancelClickListener != null) {
                        Builder.this.mButtonCancelClickListener.onClick(v);
                    }
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CUtils.click(null)) {
                        return;
                    }

                    mDialog.dismiss();
                    if (Builder.this.mButtonConfirmClickListener != null) {
                        Builder.this.mButtonConfirmClickListener.onClick(v);
                    }
                }
            });

            mDialog.setContentView(mLayout);
            // The back key can cancel the dialog, but touches outside its window cannot.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);


            return mDialog;
        }

    }


    private CustomDialog(Context context) {
        super(context);
    }

    private CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private CustomDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }


}
