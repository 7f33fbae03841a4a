/*
 * Shows a dialog with a title, a pet name and a pet image, and closes it when the confirm text is
 * clicked. setEvolutionInfo only stores the three values. CustomView calls initView to bind the
 * views and onEnter to fill them, so the values must be set before the dialog enters. The views
 * are filled on the UI thread of the Activity passed to the constructor, and Glide loads the image
 * from the stored URL.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.R;

/**
 * 进化弹窗
 */
public class PetEvolutionDialog extends CustomView {
    private String mName, mImg;
    private StrokeTextView mPetName;
    private ImageView mPetImg;

    private Context mContext;
    private String mTitle;

    private TextView mTitleText;

    public PetEvolutionDialog(Context context) {
        super(context, null, R.layout.monkey_evolution_dialog);
        mContext = context;
    }
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        StrokeTextView tv = rootView.findViewById(R.id.hatch_confirm);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CUtils.click decides whether this click counts; when it returns false the dialog
                // stays open.
                if (!CUtils.click(null)) {
                    return;
                }
                dismiss();
            }
        });
        mTitleText = rootView.findViewById(androidx.loader.R.id.title);
        mPetName = rootView.findViewById(R.id.hatch_pet_name);
        mPetImg = rootView.findViewById(R.id.hatch_pet_img);
    }

    @Override
    protected void onEnter() {
        updateView();
    }

    private void updateView() {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTitleText.setText(mTitle);
                    mPetName.setText(mName);
                    try {
                        Glide.with(mContext).load(mImg).into(mPetImg);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only stores the values, and updateView is reached only from onEnter, so calling this after
     * the dialog has entered changes nothing on screen.
     */
    public void setEvolutionInfo(String title, String url, String name) {
        mTitle = title;
        mImg = url;
        mName = name;
    }

}
