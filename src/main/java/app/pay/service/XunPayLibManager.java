/*
 * Registers and unregisters one XunPayStub with the system binder service named "xunpayservice".
 * The stub is created in the constructor with this manager as its listener, so the same object is
 * passed to both calls. Each call looks the service up again, and a RemoteException is only
 * logged, so the caller is not told of the failure.
 */
package app.pay.service;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.xiaoxun.sdk.IXunPayService;

/**
 * 管理结构类
 * <p>
 * 持有实现了IXunPay的XunPayStub对象，负责向xunpayservice注册和注销该对象。
 */
public class XunPayLibManager implements XunPayStub.PayListener {

    public XunPayStub xunPay; // 实现了IXunPay的stub类
    public PayServiceHost host;

    public XunPayLibManager(PayServiceHost host) {
        this.host = host;
        xunPay = new XunPayStub(this);
    }

    /**
     * 向xunpayservice注册xunPay。
     */
    public void register() {
        IXunPayService payService = IXunPayService.Stub.asInterface(ServiceManager.getService("xunpayservice"));
        try {
            payService.registerXunPay(xunPay);
        } catch (RemoteException e) {
            Log.d("PayClient", "客户端注册:XunPayLibManager--registerXunPay: " + e);
        }
    }

    public void unregister() {
        IXunPayService payService = IXunPayService.Stub.asInterface(ServiceManager.getService("xunpayservice"));
        try {
            payService.unregisterXunPay(xunPay);
        } catch (RemoteException e) {
            Log.d("PayClient", "客户端注销:XunPayLibManager--unregisterXunPay: " + e);
        }
    }

    /**
     * Marker interface with no methods.
     */
    public interface PayServiceHost {
    }
}
