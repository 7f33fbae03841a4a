package com.pelviro.bd.island;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.view.MapSurfaceView;
import com.pelviro.coll.app.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.GameServer;

/**
 * Helpers of the island game's tests: the way in from the menu to the adventure, the
 * instance list and a run, and taps on what the screens show (layers, dialogs, the map).
 */
public abstract class IslandPlay extends IslandFlow {
    protected static final String ISLAND = GameServer.ISLAND;

    @Before
    public void forgetOldScreens() throws Exception {
        // The bus is a singleton of the JVM: screens of earlier tests must not answer this one's messages.
        Field f = com.pelviro.coll.app.handler.HandleBus.class.getDeclaredField("mHandlers");
        f.setAccessible(true);
        ((List<?>) f.get(com.pelviro.bd.island.message.HandleManager.getInstance()))
                .removeIf(h -> h instanceof com.pelviro.coll.app.handler.WeakHandler);
    }

    /** Whether the player has a grade: the task and season layers read it when they open. */
    protected boolean graded = true;

    /** Home, then main_adventure: the adventure layer. */
    protected View adventure() {
        enterIsland();
        if (graded) {
            idleUntil(() -> UserInfo.getInstance().getAccount().getGrade() >= 0);
        }
        click(land.findViewById(R.id.main_adventure));
        return waitTag(land, "AdventureLayer");
    }

    /** The adventure's tv_task: the instance list, loaded, under its guide (1002). */
    protected View taskList() {
        click(adventure().findViewById(R.id.tv_task));
        View tasks = waitTag(land, "TaskLayer");
        elapse(300);
        idleUntil(() -> ((ListView) tasks.findViewById(R.id.listView)).getAdapter() != null
                && land.findViewById(R.id.guide_content) != null);
        return tasks;
    }

    /** Closes the task guide of a player without a grade: the grade layer opens, and grade 3 is chosen. */
    protected void closeGuideAndChooseGrade() {
        click(land.findViewById(R.id.guide_content));
        View grade = waitTag(land, "UserGradeLayer");
        elapse(300);
        click(grade.findViewById(R.id.user_grade_3));
        // The grade is kept before the answer's post that closes the layer (and tells it) runs.
        idleUntil(() -> UserInfo.getInstance().getAccount().getGrade() == 3 && "年级设置成功".equals(toast()));
        elapse(300);
    }

    /** From the menu into a run: closing the task guide of a player with a grade starts the first instance. */
    protected RiskActivity run() {
        taskList();
        click(land.findViewById(R.id.guide_content));
        RiskActivity risk = next(RiskActivity.class);
        elapse(150);
        idleUntil(() -> map(risk).getEvent("4_3") != null && topText(R.id.risk_stamina_v) != null
                && topText(R.id.risk_stamina_v).length() > 0);
        return risk;
    }

    protected static MapSurfaceView map(RiskActivity risk) {
        return risk.findViewById(R.id.risk_frame);
    }

    /** Taps map tile (x, y) as a finger would: down and up on its middle. */
    protected static void tapTile(MapSurfaceView map, int x, int y) {
        unthrottle();
        float px = map.mMapOffsetX + map.mMapPosX + x * MapSurfaceView.TILE_WIDTH + 48;
        float py = map.mMapOffsetY + map.mMapPosY + y * MapSurfaceView.TILE_HEIGHT + 48;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        idle();
    }

    /** A text of the run's top bar (a popup window). */
    protected static String topText(int id) {
        View v = onScreen(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The view of that id in any window on screen (activities, dialogs, popups), the latest first. */
    protected static View onScreen(int id) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static View waitTag(Activity activity, String tag) {
        idleUntil(() -> layer(activity, tag) != null);
        return layer(activity, tag);
    }

    /** Whether a toast with that text was shown (CustomToast's toasts carry a view). */
    protected static boolean toasted(String text) {
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null && texts(t.getView()).contains(text)) {
                return true;
            }
        }
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    /** The system pauses an activity that finished itself. */
    protected static void paused(Activity activity) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        idle();
    }
}
