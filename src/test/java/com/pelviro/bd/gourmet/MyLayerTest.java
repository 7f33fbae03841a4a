/*
 * Tests the own home after enter() against the stubbed server. It checks the coin and diamond
 * texts, the grey VIP icon, and the red dots. It collects the room coins, both when the server
 * accepts and when it refuses. It taps each entry to see which dialog it shows or which activity
 * it starts, and ends on the friend entry, which starts none.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.pelviro.bd.gourmet.layer.BoxLayer;
import com.pelviro.bd.gourmet.layer.BuildingLayer;
import com.pelviro.bd.gourmet.layer.MasterLayer;
import com.pelviro.bd.gourmet.layer.MsgLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;

/**
 * The own home (MyLayer): coins, diamonds, VIP and red dots, the room coins' collection and the
 * entries.
 */
public class MyLayerTest extends GourmetFlow {
    @Test
    public void theHomeShowsCoinsTheGreyVipAndTheRedDots() {
        enter();
        assertEquals("1200", text(R.id.main_coin_text));
        assertEquals("30", text(R.id.main_diamond_text));
        // Not a member: the VIP icon is grey.
        assertNotNull(((ImageView) game.findViewById(R.id.main_vip_lg)).getColorFilter());
        // The box dot shows after its answer, so the test waits on it before checking the other
        // dots.
        idleUntil(() -> game.findViewById(R.id.main_box_news).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, game.findViewById(R.id.main_msg_news).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.main_master_news).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.main_task_news).getVisibility());
    }

    @Test
    public void collectingTheRoomCoinsAddsThemToTheCoins() {
        enter();
        View bubble = game.findViewById(R.id.main_room_coin);
        idleUntil(() -> bubble.getVisibility() == View.VISIBLE);
        // The reminder calls are counted before the tap, so that a new remind call after the
        // collection can be told apart.
        int reminds = server.calls(HOST, "food/playerPackage/remind").size();
        click(bubble);
        assertEquals("10001", called("food/playerInfo/takeCoin").param("playerId"));
        // The 50 collected coins are added to the 1200 shown, giving 1250, and the toast names the
        // same 50.
        idleUntil(() -> text(R.id.main_coin_text).equals("1250"));
        assertEquals("金币+50", ShadowToast.getTextOfLatestToast());
        // The reminders are asked again.
        called("food/playerPackage/remind", reminds + 1);
    }

    @Test
    public void aRefusedCollectionShowsTheServersMessageAndKeepsTheCoins() {
        // The collection answers code 500 with a message. That message must appear as a toast, and
        // the coins must stay at 1200.
        server.override(HOST, "food/playerInfo/takeCoin", GameServer.envelope("500", "稍后再来收金币", null));
        enter();
        View bubble = game.findViewById(R.id.main_room_coin);
        idleUntil(() -> bubble.getVisibility() == View.VISIBLE);
        click(bubble);
        called("food/playerInfo/takeCoin");
        idleUntil(() -> "稍后再来收金币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1200", text(R.id.main_coin_text));
    }

    @Test
    public void theEntriesOpenTheirScreens() {
        enter();
        click(game.findViewById(R.id.main_box));
        // Each dialog is dismissed at once, so the next entry is tapped on the home with nothing
        // over it.
        waitDialog(BoxLayer.class).dismiss();
        click(game.findViewById(R.id.main_msg));
        waitDialog(MsgLayer.class).dismiss();
        click(game.findViewById(R.id.main_master));
        waitDialog(MasterLayer.class).dismiss();
        click(game.findViewById(R.id.main_building_lg));
        waitDialog(BuildingLayer.class).dismiss();
        idle();

        click(game.findViewById(R.id.main_task));
        started(TourActivity.class);
        click(game.findViewById(R.id.main_setting));
        started(UserCenterActivity.class);
        click(game.findViewById(R.id.main_take_out));
        // The take-out is opened for the player's own id 10001, the same id the coin collection
        // sends.
        assertEquals(10001, started(TakeOutActivity.class).getLongExtra("playerId", 0));
        click(game.findViewById(R.id.main_diamond));
        started(PurchaseActivity.class);
        // The diamond entry, the VIP icon and the marquee each start the purchase screen.
        click(game.findViewById(R.id.main_vip_lg));
        started(PurchaseActivity.class);
        click(game.findViewById(R.id.marquee_box));
        started(PurchaseActivity.class);

        // The friend entry switches to the friend layer within the same activity. No further
        // activity has been started after the ones already checked.
        click(game.findViewById(R.id.main_friend_lg));
        idleUntil(() -> friendLayer().getVisibility() == View.VISIBLE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
