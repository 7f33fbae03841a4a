/*
 * Drives the instances list from the food trip's task entry against the GameServer. tasks() waits
 * for the first page and its adapter, and tap() taps a row and rebuilds it by list index. drag()
 * sends slow touch drags that make the pull list ask for the page after the last row or the page
 * before the first. pages() filters the recorded page requests by their type, and overrides cover
 * a player with no free plays and no gems.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.GameServer.arr;
import static stubs.GameServer.envelope;
import static stubs.GameServer.obj;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.GameServer;

/** The instances list, from the trip's entry. */
public class TaskTest extends PlayFlow {
    private TaskActivity tasks() {
        click(tour().findViewById(R.id.ll_task));
        TaskActivity tasks = next(TaskActivity.class);
        called("food/instanceInfo/page");
        // The adapter is set only after the first page's answer, so its presence marks the list as
        // loaded.
        idleUntil(() -> ((ListView) tasks.findViewById(R.id.listView)).getAdapter() != null);
        elapse(100);
        return tasks;
    }

    /** Taps the row of the list's index (the list's first position is its pull header). */
    private static View tap(TaskActivity tasks, int index) {
        ListView list = tasks.findViewById(R.id.listView);
        // Both the tap and the rebuilt row use the shifted position, so tap(tasks, 2) hits adapter
        // position 3.
        tapRow(list, index + 1);
        return row(list, index + 1);
    }

    @Test
    public void theListShowsFreePlaysPricesAndLocksAndARowStartsItsFight() {
        TaskActivity tasks = tasks();
        assertEquals("今日剩余免费次数:2", text(tasks, R.id.task_free_tip));
        assertEquals(View.GONE, tasks.findViewById(R.id.task_vip_take).getVisibility());
        // The first page asks for ten instances.
        assertEquals(10, server.calls(HOST, "food/instanceInfo/page").get(0).intParam("size", 0));

        View locked = tap(tasks, 2);
        assertEquals("佛跳墙", text(locked, R.id.task_name));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.task_lock).getVisibility());
        assertEquals("通关前一关解锁", text(locked, R.id.task_lock_text));
        assertEquals("请先解锁前面关卡", ShadowToast.getTextOfLatestToast());

        View priced = tap(tasks, 1);
        assertEquals(View.VISIBLE, priced.findViewById(R.id.task_price).getVisibility());
        assertEquals("20", text(priced, R.id.task_price_text));
        // started returns the launched Intent; the priced row at index 1 starts instance 2 with
        // sceneType 1.
        Intent fight = started(FightActivity.class);
        assertEquals(2L, fight.getLongExtra("instanceId", 0));
        assertEquals(1, fight.getIntExtra("sceneType", 0));
    }

    /** A finger's drag over the list from y0 to y1, slow enough not to fling. */
    private static void drag(ListView list, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 100 ms apart, walk evenly from y0 to y1: for 380 to 20, the first lands
            // at 344 and the tenth at 20.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        }
        // The lift comes 1 s after the last move, so the list sees no fling speed.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, y1, 0));
        elapse(100);
    }

    /** The page requests of a paging type (1 after an id, 2 before it). */
    private List<GameServer.Call> pages(int type) {
        List<GameServer.Call> found = new ArrayList<>();
        for (GameServer.Call c : server.calls(HOST, "food/instanceInfo/page")) {
            if (c.intParam("type", 0) == type) {
                found.add(c);
            }
        }
        return found;
    }

    @Test
    public void pullingTheListPagesAfterTheLastAndBeforeTheFirst() {
        TaskActivity tasks = tasks();
        ListView list = tasks.findViewById(R.id.listView);
        // Ten instances plus two extra positions, one of them the pull header.
        assertEquals(10 + 2, list.getAdapter().getCount());

        drag(list, 380, 20);
        drag(list, 380, 20);
        idleUntil(() -> pages(1).size() >= 1);
        assertEquals(10, pages(1).get(0).intParam("instanceId", 0));
        // Two more rows arrive; adapter position 12 then holds the twelfth instance, since
        // position 0 is the header.
        idleUntil(() -> list.getAdapter().getCount() == 12 + 2);
        assertEquals("叫花鸡", text(list.getAdapter().getView(12, null, list), R.id.task_name));

        list.setSelection(0);
        elapse(100);
        // Back at the top, a downward drag pulls the header and asks for the page before
        // instanceId 1.
        drag(list, 10, 400);
        idleUntil(() -> pages(2).size() == 1);
        assertEquals(1, pages(2).get(0).intParam("instanceId", 0));
    }

    @Test
    public void withoutFreePlaysAndGemsTheShopIsOffered() {
        // A player with no jewels and no membership, and a page with no free plays left and one
        // instance costing 10 jewels.
        server.override(HOST, "food/playerInfo/detail", envelope("200", "ok", obj("coin", 100, "jewel", 0, "isMember", 0)));
        server.override(HOST, "food/instanceInfo/page", envelope("200", "ok", obj("todayFreeNum", 0,
                "memberEverydayFreeNum", 5, "plotId", 0,
                "instanceInfos", arr(obj("id", 2, "name", "宫保鸡丁", "unlock", 1, "priceJewels", 10)))));
        TaskActivity tasks = tasks();
        // With no free plays left, the tip offers the members' daily five instead of the count.
        assertEquals("开通特权每日免费5次", text(tasks, R.id.task_free_tip));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.task_vip_take).getVisibility());

        tap(tasks, 0);
        assertTrue(latestDialog() instanceof CustomDialog);
        assertEquals("宝石不足，是否前往获取?",
                text(latestDialog(), R.id.tv_info));
        click(latestDialog().findViewById(R.id.btn_confirm));
        next(PurchaseActivity.class);
    }
}
