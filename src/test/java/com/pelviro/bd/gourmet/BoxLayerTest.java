package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The box (BoxLayer) from the home, with 10 free draws: its prizes, the draws (free, then paid in
 * diamonds) with their awards (AwardLayer), and a ten draw that neither covers.
 */
public class BoxLayerTest extends GourmetFlow {
    private BoxLayer open() {
        enter();
        click(game.findViewById(R.id.main_box));
        BoxLayer box = waitDialog(BoxLayer.class);
        idleUntil(() -> text(box, R.id.take_ten_price).equals("x180"));
        return box;
    }

    /** Draws with the button and gives the awards shown, then closes them. */
    private ViewGroup draw(BoxLayer box, int button, String type, int count) {
        click(box.findViewById(button));
        assertEquals(type, called("operating/lottery/api/draw", count).param("type"));
        AwardLayer award = waitDialog(AwardLayer.class);
        ViewGroup goods = award.findViewById(R.id.goods_box);
        click(award.findViewById(R.id.btn_confirm));
        assertTrue(!award.isShowing() && box.isShowing());
        return goods;
    }

    @Test
    public void aFreeTenDrawShowsTheAwardsThenASingleDrawCostsDiamonds() {
        BoxLayer box = open();
        assertEquals("1", called("operating/lottery/api/dial").param("type"));
        // 5 prizes, two a row: the last row's second place stays empty.
        ViewGroup rows = box.findViewById(R.id.goods_box);
        assertEquals(3, rows.getChildCount());
        assertEquals("x3", text(rows.getChildAt(1).findViewById(R.id.goods_1), R.id.goods_num));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.goods_2).findViewById(R.id.goods_vip).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.goods_2).getVisibility());
        // Ten free draws: no price on either draw.
        assertEquals(View.GONE, box.findViewById(R.id.take_one_price_box).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.take_ten_price_box).getVisibility());
        assertTrue(text(box, R.id.prize_free).endsWith("10"));

        ViewGroup goods = draw(box, R.id.box_ten, "2", 1);
        GameServer.Call call = server.calls(HOST, "operating/lottery/api/draw").get(0);
        assertEquals("3", call.param("groupId"));
        assertEquals("7", call.param("lotteryId"));
        assertEquals(2, goods.getChildCount());
        assertEquals("金币", text(goods.getChildAt(0), R.id.goods_name));
        assertEquals("x100", text(goods.getChildAt(0), R.id.goods_num));
        assertEquals("番茄", text(goods.getChildAt(1), R.id.goods_name));

        // The free draws are spent: the prices show, and a non-member is offered the VIP's draws.
        assertEquals(View.VISIBLE, box.findViewById(R.id.take_one_price_box).getVisibility());
        assertEquals("x20", text(box, R.id.take_one_price));
        assertEquals("开通特权每天免费抽3次", text(box, R.id.prize_free));
        // 30 diamonds pay a single draw (20).
        draw(box, R.id.box_one, "1", 2);
    }

    @Test
    public void aTenDrawThatNeitherTheFreeDrawsNorTheDiamondsCoverOffersTheShop() {
        BoxLayer box = open();
        draw(box, R.id.box_one, "1", 1);
        assertTrue(text(box, R.id.prize_free).endsWith("9"));
        assertEquals(View.VISIBLE, box.findViewById(R.id.take_ten_price_box).getVisibility());

        // 9 free draws and 30 diamonds do not make a ten draw (180).
        click(box.findViewById(R.id.box_ten));
        CustomDialog ask = waitDialog(CustomDialog.class);
        assertEquals("宝石不足，是否前往获取?", text(ask, R.id.tv_info));
        click(ask.findViewById(R.id.btn_confirm));
        assertFalse(ask.isShowing());
        started(PurchaseActivity.class);
        assertEquals(1, server.calls(HOST, "operating/lottery/api/draw").size());
    }
}
