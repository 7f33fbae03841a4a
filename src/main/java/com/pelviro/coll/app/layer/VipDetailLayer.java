/*
 * Builds a dialog that shows a remote image each time it is displayed and reports its dismissal
 * through LeaveListen. The constructor registers the dialog as its own show and dismiss listener.
 * The Builder inflates the layout and binds mImg and the context, and create wires the close view.
 * onShow loads the picture into mImg with Glide, so mContext must be an Activity and must be set
 * before show.
 */
package com.pelviro.coll.app.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.CUtils;

import java.util.Date;

public class VipDetailLayer extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private Context mContext;
    private ImageView mImg;
    private LeaveListen mDismissListener;
    private String mUrl = "https://assets.example/dslx/index.png";

    public interface LeaveListen {
        void onLeave();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The time parameter changes the URL on every show, so Glide fetches again
                    // instead of reusing a cached image; an IllegalArgumentException from Glide is
                    // only printed.
                    String url = String.format("%s?time=%d", mUrl, new Date().getTime());
                    Glide.with(mContext).load(url).into(mImg);
                }
                catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The listener is optional. Dismissal by the close view, by back or from code all reach
        // this method.
        if (mDismissListener != null) {
            mDismissListener.onLeave();
        }
    }

    public static class Builder {
        private Context mContext;
        private View mLayout;
        private VipDetailLayer mDialog;
        private View tvClose;

        public Builder(Context context) {
            mContext = context;
            mDialog = new VipDetailLayer(context, R.style.custom_dialog);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.activity_vip_detail, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialog.initView(mLayout);
            mDialog.setContext(mContext);
            tvClose = mLayout.findViewById(R.id.close);
        }

        public Builder showClose() {
            tvClose.setVisibility(View.VISIBLE);
            return this;
        }

        public VipDetailLayer create() {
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

    private VipDetailLayer(Context context, int theme) {
        super(context, theme);
        // Registering in the constructor means every instance reports show and dismiss without
        // further setup.
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    protected void initView(View view) {
        mImg = (ImageView)view.findViewById(R.id.img);
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public void setLeaveListener(LeaveListen listener) {
        // Can be replaced at any time before dismissal; null turns the callback off.
        mDismissListener = listener;
    }
}
