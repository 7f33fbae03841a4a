package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.bd.island.manager.PayStatusTimer;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.layer.VipTipLayer;

import org.junit.Test;

import java.lang.reflect.Field;

import stubs.GameServer;

/**
 * The shop from the home's diamonds: the goods, the parents' consent, the order, its QR code and
 * the polling of its pay status.
 */
public class ShopTest extends IslandPlay {
    private static final String STATUS = "cif/order/api/queryPaySuccess";

    private PurchaseActivity shop() {
        enterIsland();
        click(land.findViewById(R.id.main_diamond));
        PurchaseActivity shop = next(PurchaseActivity.class);
        idleUntil(() -> shop.findViewById(R.id.purchase_3_box).getTag() != null
                && !server.calls(ISLAND, "cif/memberGoodsAwardRecord/api/count").isEmpty());
        return shop;
    }

    /** Picks a good, taps a pay button and agrees as a parent: the order and its QR layer. */
    private View buy(PurchaseActivity shop, int good, int button) {
        click(shop.findViewById(good));
        click(shop.findViewById(button));
        VipTipLayer consent = (VipTipLayer) latestDialog();
        assertTrue(texts(consent.getWindow().getDecorView()).contains("必须经过家长同意"));
        click(consent.findViewById(R.id.btn_confirm));
        View qr = waitTag(shop, "PayQrcodeLayer");
        elapse(300);
        return qr;
    }

    private int polls(String orderSn) {
        int n = 0;
        for (GameServer.Call c : server.calls(ISLAND, STATUS)) {
            n += orderSn.equals(c.param("orderSn")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aWechatOrderShowsItsQrCodeWaitsWhileUnpaidAndShowsTheAwardsOncePaid() throws Exception {
        PurchaseActivity shop = shop();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_buy_box).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tv_get_box).getVisibility());

        View qr = buy(shop, R.id.purchase_2_box, R.id.tv_buy_wechat);
        GameServer.Call order = server.calls(ISLAND, "cif/order/api/createOrder").get(0);
        assertEquals("62", order.param("goodsId"));
        assertEquals("1", order.param("payType"));
        assertEquals("2", order.param("payChannel"));
        assertEquals("2", order.param("payModel"));
        assertEquals("季卡¥68.00", texts(qr.findViewById(R.id.qrcode_title)));
        assertEquals("请使用微信扫一扫", texts(qr.findViewById(R.id.payChannelText)));
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap());

        // Unpaid: the polling goes on and nothing is given.
        idleUntil(() -> polls("IS62") >= 1);
        assertFalse(latestDialog() instanceof AwardLayer);

        server.setPaid(ISLAND, true);
        idleUntil(() -> latestDialog() instanceof AwardLayer && latestDialog().isShowing());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("会员礼包"));
        assertTrue(toasted("支付成功"));
    }

    @Test
    public void eachOrderIsPolledAfreshAndPollingStopsOncePaid() throws Exception {
        PurchaseActivity shop = shop();
        View qr = buy(shop, R.id.purchase_1_box, R.id.tv_buy_alipay);
        GameServer.Call order = server.calls(ISLAND, "cif/order/api/createOrder").get(0);
        assertEquals("6", order.param("payType"));
        assertEquals("3", order.param("payModel"));
        assertEquals("请使用支付宝扫一扫", texts(qr.findViewById(R.id.payChannelText)));

        // The first order has been polled to its limit (200 polls, ten minutes).
        Field count = PayStatusTimer.class.getDeclaredField("mCount");
        count.setAccessible(true);
        count.setInt(shop.mPayStatusTimer, 200);
        click(qr.findViewById(R.id.close));
        elapse(300);

        // A new order gets its own polls.
        buy(shop, R.id.purchase_3_box, R.id.tv_buy_wechat);
        idleUntil(() -> polls("IS63") >= 2);

        server.setPaid(ISLAND, true);
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        // A poll sent just before the paid answer stopped the timer may still be on its way.
        waitMs(1000);
        int polled = server.calls(ISLAND, STATUS).size();
        waitMs(3500);
        assertEquals(polled, server.calls(ISLAND, STATUS).size());
    }
}
