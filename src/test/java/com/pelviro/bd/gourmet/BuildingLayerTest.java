/*
 * Opens the restaurant dialog from the game home and checks three cases against the stub
 * GameServer. In the own restaurant, a tap on the pot sends a cooking call, and the fire and
 * cooking mark show. A coin with its income then appears at the first table, and tapping it
 * collects it. Closing the layer asks for reminders and one more player detail. A friend's
 * restaurant hides the pot but still fills its tables. A cooking answer with code 66001 brings up
 * a prompt whose confirm starts PurchaseActivity.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import com.pelviro.bd.gourmet.layer.BuildingLayer;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The restaurant (BuildingLayer) from the home's building: the own one cooks, a friend's is
 * view-only, and the cook limit prompts.
 */
public class BuildingLayerTest extends GourmetFlow {
    private BuildingLayer openOwn() {
        enter();
        click(game.findViewById(R.id.main_building_lg));
        return waitDialog(BuildingLayer.class);
    }

    @Test
    public void cookingServesTheNextDishAndItsCoinsAreCollected() {
        BuildingLayer layer = openOwn();
        // The pot is the cooking trigger; the request names the package item to cook by its id.
        click(layer.findViewById(R.id.building_pot_box));
        // The first food (type 2) of the fitments is cooked.
        assertEquals("302", called("food/playerPackage/cooking").param("playerPackageId"));
        playUntil(() -> layer.findViewById(R.id.building_fire).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, layer.findViewById(R.id.building_cook_taking).getVisibility());

        // The dish goes to the first table (the chairs of type 7), is eaten and leaves its income.
        View table = layer.findViewById(R.id.building_pos_1);
        View coin = table.findViewById(R.id.building_coin);
        playUntil(() -> coin.getVisibility() == View.VISIBLE);
        // The income shown at the table is the value the server's stub data gives for this dish.
        assertEquals("30", text(table, R.id.building_coin_text));
        assertEquals(View.VISIBLE, layer.findViewById(R.id.building_cook_take).getVisibility());

        click(coin);
        playUntil(() -> coin.getVisibility() != View.VISIBLE);

        // Leaving after a cook refreshes the reminders and the player.
        int infos = server.calls(HOST, "food/playerInfo/detail").size();
        click(layer.findViewById(R.id.close));
        called("food/playerPackage/buildRemind");
        called("food/playerInfo/detail", infos + 1);
    }

    @Test
    public void aFriendsRestaurantIsViewOnly() {
        enter();
        click(game.findViewById(R.id.main_friend_lg));
        idleUntil(() -> text(R.id.friend_name).equals("好友20001"));
        click(game.findViewById(R.id.friend_building_lg));
        BuildingLayer layer = waitDialog(BuildingLayer.class);

        // The pot is hidden in a friend's restaurant, which is what makes the layer view-only.
        assertEquals(View.INVISIBLE, layer.findViewById(R.id.building_pot_box).getVisibility());
        ImageView food = layer.findViewById(R.id.building_pos_1).findViewById(R.id.building_food);
        // The table's food image is filled as the layer plays, even though a friend's restaurant
        // cannot cook.
        playUntil(() -> food.getDrawable() != null);
        assertEquals(View.VISIBLE, layer.findViewById(R.id.building_pos_2).findViewById(R.id.building_table).getVisibility());
    }

    @Test
    public void theCookLimitOffersTheShop() {
        // The cooking call fails with 66001 and no data, the answer the layer turns into the limit
        // prompt.
        server.override(HOST, "food/playerPackage/cooking", GameServer.envelope("66001", "limit", null));
        BuildingLayer layer = openOwn();
        click(layer.findViewById(R.id.building_pot_box));
        CustomDialog prompt = waitDialog(CustomDialog.class);
        assertEquals("做菜次数达到上限了，是否开通特权增加次数", text(prompt, R.id.tv_info));
        click(prompt.findViewById(R.id.btn_confirm));
        started(PurchaseActivity.class);
    }
}
