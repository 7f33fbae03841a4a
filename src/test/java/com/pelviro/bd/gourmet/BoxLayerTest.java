package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.BoxLayer;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The box (BoxLayer) from the home: its prizes, a free single draw with its awards (AwardLayer),
 * and a ten draw the diamonds do not cover.
 */
public class BoxLayerTest extends GourmetFlow {
    private BoxLayer open() {
        enter();
        click(game.findViewById(R.id.main_box));
        BoxLayer box = waitDialog(BoxLayer.class);
        idleUntil(() -> text(box, R.id.take_ten_price).equals("x180"));
        return box;
    }

    @Test
    public void aFreeSingleDrawShowsTheAwards() {
        BoxLayer box = open();
        assertEquals("1", called("operating/lottery/api/dial").param("type"));
        // 5 prizes, two a row: the last row's second place stays empty.
        ViewGroup rows = box.findViewById(R.id.goods_box);
        assertEquals(3, rows.getChildCount());
        assertEquals("x3", text(rows.getChildAt(1).findViewById(R.id.goods_1), R.id.goods_num));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.goods_2).findViewById(R.id.goods_vip).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.goods_2).getVisibility());
        // One free draw: no price on the single draw.
        assertEquals(View.GONE, box.findViewById(R.id.take_one_price_box).getVisibility());
        assertTrue(text(box, R.id.prize_free).endsWith("1"));

        click(box.findViewById(R.id.box_one));
        GameServer.Call draw = called("operating/lottery/api/draw");
        assertEquals("1", draw.param("type"));
        assertEquals("3", draw.param("groupId"));
        assertEquals("7", draw.param("lotteryId"));
        AwardLayer award = waitDialog(AwardLayer.class);
        ViewGroup goods = award.findViewById(R.id.goods_box);
        assertEquals(2, goods.getChildCount());
        assertEquals("金币", text(goods.getChildAt(0), R.id.goods_name));
        assertEquals("x100", text(goods.getChildAt(0), R.id.goods_num));
        assertEquals("番茄", text(goods.getChildAt(1), R.id.goods_name));

        // The free draw is spent: the price shows, and a non-member is offered the VIP's draws.
        assertEquals(View.VISIBLE, box.findViewById(R.id.take_one_price_box).getVisibility());
        assertEquals("开通特权每天免费抽3次", text(box, R.id.prize_free));
        click(award.findViewById(R.id.btn_confirm));
        assertTrue(!award.isShowing() && box.isShowing());
    }

    @Test
    public void aTenDrawWithoutTheDiamondsOffersTheShop() {
        BoxLayer box = open();
        click(box.findViewById(R.id.box_ten));
        CustomDialog ask = waitDialog(CustomDialog.class);
        assertEquals("宝石不足，是否前往获取?", text(ask, R.id.tv_info));
        click(ask.findViewById(R.id.btn_confirm));
        started(PurchaseActivity.class);
        assertTrue(server.calls(HOST, "operating/lottery/api/draw").isEmpty());
    }
}
