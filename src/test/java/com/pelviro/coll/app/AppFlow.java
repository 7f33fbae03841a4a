package com.pelviro.coll.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelviro.coll.app.util.CUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.GameServer;
import stubs.Host;

/**
 * Base of the app's tests: the host's part (Host: device and game server stand-ins), the app
 * started as the launcher starts it, and the activities it launches, destroyed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    protected GameServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        server = Host.start();
        server.reset();
        // CUtils caches the first app's preferences; each test has a new app.
        Field prefs = CUtils.class.getDeclaredField("sharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @After
    public void destroyActivities() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        idle();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Recreates a started activity as the system does on a configuration change; gives the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> c : started) {
            if (c.get() == activity) {
                return (T) c.recreate().get();
            }
        }
        throw new AssertionError("not started by this test");
    }

    /** MainActivity as the launcher starts it; agreed means the agreement was accepted before. */
    protected MainActivity launch(boolean agreed) {
        if (agreed) {
            CUtils.saveLongData(RuntimeEnvironment.getApplication(), "isProtocol", 1L);
        }
        return start(MainActivity.class, null);
    }

    /** Whether the app has asked to start an activity that no test has started yet. */
    protected static boolean asked() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /**
     * Waits until the app asks to start an activity (also from a timer thread) and takes the
     * oldest such start: it must be of class cls.
     */
    protected static Intent started(Class<?> cls) {
        idleUntil(AppFlow::asked);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that the app asked to start (see started). */
    protected <T extends Activity> T next(Class<T> cls) {
        return start(cls, started(cls));
    }

    /** Taps a game's button on the menu and starts the game's first screen. */
    protected <T extends Activity> T enterGame(int buttonId, Class<T> cls) {
        MainActivity menu = launch(true);
        dismissDialogs();
        click(menu.findViewById(buttonId));
        return next(cls);
    }

    protected static void click(View v) {
        assertNotNull("no view to click", v);
        unthrottle();
        v.performClick();
        idle();
    }

    /** The click throttles of CUtils let one tap through each 500 ms: this lets the next tap through. */
    protected static void unthrottle() {
        for (Class<?> utils : new Class<?>[]{CUtils.class, com.pelviro.bd.monkey.manager.CUtils.class,
                com.pelviro.bd.gourmet.manager.CUtils.class, com.pelviro.bd.island.manager.CUtils.class}) {
            try {
                Field last = utils.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.setLong(null, 0L);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        Host.idleUntil(() -> true, 100);
    }

    /** Runs the main looper until cond holds; a busy machine's answers and timers may take a while. */
    protected static void idleUntil(BooleanSupplier cond) {
        Host.idleUntil(cond, 30000);
    }

    /** Lets posted delays (layer animations, toasts) run for ms. */
    protected static void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** Lets the app's own timers and network run for a while. */
    protected static void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        Host.idleUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /**
     * Waits while the screen's animations run along: the main looper's clock moves on with the
     * Timer threads and the network, which run in real time.
     */
    protected static void playUntil(BooleanSupplier cond) {
        Host.runUntil(() -> elapse(20), cond, 30000);
    }

    /** The layer (a view added over the activity) of that tag, or null. */
    protected static View layer(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    protected static <T extends View> T find(Activity activity, Class<T> cls) {
        return find(activity.getWindow().getDecorView(), cls);
    }

    /** The last view of class cls under v, or null. */
    protected static <T extends View> T find(View v, Class<T> cls) {
        T found = cls.isInstance(v) ? cls.cast(v) : null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = find(g.getChildAt(i), cls);
                if (f != null) {
                    found = f;
                }
            }
        }
        return found;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The row shown at that position of a list or grid (a header counts), or null. */
    protected static View row(AbsListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a row of a list or grid through its item listener, past the click throttle. */
    protected static void tapRow(AbsListView list, int position) {
        unthrottle();
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void dismissDialogs() {
        Dialog d;
        while ((d = ShadowDialog.getLatestDialog()) != null && d.isShowing()) {
            d.dismiss();
            idle();
        }
    }
}
