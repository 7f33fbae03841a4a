/*
 * Drives the take-out orders screen from the home against the GameServer. orders() waits for its
 * three rows. open() opens the first row's detail and waits for its title, and the tests then
 * either take the order or, with an overridden VIP detail, are sent to the shop. The shared orders
 * field is set by orders() and read by open(), so orders() runs first. The recorded list, detail
 * and taking calls check the player ids and the order id sent.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.GameServer.envelope;
import static stubs.GameServer.obj;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.OutOrderDetailLayer;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.GameServer;
import stubs.Host;

/** The take-out orders, one taken and cooked. */
public class TakeOutTest extends PlayFlow {
    private TakeOutActivity orders;

    private LinearLayout orders() {
        click(enter().findViewById(R.id.main_take_out));
        orders = next(TakeOutActivity.class);
        LinearLayout box = orders.findViewById(R.id.order_box);
        // Three rows mean the list answer has been bound.
        idleUntil(() -> box.getChildCount() == 3);
        return box;
    }


    private OutOrderDetailLayer open(LinearLayout box) {
        click(box.getChildAt(0).findViewById(R.id.order_status_btn));
        elapse(300);
        OutOrderDetailLayer detail = find(orders, OutOrderDetailLayer.class);
        // The title shows the order's name only once the detail answer for order 61 is bound.
        idleUntil(() -> "外卖61".equals(text(detail, R.id.title)));
        return detail;
    }

    @Test
    public void anOrderIsTakenCookedAndPaid() {
        LinearLayout box = orders();
        long me = UserInfo.getInstance().getAccount().getPlayerId();
        assertEquals(me, Long.parseLong(server.calls(HOST, "food/playerTakeoutOrder/list").get(0).param("playerId")));
        assertEquals("查看", text(box.getChildAt(0), R.id.order_status_btn));
        assertEquals("x1.2k", text(box.getChildAt(0), R.id.order_reward_num));
        assertEquals(View.VISIBLE, box.getChildAt(1).findViewById(R.id.order_over).getVisibility());
        assertEquals("被小吴", text(box.getChildAt(2), R.id.order_user_name));
        assertEquals("完成", text(box.getChildAt(2), R.id.order_status_btn));

        OutOrderDetailLayer detail = open(box);
        GameServer.Call asked = server.calls(HOST, "food/playerTakeoutOrder/detail").get(0);
        assertEquals(61, asked.intParam("takeoutOrderId", 0));
        // The detail request names the current player as the taker, the same id the list request
        // sent.
        assertEquals(me, Long.parseLong(asked.param("takingPlayerId")));
        assertEquals("多放辣", text(detail, R.id.order_note));
        assertEquals("接单", text(detail, R.id.order_status_btn));
        // The food rows are read only after 600 ms more of clock time.
        elapse(600);
        LinearLayout foods = detail.findViewById(R.id.food_box);
        assertEquals(2, foods.getChildCount());
        assertEquals("鸡蛋", text(foods.getChildAt(0), R.id.food_name));
        assertEquals(View.INVISIBLE, foods.getChildAt(0).findViewById(R.id.food_flag).getVisibility());
        assertEquals(View.VISIBLE, foods.getChildAt(1).findViewById(R.id.food_flag).getVisibility());

        // Taking it: the cooking shows, the list reloads, then the awards; closing them closes the order.
        click(detail.findViewById(R.id.order_status_btn));
        called("food/playerTakeoutOrder/taking");
        idleUntil(() -> detail.findViewById(R.id.cookingBox).getVisibility() == View.VISIBLE);
        // Taking the order requests the list again, so this is the list's second call.
        called("food/playerTakeoutOrder/list", 2);
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        idle();
        assertTrue(Host.dump(latestDialog().getWindow().getDecorView()).contains("x200"));
        click(latestDialog().findViewById(R.id.btn_confirm));
        elapse(300);
        // Confirming the award dialog removed the detail layer from the screen.
        assertNull(find(orders, OutOrderDetailLayer.class));
    }

    @Test
    public void aVipOrderSendsANonVipToTheShop() {
        // The detail answer now marks the order as VIP with vipOrder 1, for another player id 7.
        server.override(HOST, "food/playerTakeoutOrder/detail", envelope("200", "ok",
                obj("id", 61, "playerId", 7, "vipOrder", 1, "orderName", "外卖61", "awardNum", 1200, "status", 1)));
        OutOrderDetailLayer detail = open(orders());
        assertEquals("开通VIP", text(detail, R.id.order_status_btn));
        click(detail.findViewById(R.id.order_status_btn));
        started(PurchaseActivity.class);
        // The button opened the shop and sent no taking request.
        assertEquals(0, server.calls(HOST, "food/playerTakeoutOrder/taking").size());
    }
}
