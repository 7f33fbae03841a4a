/*
 * Drives the island activity layer, opened from the home's main_box, against the GameServer on the
 * ISLAND host. openActivities() enters the island and checks the sign and box badges. The sign
 * test claims a prize card through the permit draw and sends a VIP card to the shop. The box test
 * takes a free draw through the lottery draw, then sends a ten draw that is short of gems to the
 * shop. Recorded draw and player calls check what was sent and how often.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.pelviro.bd.island.item.SignItem;
import com.pelviro.bd.island.layer.ActivityLayer;
import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.bd.island.layer.BoxLayer;
import com.pelviro.bd.island.layer.SignLayer;
import com.pelviro.bd.island.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The activity layer from the home's main_box: the sign-in prizes and the draws.
 */
public class ActivityLayerTest extends IslandFlow {
    private static final String ISLAND = GameServer.ISLAND;

    private ActivityLayer openActivities() {
        enterIsland();
        tap(view(R.id.main_box));
        ActivityLayer layer = layer(ActivityLayer.class);
        assertEquals(View.VISIBLE, layer.findViewById(R.id.tv_sign_news).getVisibility());
        assertEquals(View.VISIBLE, layer.findViewById(R.id.tv_box_news).getVisibility());
        assertEquals(View.INVISIBLE, layer.findViewById(R.id.tv_share_news).getVisibility());
        return layer;
    }

    private SignItem card(LinearLayout grid, int row, int id) {
        // Each grid row is tagged box plus its index and holds two cards; with the five cards
        // listed below, row 2's goods_2 stays hidden.
        return grid.findViewWithTag("box" + row).findViewById(id);
    }

    @Test
    public void aSignInPrizeIsClaimedAndAVipCardOpensTheShop() {
        tap(openActivities().findViewById(R.id.tv_sign));
        LinearLayout grid = layer(SignLayer.class).findViewById(R.id.goods_box);
        // Three rows mean the sign answer has been bound.
        idleUntil(() -> grid.getChildCount() == 3);
        // Sorted by login day, the VIP card first on a day: 宝石 (VIP), 金币 | 苹果, 木剑 | 小猫.
        assertEquals("宝石 x5", texts(card(grid, 0, R.id.goods_1)));
        assertEquals(View.VISIBLE, card(grid, 0, R.id.goods_1).findViewById(R.id.sign_vip).getVisibility());
        assertEquals(View.VISIBLE, card(grid, 0, R.id.goods_2).findViewById(R.id.sign_get_box).getVisibility());
        SignItem apple = card(grid, 1, R.id.goods_1);
        assertEquals(View.VISIBLE, apple.findViewById(R.id.sign_status_k).getVisibility());
        assertEquals(View.INVISIBLE, card(grid, 2, R.id.goods_2).getVisibility());

        // The player request count before the claim, so the home's later request can be seen.
        int infoCalls = server.calls(ISLAND, "island/playerInfo/detail").size();
        click(apple);
        // The award layer and the card's new state come in two posts of the claim's answer.
        idleUntil(() -> latestDialog() instanceof AwardLayer
                && apple.findViewById(R.id.sign_get_box).getVisibility() == View.VISIBLE);
        // The claim goes through the permit draw with the apple card's prizeId 12.
        assertEquals("12", server.calls(ISLAND, "operating/permit/api/draw").get(0).param("prizeId"));
        assertEquals(View.VISIBLE, apple.findViewById(R.id.sign_get_box).getVisibility());
        assertEquals(View.INVISIBLE, apple.findViewById(R.id.sign_status_k).getVisibility());
        // 153: the home asks for the player again.
        idleUntil(() -> server.calls(ISLAND, "island/playerInfo/detail").size() > infoCalls);
        dismissDialogs();

        // Not a VIP: the VIP card opens the shop and claims nothing.
        click(card(grid, 0, R.id.goods_1));
        started(PurchaseActivity.class);
        assertEquals(1, server.calls(ISLAND, "operating/permit/api/draw").size());
    }

    @Test
    public void theFreeDrawIsTakenThenShortGemsOfferTheShop() {
        tap(openActivities().findViewById(R.id.tv_box));
        BoxLayer box = layer(BoxLayer.class);
        LinearLayout grid = box.findViewById(R.id.goods_box);
        // Two rows mean the box's prize answer has been bound.
        idleUntil(() -> grid.getChildCount() == 2);
        assertEquals("免费剩余次数:1", texts(box.findViewById(R.id.prize_free)));
        // While a free draw remains, the single draw's price is hidden.
        assertEquals(View.GONE, box.findViewById(R.id.take_one_price_box).getVisibility());
        assertEquals("x90", texts(box.findViewById(R.id.take_ten_price)));
        assertEquals("x50", texts(grid.findViewWithTag("box0").findViewById(R.id.goods_1)));
        assertEquals(View.INVISIBLE, grid.findViewWithTag("box1").findViewById(R.id.goods_2).getVisibility());

        click(box.findViewById(R.id.box_one));
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        GameServer.Call draw = server.calls(ISLAND, "operating/lottery/api/draw").get(0);
        // Parameters are recorded as strings, so they are compared to text.
        assertEquals("1", draw.param("type"));
        assertEquals("3", draw.param("groupId"));
        assertEquals("7", draw.param("lotteryId"));
        // No free draw left, not a VIP: the offer replaces the count.
        assertEquals("开通特权每天免费抽3次", texts(box.findViewById(R.id.prize_free)));
        // After the free draw, the single draw's price box shows.
        assertEquals(View.VISIBLE, box.findViewById(R.id.take_one_price_box).getVisibility());
        dismissDialogs();

        // 67 gems are short of the ten draw's 90.
        click(box.findViewById(R.id.box_ten));
        // If the dialog is not the gem prompt, the dialog's own text becomes the failure message.
        assertTrue(String.valueOf(latestDialog()), latestDialog() instanceof CustomDialog);
        assertEquals("宝石不足，是否前往获取?", texts(latestDialog().findViewById(R.id.tv_info)));
        click(latestDialog().findViewById(R.id.btn_confirm));
        started(PurchaseActivity.class);
        // The ten draw sent no request; only the earlier free draw was recorded.
        assertEquals(1, server.calls(ISLAND, "operating/lottery/api/draw").size());
    }
}
