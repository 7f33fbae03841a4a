/*
 * Runs one pay order end to end under Robolectric and prints each stage instead of asserting on
 * it. PayHost stands in for the host's pay service and server, and PayCaller stands in for the
 * calling activity. CUtils.startPay asks the caller to start XunPayActivity; the test takes that
 * intent and drives the activity's lifecycle itself. Between stages it waits on conditions polled
 * through Host.idleUntil with a 10 s limit, and at the end it prints the responses the caller
 * received.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.XunPayActivity;
import com.jalretro.sdk.xunpay.view.QRCodeView;
import com.pelviro.coll.app.util.CUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Host;
import stubs.PayCaller;
import stubs.PayHost;

/**
 * The pay SDK's example, under Robolectric, its host here: it does the host's part (PayHost: the
 * xunpayservice and pay server stand-ins), hands CUtils.startPay an order of two goods signed
 * with a key made now, and prints what XunPayActivity shows as the order goes through: the
 * summary with its pay types, the QR page, the help-buy notice and the result. Run by
 * mvn -q test -Dtest=PayExample -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    @Test
    public void pay() throws Exception {
        PayHost.start();
        PayCaller caller = Robolectric.buildActivity(PayCaller.class).setup().get();
        // The clock makes the order code differ from run to run; the same code is reported at the
        // end.
        String orderCode = "A" + System.currentTimeMillis();
        String query = CUtils.startPay(caller, "http://api-debug.example/", PayCaller.order(orderCode, PayCaller.newKey()));
        System.out.println("startPay gave the query URL " + query);

        // startPay only queues the intent on the caller, so the pay activity is built here from
        // that intent.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<XunPayActivity> controller = Robolectric.buildActivity(XunPayActivity.class, intent).create();
        XunPayActivity pay = controller.get();
        // This is printed after create alone, before start and resume run.
        System.out.println("=== Order summary (loading dialog shown: " + showing(pay.loadingDialog) + ") ===");
        controller.start().postCreate(null).resume().visible();
        Host.idleUntil(() -> !pay.payTypes.isEmpty(), 10000);
        System.out.println("logo shown: " + (pay.productLogo.getDrawable() != null) + ", pay types " + pay.payTypes
                + ", loading dialog shown: " + showing(pay.loadingDialog) + ", registered with xunpayservice: "
                + (PayHost.service.registered() != null));
        System.out.println(Host.dump(pay));

        pay.findViewById(R.id.payment_ways_1).performClick();
        // The test waits for both the QR view and its bitmap, since the view can appear before its
        // code is drawn.
        Host.idleUntil(() -> qrView(pay) != null && qrView(pay).qrBitmap != null, 10000);
        QRCodeView qr = qrView(pay);
        System.out.println("=== QR page ===");
        System.out.println("QRCodeView \"" + qr.payTypeName + qr.payHint + "\", its code reads " + PayHost.readQr(qr.qrBitmap));
        System.out.println(Host.dump(pay));

        pay.findViewById(R.id.btn_helpbuy).performClick();
        Host.idleUntil(() -> pay.findViewById(R.id.tv_notify) != null, 10000);
        System.out.println("=== Help-buy notice ===");
        System.out.println(Host.dump(pay));

        PayHost.service.report(orderCode);
        Host.idleUntil(() -> pay.resultDialog != null && pay.resultDialog.isShowing(), 10000);
        System.out.println("=== Result dialog (the service stand-in reports unpaid) ===");
        System.out.println(Host.dump(pay.resultDialog.getWindow().getDecorView()));
        // After showing the result, the activity finishes itself; the test waits for that before
        // reading the caller's responses.
        Host.idleUntil(pay::isFinishing, 10000);
        System.out.println("=== Closed; the caller was told ===");
        caller.responses.forEach(r -> System.out.println("pay response: " + r));
        caller.helpBuyResponses.forEach(r -> System.out.println("help-buy response: " + r));
    }

    /**
     * A dialog that was never created counts as not shown.
     */
    private static boolean showing(Dialog d) {
        return d != null && d.isShowing();
    }

    private static QRCodeView qrView(XunPayActivity pay) {
        return pay.findViewById(R.id.qr_view);
    }
}
