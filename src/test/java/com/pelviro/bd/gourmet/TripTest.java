package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.pelviro.bd.gourmet.layer.GardenLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.Host;

/** Job 2: the food trip hub. */
public class TripTest extends PlayFlow {
    @Test
    public void theTripShowsTheRemindersAndOpensItsEntries() {
        TourActivity tour = tour();
        assertEquals(View.VISIBLE, tour.findViewById(R.id.iv_garden_news).getVisibility());
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.iv_game_news).getVisibility());

        click(tour.findViewById(R.id.ll_garden));
        assertNotNull(find(tour, GardenLayer.class));
        pass(500);
        awaitCall("food/playerLand/list");
    }
}
