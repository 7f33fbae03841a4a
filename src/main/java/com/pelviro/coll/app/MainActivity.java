/*
 * Acts as the entry screen and gates the app behind agreement to two documents, then shows a menu
 * that launches three games and opens info dialogs and screens. The stored isProtocol flag decides
 * in onCreate whether the agreement layout or the menu is shown. Confirming sets that flag once
 * both isProtocolXY and isProtocolSM are nonzero. A game button may defer itself by keeping its
 * view in pendingClick; onRequestPermissionsResult replays that click when every result is granted
 * and drops it on any denial. One onClick serves both layouts by view id.
 */
package com.pelviro.coll.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.pelviro.bd.gourmet.GourmetActivity;
import com.pelviro.bd.island.LandActivity;
import com.pelviro.bd.monkey.MonkeyActivity;
import com.pelviro.coll.app.layer.SimpleLayer;
import com.pelviro.coll.app.layer.VipDetailLayer;
import com.pelviro.coll.app.util.CUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private static final int PERMISSION_REQUEST_CODE_STORAGE = 20171222;

    /**
     * Holds a game button whose launch waits on the permission result. While it is non-null, it
     * also marks the replayed click, so the check is skipped.
     */
    private View pendingClick = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any nonzero stored value counts as agreed.
        boolean protocol = CUtils.getLongData(MainHostApplication.getContext(), "isProtocol") != 0;
        if (!protocol) {
            setContentView(R.layout.activity_protocol);

            findViewById(R.id.button_xy).setOnClickListener(this);
            findViewById(R.id.button_sm).setOnClickListener(this);
            findViewById(R.id.btn_exit).setOnClickListener(this);
            findViewById(R.id.btn_confirm).setOnClickListener(this);
        }
        else {
            enterMain();
        }
    }

    /**
     * Swaps in the menu layout; it is called from onCreate or after confirming. Listeners are
     * therefore bound to the new views, and the feature dialog is shown each time the menu
     * appears.
     */
    private void enterMain() {
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_gourmet).setOnClickListener(this);
        findViewById(R.id.btn_island).setOnClickListener(this);
        findViewById(R.id.btn_monkey).setOnClickListener(this);
        findViewById(R.id.main_vip).setOnClickListener(this);
        findViewById(R.id.main_connect).setOnClickListener(this);
        findViewById(R.id.main_feature).setOnClickListener(this);

        showFeature();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are checked in order, and the loop stops at the first denial. requestCode is not
        // consulted, so every result delivered here takes this path.
        for(int i = 0; i < permissions.length; i++) {
            if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // 当运行需要某个权限而用户却未授予的时候，可以通过 Toast 显式提醒用户，并通过代码逻辑确保不执行该逻辑。
                Toast.makeText(MainHostApplication.getContext(),
                        "运行需要正确获得权限", Toast.LENGTH_SHORT).show();
                // After a denial the game stays unlaunched until it is tapped again.
                pendingClick = null;
                return;
            }
        }

        // The replay runs while pendingClick is still set, so the button case skips its permission
        // check and starts the game directly.
        if (pendingClick != null) {
            onClick(pendingClick);
        }
        // Cleared after the replay so the next tap runs the check again.
        pendingClick = null;
    }

    private void showFeature() {
        SimpleLayer.Builder builder = new SimpleLayer.Builder(this, R.layout.activity_app_feature);
        SimpleLayer dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit: {
                finish();
            }
            break;

            case R.id.btn_confirm: {
                Context ctx = MainHostApplication.getContext();
                // Both flags are read at tap time. Only when both are nonzero is isProtocol saved
                // as 1, so the next launch goes straight to the menu.
                boolean xy = CUtils.getLongData(ctx, "isProtocolXY") != 0;
                boolean sm = CUtils.getLongData(ctx, "isProtocolSM") != 0;
                if (xy && sm) {
                    CUtils.saveLongData(ctx, "isProtocol", 1L);
                    enterMain();
                }
                else {
                    // The previous toast is cancelled first, so repeated taps replace the message
                    // instead of stacking toasts.
                    hideToast();
                    _toast = Toast.makeText(MainHostApplication.getContext(), "请先阅读用户协议和隐私说明", Toast.LENGTH_SHORT);
                    _toast.setGravity(Gravity.CENTER, 0, 0);
                    _toast.show();
                }
            }
            break;
            case R.id.button_xy: {
                startActivity(new Intent(this, ProtocolXYActivity.class));
            }
            break;
            case R.id.button_sm: {
                startActivity(new Intent(this, ProtocolSMActivity.class));
            }
            break;
            case R.id.btn_monkey: {
                // The check runs only on a fresh tap. When needPermission is true and getIMEI
                // returns an empty string, the view is parked and nothing starts until the replay.
                if (pendingClick == null && CUtils.needPermission(this)) {
                    if (CUtils.getIMEI(this, true).isEmpty()) {
                        pendingClick = view;
                        return;
                    }
                }

                // Starting from the application context rather than an activity is why
                // FLAG_ACTIVITY_NEW_TASK is required.
                Intent mainIntent = new Intent(MainHostApplication.getContext(), MonkeyActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(mainIntent);
            }
            break;
            case R.id.btn_island: {
                // Same deferral as the monkey button.
                if (pendingClick == null && CUtils.needPermission(this)) {
                    if (CUtils.getIMEI(this, true).isEmpty()) {
                        pendingClick = view;
                        return;
                    }
                }

                Intent mainIntent = new Intent(MainHostApplication.getContext(), LandActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(mainIntent);
            }
            break;
            case R.id.btn_gourmet: {
                // Same deferral as the monkey button.
                if (pendingClick == null && CUtils.needPermission(this)) {
                    if (CUtils.getIMEI(this, true).isEmpty()) {
                        pendingClick = view;
                        return;
                    }
                }

                Intent mainIntent = new Intent(MainHostApplication.getContext(), GourmetActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(mainIntent);
            }
            break;
            case R.id.main_vip: {
                // A new dialog is built and shown on every tap, and no leave listener is set.
                VipDetailLayer.Builder builder = new VipDetailLayer.Builder(this);
                VipDetailLayer dialog = builder.create();
                dialog.show();
            }
            break;
            case R.id.main_feature: {
                showFeature();
            }
            break;
            case R.id.main_connect: {
                startActivity(new Intent(this, ConnectActivity.class));
            }
            break;
        }
    }
}
