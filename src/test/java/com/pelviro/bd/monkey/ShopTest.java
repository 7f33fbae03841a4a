/*
 * Drives the shop opened from the main screen's VIP logo. It covers choosing goods, the
 * parental-consent tip, the created order and its QR layer, and the shop's polling of
 * queryPaySuccess. Polling is observed only through the server's recorded calls: polledOrder finds
 * the n-th distinct order number polled, and polls counts the calls for one order. setPaid
 * switches the server to paid, after which a success toast, an award layer, a VIP user and an end
 * to polling are expected. The last test covers the fission award offered when the award count
 * comes back as 1.
 */
package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.GameServer.MONKEY;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.pelviro.bd.monkey.manager.PayStatusTimer;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.coll.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.GameServer;
import stubs.Host;

/**
 * The shop (PurchaseActivity) from the main screen's VIP logo: goods, the parental tip, the
 * order, its QR code and the pay status polling; the fission award.
 */
public class ShopTest extends PlayFlow {
    /**
     * The pay status endpoint that the shop's timer polls, with orderSn as its parameter.
     */
    private static final String POLL = "cif/order/api/queryPaySuccess";

    private PurchaseActivity shop() {
        click(enterMonkeyPastTheStory().findViewById(R.id.main_vip_lg));
        PurchaseActivity shop = next(PurchaseActivity.class);
        // The tag on the third goods box appears once the goods have loaded; the extra idle lets
        // the rest of that answer settle.
        idleUntil(() -> shop.findViewById(R.id.purchase_3_box).getTag() != null);
        idle();
        return shop;
    }

    /** Taps a pay button, agrees in the parental tip, and waits for the order's QR code. */
    private View order(PurchaseActivity shop, int button) {
        click(shop.findViewById(button));
        Dialog tip = latestDialog();
        assertEquals("该内容为付费内容，必须经过家长同意才能开通", text(tip, R.id.content));
        assertEquals("/sound/openvip", lastSound());
        click(tip.findViewById(R.id.btn_confirm));
        return awaitLayer(shop, "PayQrcodeLayer");
    }

    /** The order number of the n-th order (from 1) that the shop polls, once it polls it. */
    private String polledOrder(int n) {
        // distinct keeps first-seen order, so skip(n - 1) gives the n-th order polled: polls of A,
        // A, B yield [A, B], and n=2 is B.
        idleUntil(() -> server.calls(MONKEY, POLL).stream().map(c -> c.param("orderSn")).distinct().count() >= n);
        return server.calls(MONKEY, POLL).stream().map(c -> c.param("orderSn")).distinct().skip(n - 1).findFirst().get();
    }

    private long polls(String orderSn) {
        // Counts every recorded poll whose orderSn equals this order's number.
        return server.calls(MONKEY, POLL).stream().filter(c -> c.param("orderSn").equals(orderSn)).count();
    }

    @Test
    public void anOrderShowsItsQrCodeWaitsWhileUnpaidAndOncePaidShowsTheAwardsAndStopsPolling() throws Exception {
        PurchaseActivity shop = shop();
        click(shop.findViewById(R.id.purchase_2_box));
        // Selecting the second box gives only its image a background; the first box's image has
        // none.
        assertNotNull(((ImageView) shop.findViewById(R.id.purchase_2_img)).getBackground());
        assertNull(((ImageView) shop.findViewById(R.id.purchase_1_img)).getBackground());

        View qr = order(shop, R.id.tv_buy_wechat);
        JSONObject order = server.calls(MONKEY, "cif/order/api/createOrder").get(0).body;
        assertEquals(32, order.getLong("goodsId"));
        // The WeChat button's order goes out with payType 1, while the Alipay one in the next test
        // goes out with 6.
        assertEquals(2, order.getInt("payChannel"));
        assertEquals(1, order.getInt("payType"));
        assertEquals("季卡¥68.00", text(qr, R.id.qrcode_title));
        assertEquals("请使用微信扫一扫", text(qr, R.id.payChannelText));
        assertNotNull(((ImageView) qr.findViewById(R.id.qrcode_img)).getDrawable());

        // Unpaid: it keeps polling and waiting.
        String sn = polledOrder(1);
        // The order number's prefix carries the goods id 32 sent in createOrder.
        assertTrue(sn.startsWith("MK32-"));
        // A second poll for the same order shows that polling goes on while the order is unpaid.
        idleUntil(() -> polls(sn) >= 2);
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertNull(layer(shop, "AwardLayer"));

        server.setPaid(MONKEY, true);
        idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        View award = awaitLayer(shop, "AwardLayer");
        assertEquals("小猴币", text(award, R.id.goods_name));
        assertEquals("x300", text(award, R.id.goods_num));
        assertEquals("/sound/reward", lastSound());
        // The player's VIP state is refreshed separately from the toast, so it gets its own wait.
        idleUntil(() -> UserInfo.getInstance().getUser().hasVip());

        // Paid: the polling stops.
        long polled = polls(sn);
        // waitMs lets the real-time timer run for 3.5 s; an unchanged count shows no poll went
        // out.
        waitMs(3500);
        assertEquals(polled, polls(sn));
    }

    @Test
    public void aLaterOrderInTheSameShopIsPolledForItsOwnTime() throws Exception {
        PurchaseActivity shop = shop();
        View qr = order(shop, R.id.tv_buy_alipay);
        assertEquals("月卡¥25.80", text(qr, R.id.qrcode_title));
        assertEquals("请使用支付宝扫一扫", text(qr, R.id.payChannelText));
        JSONObject first = server.calls(MONKEY, "cif/order/api/createOrder").get(0).body;
        assertEquals(6, first.getInt("payType"));
        String sn1 = polledOrder(1);

        // The first order is left unpaid until its 200 ticks (10 minutes) have run out.
        Field count = PayStatusTimer.class.getDeclaredField("mCount");
        // Setting the count through reflection ends the first order's time without waiting through
        // it in real time.
        count.setAccessible(true);
        Field timer = PurchaseActivity.class.getDeclaredField("mPayStatusTimer");
        count.setInt(timer.get(shop), 200);
        // The QR layer is closed and its hide animation allowed to run before the second order is
        // placed.
        click(qr.findViewById(R.id.btn_close));
        elapse(300);

        order(shop, R.id.tv_buy_wechat);
        String sn2 = polledOrder(2);
        // The second order has its own number, and two polls for it show that the timer runs again
        // for it.
        assertNotEquals(sn1, sn2);
        idleUntil(() -> polls(sn2) >= 2);
    }

    @Test
    public void theFissionAwardIsOfferedWhenCountedAndTaken() throws Exception {
        // An award count of 1 makes the shop show the take-award box in place of the buy box.
        server.override(MONKEY, "cif/memberGoodsAwardRecord/api/count", GameServer.envelope("200", "ok", 1));
        PurchaseActivity shop = shop();
        idleUntil(() -> shop.findViewById(R.id.tv_get_box).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shop.findViewById(R.id.tv_buy_box).getVisibility());
        // The count is asked for by the device's IMEI, as given by Host.
        assertEquals(Host.IMEI, server.calls(MONKEY, "cif/memberGoodsAwardRecord/api/count").get(0).param("account"));

        click(shop.findViewById(R.id.tv_get));
        View award = awaitLayer(shop, "AwardLayer");
        GameServer.Call take = server.calls(MONKEY, "cif/memberGoodsAwardRecord/api/takeAward").get(0);
        assertEquals(Host.IMEI, take.param("account"));
        assertEquals("monkeydu_union_dev", take.param("appCode"));
        assertEquals("宠物碎片", text(award, R.id.goods_name));
        assertEquals("x5", text(award, R.id.goods_num));
        // Once the award is taken, the buy box comes back and the take box goes away.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_buy_box).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tv_get_box).getVisibility());
    }
}
