package stubs;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The host's part for the pay SDK, under Robolectric: the device (its IMEI, READ_PHONE_STATE
 * granted), the "xunpayservice" stand-in and the pay server stand-in. No pay rule is here.
 */
public class PayHost {
    public static PayServer server;
    public static XunPayService service;

    /** Starts the pay server (once), back to its defaults, and adds a new xunpayservice. */
    public static void start() throws Exception {
        Host.device();
        server = PayServer.start();
        server.reset();
        service = XunPayService.install();
    }

    /** What a drawn QR code reads, as a scanner would read it. */
    public static String readQr(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
