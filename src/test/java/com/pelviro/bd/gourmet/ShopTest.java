/*
 * Drives the purchase screen, opened from the home's diamond button, against the GameServer.
 * shop() waits until the goods are bound to the boxes. order() then picks a box, taps a pay
 * button, accepts the parents' prompt and returns the QR layer; it reads the shared shop field, so
 * shop() must run first. The tests read the server's recorded calls and change its answers with
 * override and setPaid to cover a refused order, a pending award, an empty goods list and a paid
 * order whose polling must stop.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.GameServer.arr;
import static stubs.GameServer.envelope;
import static stubs.GameServer.obj;

import android.view.View;
import android.widget.ImageView;

import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.PayQrcodeLayer;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.layer.VipTipLayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;
import stubs.Host;

/** The shop's goods, the parents' consent, the order, its QR code and the pay polling. */
public class ShopTest extends PlayFlow {
    /**
     * The payment status path, which is polled while the QR layer shows.
     */
    private static final String STATUS = "cif/order/api/queryPaySuccess";
    /**
     * Set by shop() or directly by a test; order() reads it, so it must be set before order()
     * runs.
     */
    private PurchaseActivity shop;

    private PurchaseActivity shop() {
        click(enter().findViewById(R.id.main_diamond));
        shop = next(PurchaseActivity.class);
        // The third box's tag turns to goods id 73 once the goods list is bound, so later checks
        // see the loaded goods.
        idleUntil(() -> Long.valueOf(73).equals(shop.findViewById(R.id.purchase_3_box).getTag()));
        return shop;
    }

    /** Picks the goods of box, taps a pay button and agrees in the parents' prompt. */
    private PayQrcodeLayer order(int box, int button) {
        click(shop.findViewById(box));
        click(shop.findViewById(button));
        assertTrue(latestDialog() instanceof VipTipLayer);
        assertEquals("该内容为付费内容，必须经过家长同意才能开通",
                text(latestDialog(), R.id.content));
        click(latestDialog().findViewById(R.id.btn_confirm));
        // The QR layer appears only after the order's answer, so the wait polls for it; 300 ms
        // more pass before its views are read.
        idleUntil(() -> find(shop, PayQrcodeLayer.class) != null);
        elapse(300);
        return find(shop, PayQrcodeLayer.class);
    }

    @Test
    public void theGoodsAreOrderedAfterTheConsentAndTheirQrCodeShows() throws Exception {
        shop();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_buy_box).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tv_get_box).getVisibility());
        assertNotNull(shop.findViewById(R.id.purchase_1_img).getBackground());

        // Closing the prompt orders nothing.
        click(shop.findViewById(R.id.tv_buy_alipay));
        click(latestDialog().findViewById(R.id.close));
        assertEquals(0, server.calls(HOST, "cif/order/api/createOrder").size());

        PayQrcodeLayer qr = order(R.id.purchase_2_box, R.id.tv_buy_wechat);
        // Picking the second box cleared the first box's background, which was set when the shop
        // loaded.
        assertNull(shop.findViewById(R.id.purchase_1_img).getBackground());
        GameServer.Call order = server.calls(HOST, "cif/order/api/createOrder").get(0);
        assertEquals(UserInfo.getInstance().getAccount().getUserId(), order.param("userId"));
        assertEquals(72, order.intParam("goodsId", 0));
        // The WeChat button sends payType 1; the Alipay one sends 6, as the polling test checks.
        assertEquals(1, order.intParam("payType", 0));
        assertEquals(2, order.intParam("payChannel", 0));
        assertEquals(2, order.intParam("payModel", 0));
        assertTrue(order.body.has("storeOpenTime"));
        assertEquals("季卡VIP¥68.00", text(qr, R.id.qrcode_title));
        assertEquals("请使用微信扫一扫", text(qr, R.id.payChannelText));
        assertNotNull(((ImageView) qr.findViewById(R.id.qrcode_img)).getDrawable());
    }

    @Test
    public void unpaidKeepsPollingAndPaidShowsTheAwardsAndStops() {
        shop();
        PayQrcodeLayer qr = order(R.id.purchase_1_box, R.id.tv_buy_alipay);
        assertEquals(6, server.calls(HOST, "cif/order/api/createOrder").get(0).intParam("payType", 0));
        assertEquals("请使用支付宝扫一扫", text(qr, R.id.payChannelText));

        // Two status polls arrive while the server still answers unpaid, and no award dialog
        // follows them.
        called(STATUS, 2);
        assertEquals("SN71", server.calls(HOST, STATUS).get(0).param("orderSn"));
        idle();
        assertFalse(latestDialog() instanceof AwardLayer);

        // From here the server answers the status path as paid, so the next poll ends the waiting.
        server.setPaid(HOST, true);
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // dump renders the dialog's view tree as text; the paid goods' award shows as x300.
        assertTrue(Host.dump(latestDialog().getWindow().getDecorView()).contains("x300"));
        // The poll count at the moment the award showed, compared again after a further 3.5 s.
        int polls = server.calls(HOST, STATUS).size();
        // A poll's period (3 s) later, no poll followed.
        waitMs(3500);
        assertEquals(polls, server.calls(HOST, STATUS).size());
    }

    @Test
    public void aPendingAwardIsClaimedInsteadOfBuying() {
        // One pending award makes the shop show the claim box instead of the buy box.
        server.override(HOST, "cif/memberGoodsAwardRecord/api/count", envelope("200", "ok", 1));
        shop();
        idleUntil(() -> shop.findViewById(R.id.tv_get_box).getVisibility() == View.VISIBLE);
        // The award count is asked for with the device IMEI as the account.
        assertEquals(Host.IMEI, server.calls(HOST, "cif/memberGoodsAwardRecord/api/count").get(0).param("account"));
        assertEquals(View.GONE, shop.findViewById(R.id.tv_buy_box).getVisibility());

        click(shop.findViewById(R.id.tv_get));
        called("cif/memberGoodsAwardRecord/api/takeAward");
        assertEquals(Host.IMEI, server.calls(HOST, "cif/memberGoodsAwardRecord/api/takeAward").get(0).param("account"));
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        idle();
        assertTrue(Host.dump(latestDialog().getWindow().getDecorView()).contains("x100"));
        // Once the award is taken, the buy box returns and the claim box hides.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_buy_box).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tv_get_box).getVisibility());
    }

    @Test
    public void aRefusedOrderShowsTheServersMessageAndNoQrCode() {
        // A failing order answer with code 500 and a message; the shop toasts that message.
        server.override(HOST, "cif/order/api/createOrder", envelope("500", "下单失败，请稍后再试", null));
        shop();
        click(shop.findViewById(R.id.tv_buy_alipay));
        click(latestDialog().findViewById(R.id.btn_confirm));
        called("cif/order/api/createOrder");
        idleUntil(() -> "下单失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        elapse(300);
        // The same 300 ms that order() allows after the layer appears have passed, and still no QR
        // layer exists.
        assertNull(find(shop, PayQrcodeLayer.class));
    }

    @Test
    public void anEmptyGoodsListOrdersNothingAndKeepsTheShop() {
        server.override(HOST, "cif/member/goods/api/list", envelope("200", "ok", obj("list", arr())));
        click(enter().findViewById(R.id.main_diamond));
        shop = next(PurchaseActivity.class);
        // With no goods, no box gets a tag, so the load is awaited through the buy box instead of
        // the tag wait in shop().
        idleUntil(() -> shop.findViewById(R.id.tv_buy_box).getVisibility() == View.VISIBLE);
        // No box has goods: agreeing in the prompt orders nothing.
        click(shop.findViewById(R.id.tv_buy_alipay));
        click(latestDialog().findViewById(R.id.btn_confirm));
        // Accepting the prompt does not finish the activity either.
        assertFalse(shop.isFinishing());
        assertEquals(0, server.calls(HOST, "cif/order/api/createOrder").size());
    }
}
