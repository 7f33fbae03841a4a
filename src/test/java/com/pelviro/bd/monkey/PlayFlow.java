package com.pelviro.bd.monkey;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelviro.coll.app.R;
import com.pelviro.coll.app.util.AudioPlayer;

import org.junit.After;

/**
 * The ways in from the main screen (adventure → stages or mines, pets, the shop)
 * and the waits its screens need: layers that appear after their animation, activities started
 * from timer threads, activities that finish themselves.
 */
public abstract class PlayFlow extends MonkeyFlow {
    /**
     * A fight frees its handler only when it finishes; one left open would take the next test's
     * quiz and rounds for its own. So the test's fights are finished as the user leaves them.
     */
    @After
    public void leaveFights() {
        for (Activity activity : screens) {
            if (activity instanceof FightActivity && !activity.isDestroyed()) {
                activity.finish();
                ended(activity);
            }
        }
    }

    /** main_adventure → AdventureLayer → one of its entries (adventure_task, adventure_mine). */
    protected <T extends Activity> T adventure(int entry, Class<T> cls) {
        MonkeyActivity game = enterMonkeyPastTheStory();
        click(game.findViewById(R.id.main_adventure));
        idleUntil(() -> layer(game, "AdventureLayer") != null);
        click(layer(game, "AdventureLayer").findViewById(entry));
        return next(cls);
    }

    protected TaskActivity stages() {
        TaskActivity task = adventure(R.id.adventure_task, TaskActivity.class);
        idleUntil(() -> task.findViewById(R.id.listView) != null && ((TextView) task.findViewById(R.id.task_free_num)).length() > 0);
        return task;
    }

    /** Waits for a layer of that tag (a fight's rounds take some 10 s), past its show animation. */
    protected static View awaitLayer(Activity activity, String tag) {
        playUntil(() -> layer(activity, tag) != null);
        elapse(300);
        return layer(activity, tag);
    }

    /** The system ends an activity that finished itself: pause, stop, destroy. */
    protected static void ended(Activity activity) {
        playUntil(activity::isFinishing);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
        in.callActivityOnDestroy(activity);
        idle();
        assertTrue(activity.isDestroyed());
    }

    /** The last sound asked for, as its path under the resource server (e.g. "/sound/reward"). */
    protected static String lastSound() {
        String url = AudioPlayer.getInstance().getUrl();
        return url == null ? null : url.replace("https://res.example", "").replace(".mp3", "");
    }
}
