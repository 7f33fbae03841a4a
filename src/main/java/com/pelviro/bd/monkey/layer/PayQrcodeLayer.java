/*
 * Shows a payment QR code layer. setPayData stores a purchase and a payment record. When the layer
 * enters, updateView fills in the title, the code image and the scan prompt on the UI thread. The
 * view references come from initView, which the CustomView base runs with the monkey_pay_qrcode
 * layout.
 */
package com.pelviro.bd.monkey.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.bd.monkey.model.CPayData;
import com.pelviro.bd.monkey.model.CPurchase;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.R;
import com.zz.virtual.ox.zxing.ZXingUtils;

public class PayQrcodeLayer extends CustomView {

    private Context mContext;
    private CPurchase mPurchase;
    private CPayData mPayData;
    private ImageView mImg;
    private TextView mTitle, mPayChannel;

    public PayQrcodeLayer(Context context) {
        super(context, null, R.layout.monkey_pay_qrcode);
        mContext = context;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTitle = (TextView) view.findViewById(R.id.qrcode_title);
        mImg = (ImageView) view.findViewById(R.id.qrcode_img);
        mPayChannel = (TextView) view.findViewById(R.id.payChannelText);
    }

    @Override
    protected void onEnter() {
        updateView();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
    }

    public void updateView() {
        // mContext is cast to Activity to reach runOnUiThread, so this layer must be built with an
        // Activity context.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @SuppressLint("DefaultLocale")
                @Override
                public void run() {
                    if (mPurchase != null) {
                        // Shows the name, then ¥, then the discounted amount to two decimals; for
                        // example, 12.5 shows as 12.50.
                        mTitle.setText(String.format("%s¥%.2f", mPurchase.getName(), mPurchase.getDiscountAmount()));
                    }
                    if (mPayData != null) {
                        try {
                            // The pay URL is encoded as a QR bitmap. On an
                            // IllegalArgumentException the image stays unchanged, and the prompt
                            // below still updates.
                            Bitmap bitmap = ZXingUtils.createQRCode(mPayData.getPayUrl());
                            mImg.setImageBitmap(bitmap);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // Channel code 2 selects the first prompt; any other code selects the
                        // second.
                        mPayChannel.setText(mPayData.getPayChannel() == 2 ? "请使用微信扫一扫" : "请使用支付宝扫一扫");
                    }
                }
            });
        }
    }

    /**
     * Only stores the data. It appears on the next updateView, which onEnter calls, so set it
     * before the layer enters or call updateView afterwards.
     */
    public void setPayData(CPurchase purchase, CPayData data) {
        mPurchase = purchase;
        mPayData = data;
    }
}
