/*
 * Checks the result that follows the service's report on the QR page. result() opens the page, has
 * the stub service report the current order, and returns the result dialog's text. Whether the
 * order is paid or not, the caller's first response holds the order code with status 1 or 0. A
 * report for a different order code still produces a response, but no dialog appears and the
 * activity does not finish.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalretro.sdk.xunpay.R;

import org.json.JSONObject;
import org.junit.Test;

import app.pay.model.PayConfig;

/** The service's report shows the result, PayTimeoutTask closes it, the caller is told. */
public class ResultTest extends PayFlow {
    @Test
    public void unpaidByDefault() throws Exception {
        assertEquals("支付失败", result());
        JSONObject data = new JSONObject(caller.responses.get(0)).getJSONObject("data");
        assertEquals(orderCode, data.getString("orderCode"));
        assertEquals(0, data.getInt("orderStatus"));
        // A null registered() means the page has unhooked itself from the service after answering
        // the caller.
        assertNull("unregistered once told", service.registered());
    }

    @Test
    public void paidWhenTheTestSaysSo() throws Exception {
        service.setPaid(true);
        assertEquals("支付成功", result());
        assertEquals(1, new JSONObject(caller.responses.get(0)).getJSONObject("data").getInt("orderStatus"));
        idleUntil(pay::isFinishing); // PayTimeoutTask, 3 s later
        assertFalse(pay.resultDialog.isShowing());
        // Once the activity finishes, the order code in the shared PayConfig is emptied.
        assertEquals("", PayConfig.getInstance().orderCode);
    }

    @Test
    public void anotherOrdersReportShowsNoResult() throws Exception {
        openQr();
        service.setPaid(true);
        service.report("B-other");
        idleUntil(() -> !caller.responses.isEmpty());
        // The response arrives, yet no result dialog was ever created for the foreign order.
        assertNull(pay.resultDialog);
        assertFalse(pay.isFinishing());
    }

    /** Opens the QR page, has the service report the order and gives the result dialog's text. */
    private String result() throws Exception {
        openQr();
        assertTrue(service.report(orderCode));
        idleUntil(() -> pay.resultDialog != null && pay.resultDialog.isShowing());
        return text(pay.resultDialog, R.id.result_text);
    }
}
