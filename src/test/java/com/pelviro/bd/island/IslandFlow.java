package com.pelviro.bd.island;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelviro.bd.island.layer.StoryLayer;
import com.pelviro.coll.app.AppFlow;
import com.pelviro.coll.app.R;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Base of the island game's tests: the game entered from the menu's btn_island, with the login
 * (account, player, news and the plot-1 story) answered by the stand-in.
 */
public abstract class IslandFlow extends AppFlow {
    protected LandActivity land;

    /** Enters the island and waits until the login has shown the player, the news and the story. */
    protected LandActivity enterLand() {
        land = enterGame(R.id.btn_island, LandActivity.class);
        idleUntil(() -> !"0".equals(text(R.id.main_coin_text))
                && land.findViewById(R.id.war_news).getVisibility() == View.VISIBLE
                && latestDialog() instanceof StoryLayer && latestDialog().isShowing());
        return land;
    }

    /** Enters the island as enterLand does and closes the story, so the home is free to use. */
    protected LandActivity enterIsland() {
        enterLand();
        dismissDialogs();
        return land;
    }

    /** Lets posted delays (layer animations, toasts) run for ms. */
    protected static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** Taps v and lets the layer it opens or closes finish its animation. */
    protected static void tap(View v) {
        click(v);
        settle(500);
    }

    /** The view of the given id in the home, in a layer or in anything added over it. */
    protected View view(int id) {
        View v = land.getWindow().getDecorView().findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }

    /** The last of the layers with the given tag or class that the home shows, or null. */
    protected <T extends View> T layer(Class<T> cls) {
        return find(land.getWindow().getDecorView(), cls);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        T found = cls.isInstance(v) ? cls.cast(v) : null;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = find(g.getChildAt(i), cls);
                if (f != null) {
                    found = f;
                }
            }
        }
        return found;
    }

    protected String text(int id) {
        return ((TextView) land.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
