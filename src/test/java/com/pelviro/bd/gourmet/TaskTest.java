package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.GameServer.arr;
import static stubs.GameServer.envelope;
import static stubs.GameServer.obj;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the instances list, from the trip's entry. */
public class TaskTest extends PlayFlow {
    private TaskActivity tasks() {
        click(tour().findViewById(R.id.ll_task));
        TaskActivity tasks = next(TaskActivity.class);
        awaitCall("food/instanceInfo/page");
        idleUntil(() -> ((ListView) tasks.findViewById(R.id.listView)).getAdapter() != null);
        pass(100);
        return tasks;
    }

    /** Taps the row of the list's index (the list's first position is its pull header). */
    private static View tap(TaskActivity tasks, int index) {
        return tapItem(tasks.findViewById(R.id.listView), index + 1);
    }


    @Test
    public void theListShowsFreePlaysPricesAndLocksAndARowStartsItsFight() {
        TaskActivity tasks = tasks();
        assertEquals("今日剩余免费次数:2", ((TextView) tasks.findViewById(R.id.task_free_tip)).getText().toString());
        assertEquals(View.GONE, tasks.findViewById(R.id.task_vip_take).getVisibility());
        assertEquals(10, server.calls(G, "food/instanceInfo/page").get(0).intParam("size", 0));

        View locked = tap(tasks, 2);
        assertEquals("佛跳墙", text(locked, R.id.task_name));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.task_lock).getVisibility());
        assertEquals("通关宫保鸡丁解锁", text(locked, R.id.task_lock_text));
        assertEquals("请先解锁前面关卡", ShadowToast.getTextOfLatestToast());

        View priced = tap(tasks, 1);
        assertEquals(View.VISIBLE, priced.findViewById(R.id.task_price).getVisibility());
        assertEquals("10", text(priced, R.id.task_price_text));
        Intent fight = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FightActivity.class.getName(), fight.getComponent().getClassName());
        assertEquals(2L, fight.getLongExtra("instanceId", 0));
        assertEquals(1, fight.getIntExtra("sceneType", 0));
    }

    @Test
    public void withoutFreePlaysAndGemsTheShopIsOffered() {
        server.override(G, "food/playerInfo/detail", envelope("200", "ok", obj("coin", 100, "jewel", 0, "isMember", 0)));
        server.override(G, "food/instanceInfo/page", envelope("200", "ok", obj("todayFreeNum", 0,
                "memberEverydayFreeNum", 5, "plotId", 0,
                "instanceInfos", arr(obj("id", 2, "name", "宫保鸡丁", "unlock", 1, "priceJewels", 10)))));
        TaskActivity tasks = tasks();
        assertEquals("开通特权每日免费5次", ((TextView) tasks.findViewById(R.id.task_free_tip)).getText().toString());
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.task_vip_take).getVisibility());

        tap(tasks, 0);
        assertTrue(latestDialog() instanceof CustomDialog);
        assertEquals("宝石不足，是否前往获取?",
                ((TextView) latestDialog().findViewById(R.id.tv_info)).getText().toString());
        click(latestDialog().findViewById(R.id.btn_confirm));
        next(PurchaseActivity.class);
    }
}
