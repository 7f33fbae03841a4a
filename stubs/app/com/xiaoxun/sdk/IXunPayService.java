package com.xiaoxun.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the interface of the watch's system pay service "xunpayservice" (a host service,
 * not part of this app). Shaped as AIDL makes it: the app registers its IXunPay binder, and the
 * service reports a payment by transacting code 1 on that binder.
 */
public interface IXunPayService extends IInterface {
    String DESCRIPTOR = "com.xiaoxun.sdk.IXunPayService";

    void registerXunPay(IInterface xunPay) throws RemoteException;

    void unregisterXunPay(IInterface xunPay) throws RemoteException;

    abstract class Stub extends Binder implements IXunPayService {
        public static IXunPayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IXunPayService ? (IXunPayService) local : null;
        }
    }
}
