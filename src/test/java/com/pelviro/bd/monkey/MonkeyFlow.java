package com.pelviro.bd.monkey;

import android.app.Activity;
import android.view.View;

import com.pelviro.bd.monkey.layer.StoryLayer;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.model.Account;
import com.pelviro.bd.monkey.model.User;
import com.pelviro.bd.monkey.network.HttpClient;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.coll.app.AppFlow;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.layer.StudyPecLayer;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Base of the monkey game's tests: the game entered from the menu's btn_monkey, after its
 * auto-login and player info have reached the main screen.
 */
public abstract class MonkeyFlow extends AppFlow {

    /**
     * The game keeps the player, its preferences and the play-limit timer in statics; each test
     * starts as a new process would.
     */
    @Before
    public void freshProcess() throws Exception {
        UserInfo info = UserInfo.getInstance();
        info.setAccount(new Account());
        info.setUser(new User());
        info.setRole(null);
        info.setVipVoice(null);
        setStatic("sharedPreferences", null);
        freshPlayLimit();
    }

    /** Stops this test's play-limit timer and leaves a new one, as a new process has. */
    @After
    public void freshPlayLimit() throws Exception {
        Field timer = CUtils.class.getDeclaredField("sTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((Timer) timer.get(null)).cancel();
        }
        setStatic("sTimer", new Timer());
        setStatic("sLeftUseTime", 10 * 60L);
    }

    /** The screens the test started, in turn. */
    protected final List<Activity> screens = new ArrayList<>();

    @Override
    protected <T extends Activity> T next(Class<T> cls) {
        T activity = super.next(cls);
        screens.add(activity);
        return activity;
    }

    /**
     * Ends the test quietly. A story still shown would go on by its timer (5 s a line) and post
     * its end (message 514) and its finish call into a later test, as leaving the story would not:
     * its timer is stopped. Then the game's calls settle.
     */
    @After
    public void leaveQuietly() {
        stopStories();
        settle();
        stopStories();
    }

    private void stopStories() {
        for (Activity screen : screens) {
            View story = layer(screen, "StoryLayer");
            if (story instanceof StoryLayer) {
                ((StoryLayer) story).stopTimer();
            }
        }
    }

    /**
     * Waits until none of the game's calls is under way and what their answers posted has run.
     * An answer that came later would reach a destroyed screen, or the next test's main looper
     * before its application exists.
     */
    protected void settle() {
        Dispatcher calls;
        try {
            Field client = HttpRequest.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            Field okHttp = HttpClient.class.getDeclaredField("mOkHttpClient");
            okHttp.setAccessible(true);
            calls = ((OkHttpClient) okHttp.get(client.get(HttpRequest.getInstance()))).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // An answer's posts may ask for more: settled when an idle looper asked for nothing.
        BooleanSupplier none = () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        for (int quiet = 0; quiet < 2; ) {
            idleUntil(none);
            idle();
            quiet = none.getAsBoolean() ? quiet + 1 : 0;
        }
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = CUtils.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Taps btn_monkey and waits for the login: the player shown (message 32), the vip voice and
     * the first story that the login and the player info ask for.
     */
    protected MonkeyActivity enterMonkey() {
        MonkeyActivity game = enterGame(R.id.btn_monkey, MonkeyActivity.class);
        idleUntil(() -> UserInfo.getInstance().getVipVoice() != null && layer(game, "StoryLayer") != null);
        return game;
    }

    /** Taps the first story's next button until the story has ended. */
    protected static void finishStory(MonkeyActivity game) {
        while (layer(game, "StoryLayer") != null) {
            tap(game, "StoryLayer", R.id.story_btn);
        }
    }

    /**
     * enterMonkey, then past the fresh player's first run: the story tapped through, the study
     * progress that follows closed (guide 1001's overlay stays until tapped). No timer of the
     * story is left to end it later.
     */
    protected MonkeyActivity enterMonkeyPastTheStory() {
        MonkeyActivity game = enterMonkey();
        finishStory(game);
        idleUntil(() -> latestDialog() instanceof StudyPecLayer && game.findViewById(R.id.guide_content) != null);
        dismissDialogs();
        return game;
    }

    /** Taps a view of a layer (found by tag) and runs what it starts. */
    protected static void tap(Activity activity, String tag, int id) {
        View layer = layer(activity, tag);
        if (layer == null) {
            throw new AssertionError("no layer " + tag);
        }
        click(layer.findViewById(id));
    }
}
