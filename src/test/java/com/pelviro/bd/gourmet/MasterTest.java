/*
 * Covers the restaurant's stats dialog opened from the home, the goods grid it leads to, a good's
 * detail, and what building that good shows. openGoods enters the game, opens MasterLayer, taps
 * one of its entries, and waits for the grid's two rows. openGood taps one cell and waits both for
 * a new detail call and for the detail's name to fill in. close taps a layer's close button and
 * waits until no layer with that tag is left. Two tests override the build call's answer with
 * error codes and check the question dialog that each code brings up, and where its confirm button
 * leads.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.pelviro.bd.gourmet.layer.BoxLayer;
import com.pelviro.bd.gourmet.layer.BuildingLayer;
import com.pelviro.bd.gourmet.layer.MasterLayer;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The restaurant's stats (MasterLayer) from the home, the goods grid (MasterActivity), a good's
 * detail (GoodsDetailLayer) and its build (OperateSuccessLayer), and what a build short of
 * materials or coins offers.
 */
public class MasterTest extends GourmetFlow {
    /**
     * entry is the id of a MasterLayer row, such as ll_food, ll_cook or ll_room. The wait for two
     * rows matters because later taps index rows 0 and 1 directly.
     */
    private MasterActivity openGoods(int entry) {
        enter();
        click(game.findViewById(R.id.main_master));
        MasterLayer master = waitDialog(MasterLayer.class);
        click(master.findViewById(entry));
        MasterActivity goods = next(MasterActivity.class);
        ViewGroup rows = goods.findViewById(R.id.goods_box);
        idleUntil(() -> rows.getChildCount() == 2);
        return goods;
    }

    /** Taps the grid's first good (to build) and waits for its detail. */
    private View openFirstGood(MasterActivity goods) {
        return openGood(goods, 0, R.id.goods_1);
    }

    /** Taps a good of the grid and waits until its detail shows. */
    private View openGood(MasterActivity goods, int row, int place) {
        // The detail calls already made are counted first, so the wait below sees the call from
        // this tap and not an earlier one. This matters where several goods are opened in turn:
        // the third opening waits for a third call.
        int details = server.calls(HOST, "food/playerPackage/detail").size();
        ViewGroup rows = goods.findViewById(R.id.goods_box);
        click(rows.getChildAt(row).findViewById(place));
        View detail = layer(goods, "GoodsDetailLayer");
        assertNotNull(detail);
        called("food/playerPackage/detail", details + 1);
        // The detail's name is filled from the answer after the call, so the test waits for text
        // rather than for the call alone.
        playUntil(() -> !text(detail, R.id.goods_now_detail_name).isEmpty());
        return detail;
    }

    private void close(MasterActivity goods, View layer, String tag) {
        click(layer.findViewById(R.id.close));
        playUntil(() -> layer(goods, tag) == null);
    }

    @Test
    public void theStatsOpenTheGoodsGrid() {
        enter();
        click(game.findViewById(R.id.main_master));
        MasterLayer master = waitDialog(MasterLayer.class);
        // The stats fill in after their answer arrives, so the test waits on one field and then
        // reads the rest directly.
        idleUntil(() -> text(master, R.id.detail_client).equals("(40)"));
        assertEquals("8.64w", text(master, R.id.detail_coin));
        assertEquals("(15)", text(master, R.id.detail_cooking));
        assertEquals("(12)", text(master, R.id.detail_delicacy));
        assertEquals(View.VISIBLE, master.findViewById(R.id.tv_cook_news).getVisibility());
        assertEquals(View.INVISIBLE, master.findViewById(R.id.tv_food_news).getVisibility());

        click(master.findViewById(R.id.ll_room));
        // The room entry is only checked through the intent it starts, with type 1. The cook entry
        // is then actually brought up with next so its grid can be inspected.
        assertEquals(1, started(MasterActivity.class).getIntExtra("type", 0));
        click(master.findViewById(R.id.ll_cook));
        MasterActivity cooks = next(MasterActivity.class);
        // The cook grid asks its page with comboType 2, and its title carries the cooking total of
        // 15 that the stats showed.
        assertEquals("2", called("food/playerPackage/page").param("comboType"));
        assertEquals("厨艺总分:15", text(cooks, R.id.title));
        ViewGroup rows = cooks.findViewById(R.id.goods_box);
        idleUntil(() -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0).findViewById(R.id.goods_1);
        idleUntil(() -> text(first, R.id.goods_name).equals("小李"));
        // Not yet recruited: the lose mark instead of the level.
        assertEquals(View.VISIBLE, first.findViewById(R.id.goods_lose).getVisibility());
        View second = rows.getChildAt(0).findViewById(R.id.goods_2);
        assertEquals("老王", text(second, R.id.goods_name));
        assertEquals("3", text(second, R.id.goods_lv));
    }

    @Test
    public void researchingAFoodShowsItsSuccessAndReloadsTheGrid() {
        MasterActivity goods = openGoods(R.id.ll_food);
        View detail = openFirstGood(goods);
        // The first good of the food grid is asked with mark 300. The build then sends the same
        // mark to the up call.
        assertEquals("300", called("food/playerPackage/detail").param("mark"));
        assertEquals("番茄炒蛋", text(detail, R.id.title));
        assertEquals("研制", text(detail, R.id.materials_use_btn_name));
        assertEquals("5/3", text(detail, R.id.materials_use_num));
        assertEquals("200", text(detail, R.id.materials_use_money_num));

        click(detail.findViewById(R.id.materials_use_btn_name));
        assertEquals("300", called("food/playerPackage/up").param("mark"));
        idleUntil(() -> layer(goods, "OperateSuccessLayer") != null);
        View success = layer(goods, "OperateSuccessLayer");
        assertEquals("研制成功", text(success, R.id.title));
        assertEquals("番茄炒蛋", text(success, R.id.building_box_name));

        // Leaving both layers reloads the grid.
        click(success.findViewById(R.id.btn_confirm));
        click(detail.findViewById(R.id.close));
        // The grid's second page call is checked only after the detail layer is gone.
        playUntil(() -> layer(goods, "GoodsDetailLayer") == null);
        called("food/playerPackage/page", 2);
    }

    @Test
    public void aCooksDetailShowsItsTrainingStarAndTopLevel() {
        MasterActivity goods = openGoods(R.id.ll_cook);
        View trained = openGood(goods, 0, R.id.goods_2);
        // Row 0's second cell is the good with mark 201, which offers training and shows its level
        // attributes.
        assertEquals("201", called("food/playerPackage/detail").param("mark"));
        assertEquals("培训", text(trained, R.id.materials_use_btn_name));
        assertEquals("Lv.3", text(trained, R.id.goods_lv_detail));
        assertEquals("收入:", text(trained, R.id.goods_lv_detail_attr1_name));
        assertEquals("厨艺:", text(trained, R.id.goods_lv_detail_attr2_name));
        assertEquals("8", text(trained, R.id.goods_lv_detail_attr2_num));
        close(goods, trained, "GoodsDetailLayer");

        // Row 1's first cell can be starred: it shows two current stars and three at the next
        // step. After the star-up with mark 202, the success layer also shows two stars.
        View starred = openGood(goods, 1, R.id.goods_1);
        assertEquals("升星", text(starred, R.id.materials_use_btn_name));
        assertEquals(2, ((ViewGroup) starred.findViewById(R.id.goods_now_detail_stars)).getChildCount());
        assertEquals(3, ((ViewGroup) starred.findViewById(R.id.goods_step_detail_stars)).getChildCount());
        click(starred.findViewById(R.id.materials_use_btn_name));
        assertEquals("202", called("food/playerPackage/up").param("mark"));
        idleUntil(() -> layer(goods, "OperateSuccessLayer") != null);
        View success = layer(goods, "OperateSuccessLayer");
        assertEquals("升星成功", text(success, R.id.title));
        assertEquals(2, ((ViewGroup) success.findViewById(R.id.step_box_stars)).getChildCount());
        close(goods, success, "OperateSuccessLayer");
        close(goods, starred, "GoodsDetailLayer");

        // Row 1's second cell is at top level, so the max-level box replaces the use box and the
        // level reads Lv.5.
        View top = openGood(goods, 1, R.id.goods_2);
        assertEquals(View.VISIBLE, top.findViewById(R.id.materials_max_level_box).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.materials_use_box).getVisibility());
        assertEquals("Lv.5", text(top, R.id.goods_lv_detail));
    }

    @Test
    public void aMaterialShortOffersWhereToGetIt() {
        // The short answer carries the path and the material's name, and the question dialog's
        // text is built from that name.
        server.override(HOST, "food/playerPackage/up", GameServer.envelope("61005", "short",
                GameServer.obj("gainPath", 1, "pathId", 0, "materialsName", "木材")));
        MasterActivity goods = openGoods(R.id.ll_room);
        View detail = openFirstGood(goods);
        click(detail.findViewById(R.id.materials_use_btn_name));
        CustomDialog ask = waitDialog(CustomDialog.class);
        assertEquals("木材不够，是否前往抽卡获取?", text(ask, R.id.tv_info));
        // A refused build brings up no success layer. Confirming the question opens the box
        // dialog.
        assertNull(layer(goods, "OperateSuccessLayer"));
        click(ask.findViewById(R.id.btn_confirm));
        waitDialog(BoxLayer.class);
    }

    @Test
    public void coinsShortOpenTheOwnRestaurant() {
        // With this code, the server's message shows both as a toast and in the question.
        // Confirming opens the own building with its pot box visible.
        server.override(HOST, "food/playerPackage/up", GameServer.envelope("61008", "金币不足", null));
        MasterActivity goods = openGoods(R.id.ll_room);
        View detail = openFirstGood(goods);
        click(detail.findViewById(R.id.materials_use_btn_name));
        CustomDialog ask = waitDialog(CustomDialog.class);
        assertEquals("金币不足，是否前往餐厅做菜获取", text(ask, R.id.tv_info));
        assertEquals("金币不足", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(ask.findViewById(R.id.btn_confirm));
        BuildingLayer own = waitDialog(BuildingLayer.class);
        assertEquals(View.VISIBLE, own.findViewById(R.id.building_pot_box).getVisibility());
    }
}
