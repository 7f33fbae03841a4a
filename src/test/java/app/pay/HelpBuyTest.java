/*
 * Drives the help-buy button on the QR page through PayFlow and checks the notice for a success, a
 * not-supported code, any other code and a failed request. It also checks that the request carries
 * the signed order code, that confirm closes the pay screen, and that the notice survives
 * recreation.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.XunPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.PayServer;

/** btn_helpbuy sends the order to the guardian and the notice tells how it went. */
public class HelpBuyTest extends PayFlow {
    @Test
    public void sendsTheOrderAndShowsSuccess() throws Exception {
        assertEquals("已发送给家长，请等待家长支付", helpBuy());
        JSONObject body = server.bodies(PayServer.HELP_BUY).get(0);
        assertEquals(orderCode, body.getString("orderCode"));
        // The sign must verify against this exact parameter string in this order; any other order
        // or value fails signedBy.
        assertTrue(signedBy("appSecret=secret-1001&appid=app-1001&orderCode=" + orderCode, body.getString("sign")));
        idleUntil(() -> !caller.helpBuyResponses.isEmpty());
        click(R.id.btn_confirm);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void notSupportedAndRefusedAndFailed() throws Exception {
        server.setCode(PayServer.HELP_BUY, "-1301");
        assertEquals("家长端暂不支持代付", helpBuy());
        // Each case needs a fresh pay screen, so the previous one is destroyed before the next
        // code is set.
        destroyActivities();
        server.setCode(PayServer.HELP_BUY, "9999");
        assertEquals("发送失败，请稍后再试", helpBuy());
        destroyActivities();
        server.fail(PayServer.HELP_BUY);
        assertEquals("发送失败，请稍后再试", helpBuy());
    }

    @Test
    public void theNoticeComesBackWhenTheScreenIsRecreated() throws Exception {
        helpBuy();
        XunPayActivity again = recreatePay();
        assertNotSame(pay, again);
        assertEquals("已发送给家长，请等待家长支付", text(again, R.id.tv_notify));
    }

    /** Opens the QR page, sends the help-buy and gives the notice, once its loading dialog closed. */
    private String helpBuy() throws Exception {
        openQr();
        click(R.id.btn_helpbuy);
        idleUntil(() -> shown(R.id.tv_notify));
        // Checks every dialog shown so far, so the loading dialog must be closed by the time the
        // notice appears.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading dialog is closed", d.isShowing());
        }
        return text(R.id.tv_notify);
    }
}
