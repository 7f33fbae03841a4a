package stubs;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaoxun.sdk.IXunPayService;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the watch's system service "xunpayservice" (a host service, not rebuilt). It keeps
 * the IXunPay binder the pay screen registers and reports a payment result by transacting code 1
 * on it with {"PL":"{\"orderCode\":...,\"tradeStatus\":...}"}. A billing stand-in: it reports
 * unpaid (tradeStatus 0) unless a test's own call to setPaid says paid.
 */
public class XunPayService extends IXunPayService.Stub {
    public static final String NAME = "xunpayservice";

    private volatile IBinder registered;
    private volatile boolean paid;

    /** Adds a new service under its name, so ServiceManager.getService(NAME) finds it. */
    public static XunPayService install() {
        XunPayService service = new XunPayService();
        ShadowServiceManager.addBinderService(NAME, IXunPayService.class, service);
        return service;
    }

    @Override
    public void registerXunPay(IInterface xunPay) {
        registered = xunPay.asBinder();
    }

    @Override
    public void unregisterXunPay(IInterface xunPay) {
        if (registered == xunPay.asBinder()) {
            registered = null;
        }
    }

    /** The binder registered now, or null. */
    public IBinder registered() {
        return registered;
    }

    /** Only a test's own call makes the next reports paid. */
    public void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Reports the order's result to the registered binder; false when none is registered. */
    public boolean report(String orderCode) throws RemoteException {
        IBinder binder = registered;
        if (binder == null) {
            return false;
        }
        String payload = GameServer.obj("orderCode", orderCode, "tradeStatus", paid ? 1 : 0).toString();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaoxun.sdk.IXunPay");
            data.writeString(GameServer.obj("PL", payload).toString());
            binder.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return true;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
