/*
 * Opens the food trip with a remind answer that flags only the garden, then checks its badges,
 * opens each entry and closes the trip.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static stubs.GameServer.envelope;
import static stubs.GameServer.obj;

import android.view.View;

import com.pelviro.coll.app.R;

import org.junit.Test;

/** The food trip hub, its badges and entries. */
public class TripTest extends PlayFlow {
    @Test
    public void theTripShowsItsBadgesAndOpensItsEntries() {
        server.override(HOST, "food/playerPackage/remind", envelope("200", "ok", obj("manorHasRemind", true, "medalHasRemind", false)));
        TourActivity tour = tour();
        assertEquals(View.VISIBLE, tour.findViewById(R.id.iv_garden_news).getVisibility());
        // The medal flag is false, so the game badge is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.iv_game_news).getVisibility());

        click(tour.findViewById(R.id.ll_task));
        // The task entry starts its own activity, while the other three entries add layers to the
        // trip.
        started(TaskActivity.class);
        click(tour.findViewById(R.id.ll_garden));
        assertNotNull(layer(tour, "GardenLayer"));
        click(tour.findViewById(R.id.ll_match));
        assertNotNull(layer(tour, "MatchLayer"));
        click(tour.findViewById(R.id.ll_rank));
        assertNotNull(layer(tour, "RankLayer"));
        // After 300 ms, the three layers' list requests have all been made.
        elapse(300);
        called("food/playerLand/list");
        called("food/playerMedal/list");
        called("food/rank/list");
        click(tour.findViewById(R.id.close));
        assertEquals(true, tour.isFinishing());
    }
}
