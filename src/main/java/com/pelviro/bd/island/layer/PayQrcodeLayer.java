/*
 * Shows a payment QR screen. The constructor loads two fixed artwork images, a caller supplies
 * purchase and pay data through setPayData, and entering the layer renders the title, a QR bitmap
 * built from the pay URL and a scan prompt chosen by pay channel. Every view update is posted
 * through the context cast to Activity, so the layer must be created with an Activity context.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.model.CPayData;
import com.pelviro.bd.island.model.CPurchase;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.R;
import com.zz.virtual.ox.zxing.ZXingUtils;

public class PayQrcodeLayer extends CustomView {

    private Context mContext;
    private TextView titleText;
    private ImageView qrcodeImage;
    private ImageView bgImage;
    private ImageView titleImage;
    private TextView payChannelText;

    private CPurchase purchase;
    /**
     * Both values are read only when updateView runs, so setPayData must be called before the
     * layer is entered, or updateView must be called again afterwards.
     */
    private CPayData payData;

    public PayQrcodeLayer(Context context) {
        super(context, null, R.layout.island_pay_qrcode);
        this.mContext = context;
        initView();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        titleText = (TextView) rootView.findViewById(R.id.qrcode_title);
        qrcodeImage = (ImageView) rootView.findViewById(R.id.qrcode_img);
        bgImage = (ImageView) rootView.findViewById(R.id.qrcode_bg);
        titleImage = (ImageView) rootView.findViewById(R.id.qrcode_title_img);
        payChannelText = (TextView) rootView.findViewById(R.id.payChannelText);
    }

    @Override
    protected void onEnter() {
        updateView();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
    }

    /**
     * Each image load has its own try, so a failure on the background image still lets the title
     * image load; both paths are resolved through CUtils.getImageUrl.
     */
    private void initView() {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.with(mContext).load(CUtils.getImageUrl("/art_island/pay/bg0.png")).into(bgImage);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    try {
                        Glide.with(mContext).load(CUtils.getImageUrl("/art_island/pay/icon_tait.png")).into(titleImage);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void updateView() {
        if (mContext != null) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (purchase != null) {
                        // For example, a name "Gold" with a discount amount of 6 gives
                        // "Gold¥6.00".
                        titleText.setText(String.format("%s¥%.2f", purchase.getName(), purchase.getDiscountAmount()));
                    }
                    if (payData != null) {
                        try {
                            // If QR creation throws IllegalArgumentException, the image keeps
                            // whatever it showed before, but the channel prompt below is still
                            // set.
                            Bitmap mBitmap = ZXingUtils.createQRCode(payData.getPayUrl());
                            qrcodeImage.setImageBitmap(mBitmap);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // Channel value 2 selects the first prompt; any other value, including
                        // unknown ones, falls to the second.
                        payChannelText.setText(payData.getPayChannel() == 2 ? "请使用微信扫一扫" : "请使用支付宝扫一扫");
                    }
                }
            });
        }
    }

    public void setPayData(CPurchase purchase, CPayData payData) {
        this.purchase = purchase;
        this.payData = payData;
    }
}
