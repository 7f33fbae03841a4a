/*
 * Covers the war spoils screen and the three screens it opens: the bag, the equipment slots and
 * the pet slots, all fed by the server's package calls. openSpoils checks the new-item markers and
 * returns the spoils dialog; openBag and openSlot build on it and wait until their lists hold the
 * expected rows. Items are used, sold, worn or deployed through each row's goods_operation button,
 * and the tests check the package id sent to playerPackage/handler, the toast and the refreshed
 * list. dragToEnd sends raw touch events so that the list's paging at its end runs as it would
 * under a finger.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelviro.bd.island.layer.GoodsMoreLayer;
import com.pelviro.bd.island.layer.WarSpoilsLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The war spoils from the home's main_war_spoils: the paged bag, and the equipment and pet slots
 * with the owned items of a slot's type.
 */
public class WarSpoilsTest extends IslandFlow {
    private static final String ISLAND = GameServer.ISLAND;
    private static final String PAGE = "island/playerPackage/page";

    private WarSpoilsLayer openSpoils() {
        enterIsland();
        tap(view(R.id.main_war_spoils));
        WarSpoilsLayer spoils = (WarSpoilsLayer) latestDialog();
        // Only the bag shows its marker; the equipment and pet markers are INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, spoils.findViewById(R.id.war_package_news).getVisibility());
        assertEquals(View.INVISIBLE, spoils.findViewById(R.id.war_equip_news).getVisibility());
        assertEquals(View.INVISIBLE, spoils.findViewById(R.id.war_pet_news).getVisibility());
        return spoils;
    }

    private ListView openBag() {
        click(openSpoils().findViewById(R.id.war_package));
        PackageActivity bag = next(PackageActivity.class);
        ListView list = bag.findViewById(R.id.listView);
        // Ten rows is the page size of 10 requested by the first page call.
        idleUntil(() -> rows(list) == 10);
        return list;
    }

    @Test
    public void theBagUsesAnItemAndSellsAnother() {
        ListView list = openBag();
        GameServer.Call first = server.calls(ISLAND, PAGE).get(0);
        assertEquals("1", first.param("sceneType"));
        assertEquals("1", first.param("page"));
        assertEquals("10", first.param("size"));
        // The trailing space in "apple 1 " tells this row apart from apple 10 to apple 13, whose
        // texts also begin with "apple 1".
        assertEquals("2 apple 1 生命+10 食用", texts(row(list, "apple 1 ")));
        assertEquals(View.VISIBLE, row(list, "apple 1 ").findViewById(R.id.goods_news).getVisibility());
        assertEquals("3 stone 2 可以出售 30 出售", texts(row(list, "stone 2")));

        click(row(list, "apple 1 ").findViewById(R.id.goods_operation));
        // Using an item removes its row, so 10 rows become 9, then 8 after the sale.
        idleUntil(() -> rows(list) == 9);
        assertEquals("301", server.calls(ISLAND, "island/playerPackage/handler").get(0).param("playerPackageId"));
        assertTrue(customToast(), customToast().matches("食用成功 .*\\+10"));

        click(row(list, "stone 2").findViewById(R.id.goods_operation));
        idleUntil(() -> rows(list) == 8);
        assertTrue(customToast(), customToast().matches("出售成功 .*\\+30"));
        assertEquals("302", server.calls(ISLAND, "island/playerPackage/handler").get(1).param("playerPackageId"));
    }

    @Test
    public void theBagLoadsThePageAfterTheLastUntilItHoldsTheTotal() {
        ListView list = openBag();
        // The first drag asks for page 2, whose 3 items take the list from 10 rows to 13.
        dragToEnd(list);
        idleUntil(() -> rows(list) == 13);
        assertEquals("2", server.calls(ISLAND, PAGE).get(1).param("page"));

        // Page 2 was added to page 1: all 13 are there, and the end asks for no further page.
        dragToEnd(list);
        assertEquals("2 apple 13 生命+10 食用", texts(row(list, "apple 13")));
        // Half a second is allowed for any late page request before the count of 2 is checked.
        elapse(500);
        assertEquals(2, server.calls(ISLAND, PAGE).size());
    }

    @Test
    public void anEquipmentSlotWearsAnItemAndTheGridIsRefreshedOnLeaving() {
        click(openSpoils().findViewById(R.id.war_equip));
        EquipActivity equip = next(EquipActivity.class);
        GridView grid = equip.findViewById(R.id.equip_box);
        // The grid fills in later; four slots are expected, asked for with packageType 2, while
        // the pet screen asks with 3.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("2", server.calls(ISLAND, "island/playerPackage/decorateList").get(0).param("packageType"));
        // The cells are read after a short idle so the grid has laid them out.
        elapse(50);
        assertEquals("worn 2", texts(grid.getChildAt(0)));
        assertEquals("未穿戴", texts(grid.getChildAt(1)));

        GoodsMoreLayer more = openSlot(equip, grid, 1);
        ListView list = more.findViewById(R.id.listView);
        // Slot 1 lists owned items of materialsType 3 under the title 头盔.
        assertEquals("3", server.calls(ISLAND, PAGE).get(0).param("materialsType"));
        assertEquals("头盔", texts(more.findViewById(R.id.title)));
        assertEquals("item 3-0 +5 20 穿戴", texts(row(list, "item 3-0")));

        click(row(list, "item 3-0").findViewById(R.id.goods_operation));
        // Wearing an item reloads the slot's list, which shows up as a second page call.
        idleUntil(() -> server.calls(ISLAND, PAGE).size() == 2);
        assertEquals("530", server.calls(ISLAND, "island/playerPackage/handler").get(0).param("playerPackageId"));
        assertTrue(customToast(), customToast().matches("穿戴成功 .*\\+5"));

        // Closing the layer refreshes the grid, which shows up as a second decorateList call.
        tap(more.findViewById(R.id.close));
        idleUntil(() -> server.calls(ISLAND, "island/playerPackage/decorateList").size() == 2);
    }

    @Test
    public void aPetSlotDeploysAPet() {
        click(openSpoils().findViewById(R.id.war_pet));
        PetActivity pets = next(PetActivity.class);
        GridView grid = pets.findViewById(R.id.pet_box);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("3", server.calls(ISLAND, "island/playerPackage/decorateList").get(0).param("packageType"));
        elapse(50);
        // The fourth slot holds no pet and shows the not-deployed text.
        assertEquals("未上阵", texts(grid.getChildAt(3)));

        GoodsMoreLayer more = openSlot(pets, grid, 0);
        assertEquals("攻宠", texts(more.findViewById(R.id.title)));
        ListView list = more.findViewById(R.id.listView);
        click(row(list, "item 6-1").findViewById(R.id.goods_operation));
        idleUntil(() -> !server.calls(ISLAND, "island/playerPackage/handler").isEmpty());
        // The handler call is awaited first and then the toast, whose end carries the pet's +6.
        idleUntil(() -> customToast().startsWith("出场成功"));
        assertTrue(customToast(), customToast().endsWith("+6"));
    }

    private GoodsMoreLayer openSlot(Activity activity, GridView grid, int slot) {
        // performItemClick calls the grid's item listener directly, without touch events; after
        // 500 ms the layer is looked up on the activity.
        grid.performItemClick(grid.getChildAt(slot), slot, grid.getItemIdAtPosition(slot));
        elapse(500);
        GoodsMoreLayer more = find(activity, GoodsMoreLayer.class);
        ListView list = more.findViewById(R.id.listView);
        // Each slot's list holds two items in the server data.
        idleUntil(() -> rows(list) == 2);
        return more;
    }

    /** Drags the list up, as a finger would, until its last row shows, and lets go. */
    private static void dragToEnd(ListView list) {
        // A short idle first lets the list lay out, so its width and height are known.
        elapse(50);
        float x = list.getWidth() / 2f;
        float from = list.getHeight() - 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        // Twenty moves of 200 px each, 200 ms apart, carry the finger from 5 px above the bottom
        // to 4000 px higher; the UP event comes at that same point at 8000 ms.
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 200, MotionEvent.ACTION_MOVE, x, from - step * 200, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 8000, MotionEvent.ACTION_UP, x, from - 4000, 0));
        elapse(50);
    }
}
