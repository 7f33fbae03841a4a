/*
 * Builds a themed modal dialog from one inflated layout. The Builder creates the dialog and finds
 * its views up front. Each setter makes one part visible, fills it and returns the Builder for
 * chaining, and create() attaches click handlers and returns the dialog. Parts whose setters are
 * not called keep the visibility the layout gives them. Each click is ignored unless
 * CUtils.click(null) returns true, and the two buttons dismiss the dialog before running the
 * caller's listener.
 */
package com.pelviro.bd.gourmet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

public class CustomDialog extends BaseDialog {

    /**
     * Constructors are private, so dialogs are made only through Builder.
     */
    private CustomDialog(Context context) {
        super(context);
    }

    private CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {

        /**
         * Created in the Builder constructor, so each Builder wraps one dialog and repeated
         * create() calls return that same instance.
         */
        private CustomDialog mDialog;

        private View mLayout;

        private TextView tvTitle;

        private TextView tvInfo;

        private ImageView tvClose;

        private StrokeTextView btnCancel;

        private StrokeTextView btnConfirm;

        private View.OnClickListener mButtonCancelClickListener;

        private View.OnClickListener mButtonConfirmClickListener;

        public Builder(Context context) {
            mDialog = new CustomDialog(context, R.style.gourmet_custom_dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent; the MATCH_PARENT params below size it to the dialog
            // window.
            mLayout = inflater.inflate(R.layout.gourmet_model_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tvTitle = mLayout.findViewById(R.id.tv_title);
            tvInfo = mLayout.findViewById(R.id.tv_info);
            tvClose = mLayout.findViewById(R.id.tv_close);
            btnCancel = mLayout.findViewById(R.id.btn_cancel);
            btnConfirm = mLayout.findViewById(R.id.btn_confirm);
        }

        public Builder setTitle(String title) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);

            return this;
        }

        public Builder setInfo(String info) {
            tvInfo.setText(info);
            tvInfo.setVisibility(View.VISIBLE);

            return this;
        }

        public Builder showClose() {
            tvClose.setVisibility(View.VISIBLE);

            return this;
        }

        public Builder setButtonCancel(String text, View.OnClickListener listener) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(text);
            // A null listener is allowed; the button then only dismisses the dialog.
            mButtonCancelClickListener = listener;

            return this;
        }

        public Builder setButtonConfirm(String text, View.OnClickListener listener) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(text);
            mButtonConfirmClickListener = listener;

            return this;
        }

        public CustomDialog create() {
            // 设置关闭按钮
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When this check fails the click does nothing at all and the dialog stays
                    // open.
                    if (!CUtils.click(null)) {
                        return;
                    }

                    mDialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CUtils.click(null)) {
                        return;
                    }

                    // Dismissing first means the listener runs with the dialog already closing; it
                    // receives the tapped button view.
                    mDialog.dismiss();
                    if (mButtonCancelClickListener != null) {
                        mButtonCancelClickListener.onClick(view);
                    }
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CUtils.click(null)) {
                        return;
                    }

                    mDialog.dismiss();
                    if (mButtonConfirmClickListener != null) {
                        mButtonConfirmClickListener.onClick(view);
                    }
                }
            });

            mDialog.setContentView(mLayout);
            // The back key cancels the dialog, but touches outside it do not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }
}
