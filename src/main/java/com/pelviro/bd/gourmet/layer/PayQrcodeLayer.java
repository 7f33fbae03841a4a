/*
 * Shows a payment QR code for a purchase. setPayData stores the purchase and the payment data, and
 * onEnter renders them on the UI thread: a title with the purchase name and discounted price, a QR
 * bitmap encoded from the pay URL, and a scan prompt chosen by pay channel.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.bd.gourmet.model.CPayData;
import com.pelviro.bd.gourmet.model.CPurchase;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.R;
import com.zz.virtual.ox.zxing.ZXingUtils;

public class PayQrcodeLayer extends CustomView {


    private Context mContext;

    private CPurchase mPurchase;
    private CPayData mPayData;

    //标题
    private TextView mTitle;
    //二维码
    private ImageView mImg;
    //微信还是支付宝
    private TextView mPayChannel;

    public PayQrcodeLayer(Context context) {
        super(context, null, R.layout.gourmet_pay_qrcode);

        this.mContext = context;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mTitle = view.findViewById(R.id.qrcode_title);
        mImg = view.findViewById(R.id.qrcode_img);
        mPayChannel = view.findViewById(R.id.payChannelText);
    }

    @Override
    protected void onEnter() {
        // Runs the view update each time the layer enters, so data set before entry is shown.
        updateView();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
    }

    public void updateView() {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPurchase != null) {
                        // %.2f prints the amount with two decimals, e.g. name "Gold" and amount
                        // 6.0 give "Gold¥6.00".
                        mTitle.setText(String.format("%s¥%.2f", mPurchase.getName(), mPurchase.getDiscountAmount()));
                    }
                    if (mPayData != null) {
                        try {
                            // An IllegalArgumentException from QR creation is printed, the image
                            // keeps its previous content, and the channel prompt below is still
                            // set.
                            Bitmap qrcode = ZXingUtils.createQRCode(mPayData.getPayUrl());
                            mImg.setImageBitmap(qrcode);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        // Pay channel 2 selects the first scan prompt, and any other value selects
                        // the second.
                        mPayChannel.setText(mPayData.getPayChannel() == 2 ? "请使用微信扫一扫" : "请使用支付宝扫一扫");
                    }

                }
            });
        }
    }

    /**
     * Either argument may be null; updateView then skips the views that depend on it.
     */
    public void setPayData(CPurchase purchase, CPayData data) {
        mPurchase = purchase;
        mPayData = data;
    }

}
