/*
 * Subclass of app.ipc.XunPayStub that only keeps a PayListener, an interface that declares no
 * methods.
 */
package app.pay.service;

/**
 * 实现了IXunPay的XunPayStub类。
 */
public class XunPayStub extends app.ipc.XunPayStub {

    public PayListener listener;

    public XunPayStub(PayListener listener) {
        this.listener = listener;
    }

    public interface PayListener {
    }
}
