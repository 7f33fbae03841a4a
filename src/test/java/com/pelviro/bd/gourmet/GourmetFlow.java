package com.pelviro.bd.gourmet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelviro.bd.gourmet.manager.FriendManager;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.model.Account;
import com.pelviro.bd.gourmet.model.CHot;
import com.pelviro.bd.gourmet.model.User;
import com.pelviro.coll.app.AppFlow;
import com.pelviro.coll.app.R;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.GameServer;
import stubs.Host;

/**
 * Base of the gourmet game's tests: enters the game from the menu's btn_gourmet and waits until
 * the login and what it loads (player info, reminders, fitments, friends, marquee) show.
 */
public abstract class GourmetFlow extends AppFlow {
    protected static final String HOST = GameServer.GOURMET;
    protected GourmetActivity game;

    /** Enters the game with no plot-1 story (its list answers no data), so no dialog is up. */
    protected GourmetActivity enter() {
        server.override(HOST, "food/configPlotDialogue/list", GameServer.envelope("200", "ok", null));
        return enterWithStory();
    }

    /** Enters the game as the start does: the login's plot-1 story comes up too. */
    protected GourmetActivity enterWithStory() {
        resetSession();
        final CHot before = UserInfo.getInstance().getHot();
        final User noUser = UserInfo.getInstance().getUser();
        game = enterGame(R.id.btn_gourmet, GourmetActivity.class);
        // The player's info (food/playerInfo/detail) shows its coins, and the center info
        // (getPlayerCenterInfo) has set the grade: the layout's "0" and grade -1 are not answers.
        idleUntil(() -> UserInfo.getInstance().isLogin()
                && UserInfo.getInstance().getHot() != before
                && UserInfo.getInstance().getUser() != noUser
                && text(R.id.main_coin_text).equals(
                        com.pelviro.bd.gourmet.manager.CUtils.getCoinUnit(UserInfo.getInstance().getUser().getCoin(), 4))
                && UserInfo.getInstance().getAccount().getGrade() >= 0
                && UserInfo.getInstance().getVipVoice() != null
                && !UserInfo.getInstance().getBuild().isEmpty()
                && !FriendManager.getInstance().getFriendIds().isEmpty()
                && text(R.id.marquee_text).length() > 0);
        return game;
    }

    /** The own home (MyLayer) and the friends' home (FriendLayer) in their hosts. */
    protected View myLayer() {
        return ((ViewGroup) game.findViewById(R.id.main_my)).getChildAt(0);
    }

    protected View friendLayer() {
        return ((ViewGroup) game.findViewById(R.id.main_friend)).getChildAt(0);
    }

    /** The text of the view id in the game's screen (or the given root). */
    protected String text(int id) {
        return text(game, id);
    }

    /**
     * Like idleUntil, but runs the main looper's due tasks one at a time and checks cond after
     * each: a count that a Timer thread ticks through posted tasks is seen at each value, even
     * when several ticks queued up while the test thread was held up under load.
     */
    protected static void stepUntil(BooleanSupplier cond, long timeoutMs) {
        Host.runUntil(() -> {
            while (!cond.getAsBoolean() && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }, cond, timeoutMs);
    }

    /** Waits until the client has called path (count times in all) and gives its last call. */
    protected GameServer.Call called(String path, int count) {
        idleUntil(() -> server.calls(HOST, path).size() >= count);
        List<GameServer.Call> calls = server.calls(HOST, path);
        return calls.get(calls.size() - 1);
    }

    protected GameServer.Call called(String path) {
        return called(path, 1);
    }

    /** A vertical swipe over the game's screen by dy pixels (GourmetActivity steps through homes). */
    protected void swipe(float dy) {
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        idle();
        // The next touch starts with a press, which clears the swipe's flag that makes the layers ignore taps.
        game.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, 100, 300, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 250, MotionEvent.ACTION_CANCEL, 100, 300, 0));
        idle();
    }

    /** Waits until a dialog of cls is up and gives the latest one. */
    protected static <T extends Dialog> T waitDialog(Class<T> cls) {
        idleUntil(() -> shown(cls) != null);
        return shown(cls);
    }

    protected static <T extends Dialog> T shown(Class<T> cls) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return cls.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The game's session (UserInfo, FriendManager) lives as long as the process: a new start has none. */
    private static void resetSession() {
        UserInfo info = UserInfo.getInstance();
        info.setAccount(new Account());
        info.setUser(new User());
        info.setHot(new CHot());
        info.clearBuild();
        info.setVipVoice(null);
        FriendManager.getInstance().getFriendIds().clear();
        try {
            Field map = FriendManager.class.getDeclaredField("mMapFriends");
            map.setAccessible(true);
            ((Map<?, ?>) map.get(FriendManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Dialogs left up keep their handlers on the bus: dismiss them before the activities end. */
    @After
    public void dismissShownDialogs() {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        idle();
    }
}
