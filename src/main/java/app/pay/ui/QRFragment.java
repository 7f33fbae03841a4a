/*
 * Fragment that shows the payment QR code and a help-buy button. Construction starts a QR request
 * through PayNetwork and shows a loading dialog unless a code is already on screen; replies come
 * back through handler. Message 4 carries the code URL and pay type, which are rendered into a
 * bitmap on QRCodeView; message 6 carries a help-buy result and swaps in HelpBuyNoticeFragment;
 * any other message finishes the activity. The help-buy button posts the order to the server and
 * reports back through the same handler. The static qrGenerated flag is set when a code is drawn
 * and cleared in onStop.
 */
package app.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.pay.model.HelpBuyEntity;
import app.pay.model.PayConfig;
import app.pay.network.HelpBuyCallback;
import app.pay.network.PayNetwork;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.callback.IHelpBuyCallBack;
import com.jalretro.sdk.xunpay.entity.RequestEntity;
import com.jalretro.sdk.xunpay.utils.Utils;
import com.jalretro.sdk.xunpay.view.QRCodeView;

import java.util.Hashtable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class QRFragment extends Fragment {
    public Dialog loadingDialog;
    public QRCodeView qrView;
    public Context context;
    public RequestEntity requestEntity;
    public Button helpBuyButton;
    /**
     * Shared by every instance: it becomes true once a code is drawn, is cleared in onStop, and is
     * read by the constructor to skip the loading dialog.
     */
    public static boolean qrGenerated = false;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.d("QRFragment", "QRFragment--handleMessage: "+ msg.what);
            // Every reply, of whatever kind, ends the loading state first.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (msg.what == 4) {
                // 设置二维码状态为已生成二维码
                setQrGenerated(true);

                String codeUrl = (String) msg.obj;
                int payType = msg.arg1;

                Log.d("QRFragment", "handleMessage: "+msg.arg1);
                // Pay types count from 1: pay type 2 takes payTypeNames[1], and a type past the
                // array's end gets no name.
                int index = payType - 1;
                if (index < qrView.payTypeNames.length) {
                    qrView.payTypeName = qrView.payTypeNames[index];
                } else {
                    qrView.payTypeName = null;
                }
                qrView.payType = payType;
                qrView.payHint = qrView.context.getString(R.string.scan_pay);

                Log.d(qrView.logTag, "setImageBitmap: w: "+qrView.viewWidth * 3 / 4+", h: "+qrView.viewWidth * 2 / 3);

                // For a view 480 pixels wide the bitmap is 360 by 320; before the view is measured
                // its width is 0 and no bitmap is built.
                int w = qrView.viewWidth * 3 / 4;
                int h = qrView.viewWidth * 2 / 3;

                Bitmap qrCode = null;
                if (codeUrl != null && w > 0 && h > 0){

                    try {
                        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                        // UTF-8 lets non-ASCII characters in the URL be encoded, and a margin of 1
                        // keeps the quiet zone narrow.
                        hints.put(EncodeHintType.MARGIN, 1);

                        QRCodeWriter codeWriter = new QRCodeWriter();
                        BitMatrix bitMatrix = codeWriter.encode(codeUrl,
                                BarcodeFormat.QR_CODE, w, h, hints);
                        int[] pixels = new int[w * h];

                        // Row-major fill matching setPixels' stride of w: each set module becomes
                        // opaque black and each unset one opaque white.
                        for (int y = 0; y < h; y++) {
                            for (int x = 0; x < w; x++) {
                                if (bitMatrix.get(x, y)) {
                                    pixels[y * w + x] = 0xff000000;
                                } else {
                                    pixels[y * w + x] = 0xffffffff;
                                }
                            }
                        }

                        qrCode = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        qrCode.setPixels(pixels, 0, w, 0, 0, w, h);

                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                }
                // A failed encode, a missing URL or a zero size stores null here; invalidate then
                // asks the view to redraw.
                qrView.qrBitmap = qrCode;
                qrView.invalidate();
            } else if (msg.what == 6) {
                int ret = msg.arg1;
                // Once the fragment is detached there is no manager, and the result is dropped.
                if (getFragmentManager() == null) return;
                FragmentTransaction fragmentTransaction =
                        getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                // Replaces the QR container's content with the notice for the returned code.
                fragmentTransaction.replace(R.id.qr_fragment, new HelpBuyNoticeFragment(
                        requireActivity(), ret));
                fragmentTransaction.commit();

            }else {
                // Any other message code finishes the activity held by PayConfig.
                PayConfig.getInstance().activity.finish();
            }
        }
    };

    public final View.OnClickListener helpBuyClickListener = v -> requestHelpBuy(v);

    /**
     * Copies the app credentials and order code from requestEntity into a HelpBuyEntity, encodes
     * it with Utils.encodeHelpBuy as the JSON body and enqueues the post on the shared client.
     * HelpBuyCallback gets the handler, so its outcome arrives as a message that also closes the
     * loading dialog shown here. Any exception thrown before showLoading is logged, and no dialog
     * appears.
     */
    private void requestHelpBuy(View v){
        HelpBuyEntity entity = new HelpBuyEntity();
        entity.appSecret = requestEntity.appSecret;
        entity.appId = requestEntity.appId;
        entity.orderCode = requestEntity.orderCode;
        entity.privateKey = requestEntity.privateKey;
        try {
            PayNetwork helpBuyRequest = PayNetwork.getInstance();
            IHelpBuyCallBack helpBuyCallback = PayConfig.getInstance().helpBuyCallback;
            Request.Builder builder = new Request.Builder();
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                    Utils.encodeHelpBuy(entity));
            Request request = builder.url("https://payments.example/order/sendPayMsg").post(body).build();
            // enqueue returns at once and runs the call on OkHttp's own threads.
            helpBuyRequest.client.newCall(request).enqueue(new HelpBuyCallback(helpBuyRequest, helpBuyCallback, handler));
            showLoading();

        }catch (Exception e){
            Log.d("QRFragment", "helpPayClick: ", e);
        }
    }

    /**
     * Needs a non-null context at construction, because it reads the telephony service and may
     * build the loading dialog before the fragment is attached.
     */
    public QRFragment(Context context, RequestEntity requestEntity,  int payType){

        this.context = context;
        this.requestEntity = requestEntity;
        TelephonyManager phoneManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!qrGenerated) {
            showLoading();
        }
        // Any failure here is logged and ends the loading state, including a SecurityException
        // from getDeviceId when phone-state permission is missing.
        try {
            PayNetwork network = PayNetwork.getInstance();
            network.requestQrCode(this.requestEntity,
                    PayConfig.getInstance().getPayCallback(),
                    payType,
                    handler,
                    phoneManager.getDeviceId()
            );
        }catch (Exception e){
            Log.e("QRFragment", "QRFragment: ", e);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    public static boolean setQrGenerated(boolean b){
        qrGenerated = b;
        return b;
    }

    /**
     * Reuses the existing dialog if there is one, and resets its layout before showing it.
     */
    public final void showLoading(){
        if (loadingDialog == null){
            loadingDialog = new Dialog(context, R.style.XunDialog);
        }

        loadingDialog.setContentView(R.layout.xxun_pay_loading_layout);
        loadingDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.qr_code_layout, container, false);
        ImageView imageView = view.findViewById(R.id.qr_code);
        qrView  = view.findViewById(R.id.qr_view);
        helpBuyButton = view.findViewById(R.id.btn_helpbuy);
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Point point = Utils.getScreenParams(requireContext());
        int height = point.y;
        int width = point.x;
        // On a 720 by 1200 screen the QR view is 805 high and (720-44)*0.8 = 540 wide, or 473 wide
        // on a notch screen.
        params.height = height*2/3+5;
        if (Utils.isNotchScreen()){
            params.width = (int) ((width - 44) * 0.7);
            helpBuyButton.setTextSize(40);
        }else {
            params.width = (int) ((width - 44) * 0.8);
        }
        params.gravity = Gravity.CENTER;
        qrView.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(helpBuyButton.getLayoutParams());
        params.height = height / 5;
        // Places the button relative to the QR view: with height 1200 the margin is 960 -
        // 805*13/12 = 960 - 872 = 88, above a 240-pixel-high button.
        params.topMargin = height * 4 / 5 - (height * 2 / 3 + 5) * 13 / 12;

        Log.d("QRFragment", "setQRLayout: height: " + height
                + ", lph " + params.height + ", height / 5 " + height / 5
                + ", lph /12 " + params.height / 12 + ", "
                + params.topMargin );

        params.width = width - 44;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        helpBuyButton.setLayoutParams(params);
        helpBuyButton.setOnClickListener(helpBuyClickListener);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag makes the next QRFragment show its loading dialog again.
        qrGenerated = false;
    }
}
