/*
 * Drives the pay activity to the QR page and checks what the page shows and what it sends to the
 * stub PayServer. The first test decodes the drawn QR bitmap and compares it with the content the
 * server built for this order and pay type 1. It then rebuilds the signed text from the recorded
 * request body and verifies the signature against it. The other two tests make the server answer
 * the QR order with a chosen code, then check the one code the caller receives and that the
 * activity finishes.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.utils.Utils;
import com.jalretro.sdk.xunpay.view.QRCodeView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import app.pay.ui.QRFragment;
import stubs.Host;
import stubs.PayHost;
import stubs.PayServer;

/** The QR page signs and sends the order and draws the code the server gave for it. */
public class QrPageTest extends PayFlow {
    @Test
    public void sendsTheSignedOrderAndDrawsItsCode() throws Exception {
        QRCodeView qr = openQr();
        assertEquals("支付宝", qr.payTypeName);
        assertEquals("扫码支付", qr.payHint);
        assertEquals(1, qr.payType);
        // The bitmap itself is read back, so this checks what was drawn, not only the string
        // handed to the view.
        assertEquals(PayServer.qrContent(orderCode, 1), PayHost.readQr(qr.qrBitmap));
        QRFragment page = (QRFragment) pay.getSupportFragmentManager().findFragmentById(R.id.qr_fragment);
        assertNull("the loading dialog is closed", page.loadingDialog);

        JSONObject body = server.bodies(PayServer.QR_ORDER).get(0);
        assertEquals("[{\"goodsId\":\"g1\",\"goodsName\":\"月度会员\",\"goodsUnitPrice\":9.9,\"quantity\":1},"
                + "{\"goodsId\":\"g2\",\"goodsName\":\"金币礼包\",\"goodsUnitPrice\":1.0,\"quantity\":2}]", body.getString("goodsDtoList"));
        assertEquals(Host.IMEI, body.getString("customerId"));
        // The expected IP is computed at run time because it depends on the machine running the
        // test.
        String ip = Utils.getIPAddress(pay);
        // With a null default, a missing spbillCreateIp fails this comparison instead of throwing
        // from getString.
        assertEquals(ip, body.optString("spbillCreateIp", null));
        // The signed text: every field but sign and signType, sorted by key ("appSecret" before "appid").
        String signed = "appSecret=secret-1001&appid=app-1001&checkCode=check-1001&customerId=" + Host.IMEI
                + "&goodsDtoList=" + body.getString("goodsDtoList") + "&goodsType=1&orderCode=" + orderCode
                + "&orderDescription=月度会员+金币礼包&orderPreferentialAmount=0.0&orderPrice=11.9&payType=1"
                + "&spbillCreateIp=" + ip;
        assertEquals("RSA", body.getString("signType"));
        assertTrue("the sign is SHA1withRSA over the sorted fields", signedBy(signed, body.getString("sign")));
    }

    @Test
    public void aRefusedOrderReportsItsCode() throws Exception {
        server.setCode(PayServer.QR_ORDER, "1002");
        startPayAndLoad();
        click(R.id.payment_ways_1);
        idleUntil(() -> !caller.responses.isEmpty());
        // Exactly one response reaches the caller, and it carries the server's refusal code
        // unchanged.
        assertEquals(Arrays.asList("1002"), caller.responses);
        idleUntil(pay::isFinishing);
    }

    @Test
    public void anOrderAnswerWithoutDataReportsMinus1002() throws Exception {
        server.setCode(PayServer.QR_ORDER, "0000");
        startPayAndLoad();
        click(R.id.payment_ways_1);
        idleUntil(() -> !caller.responses.isEmpty());
        // A success code with no data is not passed through: the caller gets -1002 rather than
        // 0000.
        assertEquals(Arrays.asList("-1002"), caller.responses);
        idleUntil(pay::isFinishing);
    }
}
