package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The host's part, under Robolectric: the device stand-in (an IMEI, READ_PHONE_STATE granted)
 * and the game server stand-in on loopback. No game rule and no licence or pay check is here.
 */
public class Host {
    public static final String IMEI = "860000000000001";

    public static GameServer start() throws IOException {
        GameServer server = GameServer.start();
        device();
        return server;
    }

    /** The device: READ_PHONE_STATE granted, and the IMEI that getImei and getDeviceId give. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setImei(IMEI);
        shadowOf(phone).setDeviceId(IMEI);
    }

    /**
     * Runs the main looper until cond holds, while the network answers on its own threads.
     */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        runUntil(() -> shadowOf(Looper.getMainLooper()).idle(), cond, timeoutMs);
    }

    /** Runs step (a turn of the main looper) every 20 ms until cond holds. */
    public static void runUntil(Runnable step, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step.run();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What a view tree shows: its texts, and the ids of what can be clicked. */
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, 0, out);
        return out.toString();
    }

    public static String dump(Activity activity) {
        return activity.getClass().getName() + "\n" + dump(activity.getWindow().getDecorView());
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? idName(v) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (!text.isEmpty() || (v.isClickable() && id != null)) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (v.isClickable()) {
                out.append(" [click]");
            }
            if (!text.isEmpty()) {
                out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
