/*
 * Shows a QR code image in a custom view and loads it again each time the view is entered.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.Date;

public class ContactLayer extends CustomView{

    private Context mContext;
    private ImageView mImg;
    private String mUrl = "https://cdn.example/contact/qrcode.jpg";

    public ContactLayer(Context context) {
        super(context,null, R.layout.gourmet_user_contact);
        mContext = context;
    }

    // 初始化
    protected void initView(View parentView){
        // The image view comes from the layout passed in, so it exists only after this runs.
        super.initView(parentView);
        mImg = (ImageView) parentView.findViewById(R.id.qrcode_img);
    }

    // 进入
    protected void onEnter(){
        updateView();
    }

    // 退出
    protected void onLeave(){
        super.onLeave();
    }

    //数据更新
    public void updateView(){
        // Does nothing when no context was given, and posts the load to the UI thread of the
        // Activity cast from the context.
        if( mContext != null ){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Adds the current time in milliseconds as a query value, so each call
                        // loads a URL never used before and Glide's URL-keyed cache is not reused.
                        String url = String.format("%s?time=%d", mUrl, new Date().getTime());
                        Glide.with(mContext).load(url).into(mImg);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
