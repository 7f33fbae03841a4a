/*
 * Drives the stage list opened through the adventure layer and checks its rows, paging requests,
 * the intro story, the tries counter and what a tapped stage leads to. Paging is triggered by
 * calling the list's own scroll listener at rest and by a pull gesture built from touch events.
 * The type and customsId of each page request are read from the server's recorded calls. A tap
 * either shows a toast, opens the out-of-tries dialog leading to the shop, or asks for
 * FightActivity with the stage's extras. The other tests override the page endpoint with a failed
 * reply or a reply without stages.
 */
package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;

import static stubs.GameServer.MONKEY;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;

/**
 * Stages (TaskActivity), entered through the adventure layer: the list and its paging, locks,
 * stars and tries, the intro story, and what a tap on a stage leads to.
 */
public class TaskTest extends PlayFlow {
    /**
     * The stage page endpoint; its calls are read in order, first the initial load, then the later
     * pages.
     */
    private static final String PAGE = "monkeydu/app/section/customs/pageList";

    @Test
    public void stagesShowLocksStarsTriesAndTheIntroStoryPageOnAndStartAFight() {
        TaskActivity task = stages();
        ListView list = task.findViewById(R.id.listView);
        assertEquals("当天剩余次数:3", text(task, R.id.task_free_num));
        // Positions count the list header at 0, so stage n is at position n.
        assertEquals("第1关", text(row(list, 1), R.id.task_name));
        // Stage 1: three stars, open; stage 3: one star; stage 4: locked.
        assertNull(((ImageView) row(list, 1).findViewById(R.id.task_star3)).getColorFilter());
        assertNotNull(((ImageView) row(list, 3).findViewById(R.id.task_star2)).getColorFilter());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.task_lock).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.task_lock).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.task_unlock).getVisibility());
        // The section's intro story (startPlotId 11) plays over the list.
        assertNotNull(awaitLayer(task, "StoryLayer"));
        assertTrue(server.calls(MONKEY, "monkeydu/app/plot/detail").stream().anyMatch(c -> c.param("plotId").equals("11")));

        // Scrolled to the end: the page after the last stage.
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Header and footer plus eight stages once the second page has been added.
        idleUntil(() -> list.getAdapter().getCount() == 2 + 8);
        // The second page call asks with type 1 for the stages after customsId 4, the last one
        // shown.
        GameServer.Call page = server.calls(MONKEY, PAGE).get(1);
        assertEquals("1", page.param("type"));
        assertEquals("4", page.param("customsId"));

        // Pulled down at the top: the page before the first stage, of which there is none.
        pull(list, 0, 400);
        // The header's state text changes once the earlier-page request has answered with nothing.
        idleUntil(() -> text(list, R.id.tv_listview_header_state).equals("加载结束"));
        // The third call asks with type 2 for the stages before customsId 1; the count stays at 10
        // since none come back.
        page = server.calls(MONKEY, PAGE).get(2);
        assertEquals("2", page.param("type"));
        assertEquals("1", page.param("customsId"));
        assertEquals(2 + 8, list.getAdapter().getCount());

        // Position 5 is a locked stage: only a toast appears, and no activity is asked for.
        tapRow(list, 5);
        assertEquals("请先解锁前面关卡", ShadowToast.getTextOfLatestToast());
        assertFalse(asked());

        // Stage 2 starts a fight; its extras carry the stage's customsId and playerSectionId.
        tapRow(list, 2);
        Intent fight = started(FightActivity.class);
        assertEquals("task", fight.getStringExtra("from"));
        assertEquals(2, fight.getIntExtra("customsId", 0));
        assertEquals(102, fight.getIntExtra("playerSectionId", 0));
    }

    /** A finger pulling the list down from y0 to y1. */
    private static void pull(ListView list, float y0, float y1) {
        // All three events share one down time and step on by 100 ms each; idle then lets the list
        // handle the gesture.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y1, 0));
        idle();
    }

    @Test
    public void withoutTriesTheDialogLeadsToTheShopAndAVipIsAskedToComeTomorrow() {
        // One stage and zero tries, with no intro story.
        server.override(MONKEY, PAGE, GameServer.envelope("200", "ok", obj("freeNum", 0, "startPlotId", 0,
                "customsList", arr(obj("customsId", 1, "playerSectionId", 101, "name", "第1关", "lock", 2, "starNum", 0)))));
        TaskActivity task = stages();
        ListView list = task.findViewById(R.id.listView);
        assertEquals("当天剩余次数:0", text(task, R.id.task_free_num));

        tapRow(list, 1);
        // With no tries left, the tap plays the out-of-tries sound and opens a dialog rather than
        // a fight.
        assertEquals("/sound/needcishu", lastSound());
        Dialog dialog = latestDialog();
        assertEquals("冒险次数不足，开通特权增加挑战次数", text(dialog, R.id.tv_info));
        click(dialog.findViewById(R.id.btn_confirm));
        PurchaseActivity shop = next(PurchaseActivity.class);

        // Bought a membership meanwhile; closing the shop refreshes the player.
        server.setPaid(MONKEY, true);
        click(shop.findViewById(R.id.btn_close));
        // The shop finishes itself; ended drives its pause, stop and destroy so that the closing
        // refresh runs.
        ended(shop);
        idleUntil(() -> com.pelviro.bd.monkey.manager.UserInfo.getInstance().getUser().hasVip());

        // A VIP with no tries left gets only a toast: no dialog and no started activity.
        tapRow(list, 1);
        assertEquals("请明天再来挑战", ShadowToast.getTextOfLatestToast());
        assertFalse(asked());
    }

    @Test
    public void aFailedStageListShowsTheServersMessageAndNoStage() {
        server.override(MONKEY, PAGE, GameServer.envelope("500", "关卡加载失败，请稍后再试", null));
        // Uses adventure() rather than stages(), since stages() would wait for a tries text that
        // never comes.
        TaskActivity task = adventure(R.id.adventure_task, TaskActivity.class);
        idleUntil(() -> "关卡加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed reply leaves the list without any adapter at all.
        assertNull(((ListView) task.findViewById(R.id.listView)).getAdapter());
        assertEquals("", text(task, R.id.task_free_num));
    }

    @Test
    public void aStagePageWithoutAStageListShowsTheTriesAndNoStage() {
        // A successful reply carrying tries but no customsList.
        server.override(MONKEY, PAGE, GameServer.envelope("200", "ok", obj("freeNum", 3, "startPlotId", 0)));
        TaskActivity task = stages();
        assertEquals("当天剩余次数:3", text(task, R.id.task_free_num));
        // Only the list's header and footer.
        assertEquals(2, ((ListView) task.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
