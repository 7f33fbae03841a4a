package app.pay;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.XunPayActivity;
import com.jalretro.sdk.xunpay.view.QRCodeView;
import com.pelviro.coll.app.AppFlow;
import com.pelviro.coll.app.util.CUtils;

import org.junit.Before;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;

import stubs.PayCaller;
import stubs.PayHost;
import stubs.PayServer;
import stubs.XunPayService;

/**
 * Base of the pay SDK's tests: the host's part (PayHost), a caller that hands CUtils.startPay an
 * order of two goods, and the pay screen it starts, destroyed after each test.
 */
public abstract class PayFlow extends AppFlow {
    protected PayServer server;
    protected XunPayService service;
    protected KeyPair key;
    protected PayCaller caller;
    protected XunPayActivity pay;
    protected String orderCode;

    @Before
    public void startPayHost() throws Exception {
        PayHost.start();
        server = PayHost.server;
        service = PayHost.service;
    }

    /** Hands CUtils.startPay a new order and opens the pay screen it starts; returns the query URL. */
    protected String startPay() throws Exception {
        key = PayCaller.newKey();
        orderCode = "A" + System.nanoTime();
        caller = start(PayCaller.class, null);
        String query = CUtils.startPay(caller, "http://api-debug.example/", PayCaller.order(orderCode, key));
        pay = start(XunPayActivity.class, shadowOf(caller).getNextStartedActivity());
        return query;
    }

    /** startPay, then waits until the pay types are in (or the screen closes). */
    protected void startPayAndLoad() throws Exception {
        startPay();
        idleUntil(() -> XunPayActivity.typesLoaded || pay.isFinishing());
    }

    /** startPayAndLoad, then picks the first pay type and waits for its QR code. */
    protected QRCodeView openQr() throws Exception {
        startPayAndLoad();
        click(R.id.payment_ways_1);
        idleUntil(() -> qrView() != null && qrView().qrBitmap != null);
        return qrView();
    }

    /** Recreates the pay screen as a rotation does and waits until the new one has asked for its pay types. */
    protected XunPayActivity recreatePay() {
        XunPayActivity again = recreate(pay);
        idleUntil(() -> XunPayActivity.typesLoaded);
        return again;
    }

    protected QRCodeView qrView() {
        return pay.findViewById(R.id.qr_view);
    }

    protected void click(int id) {
        pay.findViewById(id).performClick();
    }

    protected String text(int id) {
        return text(pay, id);
    }

    protected int visibility(int id) {
        return pay.findViewById(id).getVisibility();
    }

    protected boolean shown(int id) {
        View v = pay.findViewById(id);
        return v != null && v.isShown();
    }

    /** Whether sign is the caller's key's SHA1withRSA signature of text. */
    protected boolean signedBy(String text, String sign) throws Exception {
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(key.getPublic());
        check.update(text.getBytes(StandardCharsets.UTF_8));
        return check.verify(Base64.getDecoder().decode(sign));
    }
}
