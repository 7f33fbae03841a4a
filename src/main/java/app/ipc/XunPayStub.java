/*
 * Binder endpoint that takes a payment result string from a remote caller and hands it to the
 * payment activity's handler as message 8. The constructor attaches this object under its
 * interface descriptor, so a local lookup returns it directly. Transaction 1 checks the
 * descriptor, reads the string, posts it and writes an empty success reply; descriptor queries are
 * answered here and other codes go to Binder.
 */
package app.ipc;

import app.pay.service.XunPayLibManager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalretro.sdk.xunpay.XunPayActivity;

public abstract class XunPayStub extends Binder implements IInterface {

    public XunPayStub(){
        this.attachInterface(this, "com.xiaoxun.sdk.IXunPay");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code){
            case 1:{
                data.enforceInterface("com.xiaoxun.sdk.IXunPay");
                String payResult = data.readString();
                // The activity is reached through a chain of casts: this must be the
                // app.pay.service subclass, whose listener is a XunPayLibManager whose host is a
                // XunPayActivity.
                XunPayActivity activity = (XunPayActivity) ((XunPayLibManager)((app.pay.service.XunPayStub)this).listener).host;
                Message msg = new Message();
                msg.what = 8;
                msg.obj = payResult;
                activity.handler.sendMessage(msg);
                reply.writeNoException();
            }
            return true;
            case INTERFACE_TRANSACTION:{
                reply.writeString("com.xiaoxun.sdk.IXunPay");
            }
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

}
