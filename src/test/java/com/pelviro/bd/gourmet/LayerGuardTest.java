/*
 * Checks that tapping an entry twice in quick succession still leaves one copy of the layer it
 * opens inside an activity's own view. Each test repeats the taps: on two garden rows, on the
 * contest's medal title, or on an order's status button. Then count walks the window's whole decor
 * view and expects exactly one instance of each layer class. A missing guard would show up as a
 * count of two.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelviro.bd.gourmet.layer.GardenLayer;
import com.pelviro.bd.gourmet.layer.LandDetailLayer;
import com.pelviro.bd.gourmet.layer.MatchLayer;
import com.pelviro.bd.gourmet.layer.MatchTitleDetailLayer;
import com.pelviro.bd.gourmet.layer.OutOrderDetailLayer;
import com.pelviro.bd.gourmet.layer.SeedLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

/**
 * The guards against a second copy of a layer shown in the activity's own view: the
 * layer carries the tag its guard looks for, so a second tap stacks no second layer.
 */
public class LayerGuardTest extends PlayFlow {
    /**
     * Counts root itself plus every matching descendant, recursing into each ViewGroup. For
     * example, a root with two matching leaf children gives 0 + 1 + 1 = 2, and a non-group leaf
     * gives only 0 or 1.
     */
    private static int count(View root, Class<?> cls) {
        int n = cls.isInstance(root) ? 1 : 0;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                n += count(g.getChildAt(i), cls);
            }
        }
        return n;
    }

    @Test
    public void theGardensAndTheContestsLayersComeUpOnce() {
        TourActivity tour = tour();
        View screen = tour.getWindow().getDecorView();
        click(tour.findViewById(R.id.ll_garden));
        elapse(300);
        GridView grid = find(tour, GardenLayer.class).findViewById(R.id.land_box);
        // Tapping rows 2 and 1 needs the garden list's answer in the adapter first, so the test
        // waits for all five lands.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        // Two passes tap each of the two rows twice, so a missing guard would leave two of each
        // layer.
        for (int i = 0; i < 2; i++) {
            tapRow(grid, 2);
            tapRow(grid, 1);
            elapse(300);
        }
        assertEquals(1, count(screen, SeedLayer.class));
        assertEquals(1, count(screen, LandDetailLayer.class));

        click(tour.findViewById(R.id.ll_match));
        elapse(300);
        MatchLayer match = find(tour, MatchLayer.class);
        LinearLayout medals = match.findViewById(R.id.match_box);
        // The medal title is tapped only once the three medal rows from the list are in.
        idleUntil(() -> medals.getChildCount() == 3);
        click(match.findViewById(R.id.match_title));
        click(match.findViewById(R.id.match_title));
        elapse(300);
        assertEquals(1, count(screen, MatchTitleDetailLayer.class));
    }

    @Test
    public void anOrdersDetailComesUpOnce() {
        click(enter().findViewById(R.id.main_take_out));
        TakeOutActivity orders = next(TakeOutActivity.class);
        LinearLayout box = orders.findViewById(R.id.order_box);
        idleUntil(() -> box.getChildCount() == 3);
        // Both taps go to the first order's status button with no wait between them, which is the
        // double tap the guard must absorb.
        click(box.getChildAt(0).findViewById(R.id.order_status_btn));
        click(box.getChildAt(0).findViewById(R.id.order_status_btn));
        elapse(300);
        assertEquals(1, count(orders.getWindow().getDecorView(), OutOrderDetailLayer.class));
    }
}
