/*
 * Opens the garden from the tour and works its five lands against the stub GameServer. garden()
 * stores the tour, taps the garden, lets 300 ms pass and waits until the grid's adapter holds five
 * lands. By index, land 0 is ready to harvest, 1 is growing, 2 is empty, 3 is locked with a price
 * and 4 needs VIP. After each successful action the lands list is fetched again, and the tests
 * count those calls.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.GardenLayer;
import com.pelviro.bd.gourmet.layer.LandDetailLayer;
import com.pelviro.bd.gourmet.layer.SeedLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;
import stubs.Host;

/** The garden's lands, the seeds for an empty land and the speed-up of a growing one. */
public class GardenTest extends PlayFlow {
    private static final String LANDS = "food/playerLand/list";
    /**
     * Set by garden() and used afterwards to find the layers that open over the tour.
     */
    private TourActivity tour;

    private GridView garden() {
        tour = tour();
        click(tour.findViewById(R.id.ll_garden));
        elapse(300);
        GridView grid = find(tour, GardenLayer.class).findViewById(R.id.land_box);
        // The adapter is checked for null first, because the grid has none until the lands list
        // has been answered.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        return grid;
    }

    @Test
    public void theLandsCountDownAndAreHarvestedUnlockedOrSentToTheShop() {
        GridView grid = garden();
        // getView is called without a convertView, so each check builds a fresh row from the
        // adapter's current data.
        View growing = grid.getAdapter().getView(1, null, grid);
        assertEquals("1时0分", text(growing, R.id.land_time));
        // The countdown starts at 1时0分 and must reach 59分59秒 within 15000 ms of stepping; the view
        // is rebuilt on each try to pick up the new time.
        stepUntil(() -> "59分59秒".equals(text(grid.getAdapter().getView(1, null, grid), R.id.land_time)), 15000);
        assertEquals("x500", text(grid.getAdapter().getView(3, null, grid), R.id.land_lock_price_num));
        assertEquals(View.VISIBLE, grid.getAdapter().getView(4, null, grid).findViewById(R.id.land_vip_box).getVisibility());

        tapRow(grid, 0);
        called("food/playerSeed/receive");
        // The harvested land is player land 21; the default of 0 makes a missing id fail.
        assertEquals(21, server.calls(HOST, "food/playerSeed/receive").get(0).intParam("playerLandId", 0));
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        idle();
        assertTrue(Host.dump(latestDialog().getWindow().getDecorView()).contains("x5"));
        // The count of 2 includes the first load, so the harvest causes exactly one reload.
        called(LANDS, 2);

        tapRow(grid, 3);
        called("food/playerLand/unlock");
        // Unlocking sends a land id, 4, where harvesting and sowing send a player land id.
        assertEquals(4, server.calls(HOST, "food/playerLand/unlock").get(0).intParam("landId", 0));
        // Three calls: the first load, the harvest's reload and the unlock's reload.
        called(LANDS, 3);

        tapRow(grid, 4);
        // The VIP land leads to the shop instead of a garden call.
        started(PurchaseActivity.class);
    }

    @Test
    public void anEmptyLandIsSownWithASeed() {
        GridView grid = garden();
        tapRow(grid, 2);
        elapse(300);
        SeedLayer seeds = find(tour, SeedLayer.class);
        LinearLayout box = seeds.findViewById(R.id.seed_box);
        idleUntil(() -> box.getChildCount() == 1);
        assertEquals("番茄种子", text(box.getChildAt(0), R.id.seed_name));
        assertEquals("3", text(box.getChildAt(0), R.id.seed_num));
        assertEquals(View.INVISIBLE, seeds.findViewById(R.id.none_tip).getVisibility());

        click(box.getChildAt(0).findViewById(R.id.seed_btn));
        called("food/playerSeed/cultivate");
        GameServer.Call sow = server.calls(HOST, "food/playerSeed/cultivate").get(0);
        // The empty land is player land 23 and the only seed is player seed 31.
        assertEquals(23, sow.intParam("playerLandId", 0));
        assertEquals(31, sow.intParam("playerSeedId", 0));
        idleUntil(() -> "培育成功".equals(ShadowToast.getTextOfLatestToast()));
        elapse(300);
        // After the success toast and 300 ms, the seed layer is gone from the tour.
        assertNull(find(tour, SeedLayer.class));
        called(LANDS, 2);
    }

    @Test
    public void aGrowingLandIsSpedUpAndAVipItemLeadsToTheShop() {
        GridView grid = garden();
        tapRow(grid, 1);
        elapse(300);
        LandDetailLayer detail = find(tour, LandDetailLayer.class);
        LinearLayout box = detail.findViewById(R.id.seed_box);
        // Two items: the first is held once (x1), the second is marked VIP.
        idleUntil(() -> box.getChildCount() == 2);
        assertEquals("番茄", text(detail, R.id.title));
        assertEquals("加速水壶", text(box.getChildAt(0), R.id.seed_name));
        assertEquals("x1", text(box.getChildAt(0), R.id.order_reward_num));
        assertEquals("VIP", text(box.getChildAt(1), R.id.order_reward_num));

        click(box.getChildAt(1).findViewById(R.id.seed_operate));
        started(PurchaseActivity.class);

        click(box.getChildAt(0).findViewById(R.id.seed_operate));
        called("food/seedSpeed/speedUp");
        GameServer.Call speed = server.calls(HOST, "food/seedSpeed/speedUp").get(0);
        // The speed-up names the growing land, player land 22, and the held item, 41.
        assertEquals(22, speed.intParam("playerLandId", 0));
        assertEquals(41, speed.intParam("seedSpeedId", 0));
        idleUntil(() -> "加速成功".equals(ShadowToast.getTextOfLatestToast()));
        elapse(300);
        // A successful speed-up closes the detail layer and reloads the lands once.
        assertNull(find(tour, LandDetailLayer.class));
        called(LANDS, 2);
    }
}
