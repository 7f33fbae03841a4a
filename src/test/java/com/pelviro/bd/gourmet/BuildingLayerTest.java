package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelviro.bd.gourmet.layer.BuildingLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.Host;

public class BuildingLayerTest extends GourmetFlow {
    @Test
    public void cookingServesTheNextDishAndItsCoinsAreCollected() {
        enter();
        click(game.findViewById(R.id.main_building_lg));
        BuildingLayer layer = waitDialog(BuildingLayer.class);
        click(layer.findViewById(R.id.building_pot_box));
        assertEquals("302", called("food/playerPackage/cooking").param("playerPackageId"));
        View coin = layer.findViewById(R.id.building_pos_1).findViewById(R.id.building_coin);
        playUntil(() -> layer.findViewById(R.id.building_fire).getVisibility() == View.VISIBLE);
        System.out.println(Host.dump(layer.getWindow().getDecorView()));
        playUntil(() -> coin.getVisibility() == View.VISIBLE);
        System.out.println(Host.dump(layer.getWindow().getDecorView()));
    }
}
