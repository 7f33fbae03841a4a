package com.xiaoxun.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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
            if (local instanceof IXunPayService) {
                return (IXunPayService) local;
            }
            return new Proxy(binder);
        }
    }

    class Proxy implements IXunPayService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        private void call(int code, IInterface xunPay) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(xunPay == null ? null : xunPay.asBinder());
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void registerXunPay(IInterface xunPay) throws RemoteException {
            call(IBinder.FIRST_CALL_TRANSACTION, xunPay);
        }

        @Override
        public void unregisterXunPay(IInterface xunPay) throws RemoteException {
            call(IBinder.FIRST_CALL_TRANSACTION + 1, xunPay);
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
