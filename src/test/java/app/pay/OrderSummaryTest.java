/*
 * Starts a payment through PayFlow and checks what the pay screen shows: the order's text, price
 * and logo, the pay types fetched in one request, and the service registration. It also checks the
 * code handed back to the caller when the pay-type request is refused, answers without data or
 * fails.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.jalretro.sdk.xunpay.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubs.PayServer;

/** The order summary, its pay-type request and the service registration. */
public class OrderSummaryTest extends PayFlow {
    @Test
    public void showsTheOrderFetchesThePayTypesAndRegisters() throws Exception {
        String query = startPay();
        // startPay returns the query URL built from the base address PayFlow passes and the order
        // code.
        assertEquals("http://api-debug.example/cif/order/api/queryPaySuccess?orderSn=" + orderCode, query);
        assertSame(pay.payLibManager.xunPay, service.registered());
        idleUntil(() -> !pay.payTypes.isEmpty());

        assertEquals("月度会员+金币礼包", text(R.id.product_content));
        assertEquals("¥11.9", text(R.id.product_price));
        assertNotNull(pay.productLogo.getDrawable());
        assertEquals(Arrays.asList(1, 2), pay.payTypes);
        assertEquals(1, server.bodies(PayServer.PAY_TYPES).size());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Exactly one dialog is shown during start-up, and it must be closed once the pay types
        // are in.
        assertEquals(1, dialogs.size());
        assertFalse("the loading dialog is closed", dialogs.get(0).isShowing());
    }

    @Test
    public void aRefusedPayTypeRequestReportsItsCode() throws Exception {
        server.setCode(PayServer.PAY_TYPES, "1001");
        startPay();
        idleUntil(() -> !caller.responses.isEmpty());
        assertEquals(Arrays.asList("1001"), caller.responses);
        idleUntil(pay::isFinishing);
    }

    @Test
    public void aPayTypeAnswerWithoutDataReportsMinus1002() throws Exception {
        // Code 0000 with no data is reported as -1002, the same code as a failed request.
        server.setCode(PayServer.PAY_TYPES, "0000");
        startPay();
        idleUntil(() -> !caller.responses.isEmpty());
        assertEquals(Arrays.asList("-1002"), caller.responses);
        idleUntil(pay::isFinishing);
    }

    @Test
    public void aFailedPayTypeRequestReportsMinus1002() throws Exception {
        server.fail(PayServer.PAY_TYPES);
        startPay();
        idleUntil(() -> !caller.responses.isEmpty());
        assertEquals(Arrays.asList("-1002"), caller.responses);
        assertTrue(pay.isFinishing());
    }
}
