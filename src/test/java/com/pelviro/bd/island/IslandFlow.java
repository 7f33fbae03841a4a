package com.pelviro.bd.island;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviro.bd.island.layer.StoryLayer;
import com.pelviro.coll.app.AppFlow;
import com.pelviro.coll.app.R;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the island game's tests: the game entered from the menu's btn_island, with the login
 * (account, player, news and the plot-1 story) answered by the stand-in.
 */
public abstract class IslandFlow extends AppFlow {
    protected LandActivity land;
    private StoryLayer story;

    /** Enters the island and waits until the login has shown the player, the news and the story. */
    protected LandActivity enterLand() {
        land = enterGame(R.id.btn_island, LandActivity.class);
        idleUntil(() -> !"0".equals(text(R.id.main_coin_text))
                && land.findViewById(R.id.war_news).getVisibility() == View.VISIBLE
                && latestDialog() instanceof StoryLayer && latestDialog().isShowing());
        story = (StoryLayer) latestDialog();
        return land;
    }

    /**
     * A story left showing goes on by its own timer (java.util.Timer) and, at its end, would post
     * 130 into a later test: it is closed, which stops that timer.
     */
    @After
    public void closeTheStory() {
        if (story != null && story.isShowing()) {
            story.dismiss();
        }
    }

    /** Enters the island as enterLand does and closes the story, so the home is free to use. */
    protected LandActivity enterIsland() {
        enterLand();
        dismissDialogs();
        return land;
    }

    /** Taps v and lets the layer it opens or closes finish its animation. */
    protected static void tap(View v) {
        click(v);
        elapse(500);
    }

    /** The view of the given id in the home, in a layer or in anything added over it. */
    protected View view(int id) {
        View v = land.getWindow().getDecorView().findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }

    /** The last view of class cls that the home shows (a layer, an item), or null. */
    protected <T extends View> T layer(Class<T> cls) {
        return find(land, cls);
    }

    protected String text(int id) {
        return text(land, id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts that the latest toast with the game's own view (CustomToast) shows, or "". */
    protected static String customToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? "" : texts(toast.getView());
    }

    /** The texts shown under v, one after another, separated by spaces. */
    protected static String texts(View v) {
        StringBuilder out = new StringBuilder();
        texts(v, out);
        return out.toString().trim();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The row of a list that shows text, laid out on screen. */
    protected static View row(ListView list, String text) {
        elapse(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** The number of rows with data that a list holds (its adapter's, without header or footer). */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
