/*
 * Builds a themed tips dialog from one inflated layout that holds a plain title, an outlined
 * title, a message, a close icon and two buttons. The nested Builder creates the dialog and finds
 * the child views in its constructor. Each setter changes those views directly and returns the
 * Builder for chaining. create then wires the click handlers and returns that same dialog
 * instance. The handlers read the listener fields at click time, so a listener set after create
 * still takes effect.
 */
package com.pelviro.bd.island.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;

/**
 * The constructors are private, so instances come only from the nested Builder.
 */
public class CustomDialog extends BaseDialog {

    private CustomDialog(Context context) {
        super(context);
    }

    private CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Each Builder owns exactly one dialog, and every call to create returns that same instance.
     */
    public static class Builder {
        private CustomDialog mDialog;
        private View mLayout;
        private TextView tvTitle;
        private StrokeTextView tvTitleStroke;
        private TextView tvInfo;
        private ImageView tvClose;
        private TextView btnCancel;
        private TextView btnConfirm;
        private android.view.View.OnClickListener mButtonCancelClickListener;
        private android.view.View.OnClickListener mButtonConfirmClickListener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            // The layout is inflated with no parent, so the MATCH_PARENT parameters passed to
            // addContentView are the ones that size it.
            mDialog = new CustomDialog(context, R.style.island_custom_dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.island_tips_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            tvTitle = mLayout.findViewById(R.id.tv_title);
            tvTitleStroke = mLayout.findViewById(R.id.tv_title_stroke);
            tvInfo = mLayout.findViewById(R.id.tv_info);
            tvClose = mLayout.findViewById(R.id.tv_close);
            btnCancel = mLayout.findViewById(R.id.btn_cancel);
            btnConfirm = mLayout.findViewById(R.id.btn_confirm);
        }

        /**
         * This is independent of setTitle, so a caller may show the outlined title, the plain
         * title or both.
         */
        public Builder setTitleStroke(String title, int color) {
            tvTitleStroke.setVisibility(View.VISIBLE);
            tvTitleStroke.setText(title);
            tvTitleStroke.setOutlineColor(color);
            return this;
        }

        public Builder setTitle(String title) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            return this;
        }

        /**
         * The message view's visibility is not changed here, so it stays as the layout declares
         * it.
         */
        public Builder setInfo(String text) {
            tvInfo.setText(text);
            return this;
        }

        public Builder showClose() {
            tvClose.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * The listener may be null; a click then only dismisses the dialog.
         */
        public Builder setButtonCancel(String text, android.view.View.OnClickListener onClickListener) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(text);
            mButtonCancelClickListener = onClickListener;
            return this;
        }

        public Builder setButtonConfirm(String text, android.view.View.OnClickListener onClickListener) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(text);
            mButtonConfirmClickListener = onClickListener;
            return this;
        }

        /**
         * Every handler returns early when CUtils.click(null) returns false. Otherwise it
         * dismisses the dialog first and only then calls the caller's listener, so the listener
         * runs after the dialog is already dismissed.
         */
        public CustomDialog create() {
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            // The back key can cancel the dialog, but a touch outside it cannot.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
