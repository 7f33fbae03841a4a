/*
 * Plays the island's instance runs: the task list, a run's tile map, its events and leaving the
 * run. Tests begin with taskList() or run(), tap map tiles by coordinates, then compare the map
 * fields, the top bar texts, the dialogs and the recorded server calls. The player's run record is
 * read back through UserInfo, and one test stores a record in shared preferences before run() so
 * that the run resumes from it. Some tests override a server answer, and where that override goes
 * relative to run() decides which calls it affects.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.bd.island.layer.ChallengeLayer;
import com.pelviro.bd.island.layer.ForgeLayer;
import com.pelviro.bd.island.layer.SupplyLayer;
import com.pelviro.bd.island.layer.TalkLayer;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.model.CRiskRecord;
import com.pelviro.bd.island.view.CustomDialog;
import com.pelviro.bd.island.view.MapSurfaceView;
import com.pelviro.coll.app.R;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

import stubs.GameServer;

/**
 * The instance list and a run on the map, from the menu's island button.
 */
public class RunTest extends IslandPlay {

    @Test
    public void theTaskListAsksTheGradeFirstThenStartsARunOrOffersGems() {
        // A player who has not chosen a grade yet.
        server.override(ISLAND, "island/playerInfo/getPlayerCenterInfo", GameServer.envelope("200", "ok", GameServer.obj("grade", null)));
        // Cleared to match the override above, which answers the center info with a null grade.
        graded = false;
        View tasks = taskList();
        assertEquals("开通特权每日免费3次", texts(tasks.findViewById(R.id.task_free_tip)));
        // The VIP take button leads to the purchase screen even before a grade has been chosen.
        click(tasks.findViewById(R.id.task_vip_take));
        next(PurchaseActivity.class);
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.top_grade).getVisibility());
        assertTrue(texts(tasks), texts(tasks).contains("迷雾森林 ") && texts(tasks).contains("火山岛 100 "));

        // Choosing a grade must save the guide exactly once and send grade 3.
        closeGuideAndChooseGrade();
        idleUntil(() -> !server.calls(ISLAND, "island/playerGuide/saveGuide").isEmpty());
        assertEquals(1, server.calls(ISLAND, "island/playerGuide/saveGuide").size());
        assertEquals("3", server.calls(ISLAND, "island/playerInfo/saveGrade").get(0).param("grade"));

        ListView list = tasks.findViewById(R.id.listView);
        // Row 2 is a run the player cannot afford, so a gem shortage dialog appears instead of a
        // run, and its confirm leads to the shop.
        tapRow(list, 2);
        CustomDialog gems = (CustomDialog) latestDialog();
        assertTrue(texts(gems.getWindow().getDecorView()).contains("宝石不足"));
        click(gems.findViewById(R.id.btn_confirm));
        next(PurchaseActivity.class);

        // Row 1 starts the run and passes its instance id 1 in the intent.
        tapRow(list, 1);
        RiskActivity risk = next(RiskActivity.class);
        assertEquals(1, risk.getIntent().getIntExtra("playerInstanceId", 0));
    }

    @Test
    public void theMapIsBuiltFromTheRunAndAStepCostsOneStamina() throws Exception {
        RiskActivity risk = run();
        MapSurfaceView map = map(risk);
        // The tile sheet holds 3x3 tiles of 97 px.
        Field sheet = MapSurfaceView.class.getDeclaredField("mWidthTileCount");
        sheet.setAccessible(true);
        assertEquals(3, sheet.getInt(map));
        // 5x5 tiles inside a border ring, the hero where the server put him, one event a tile.
        assertEquals(7, map.TILE_WIDTH_COUNT);
        assertEquals(3, map.mHeroPosition.x);
        assertEquals(3, map.mHeroPosition.y);
        // Cell [2][4] and the event key "2_4" name the same tile, which holds an event of type 2;
        // border cell [0][3] holds 0.
        assertEquals(4, map.mMapView[2][4]);
        assertEquals(0, map.mMapView[0][3]);
        assertEquals(2, map.getEvent("2_4").getEventType());
        assertEquals("100/100", topText(R.id.risk_blood_v));
        assertEquals("10/10", topText(R.id.risk_stamina_v));

        // Stepping from (3,3) to (2,2) costs one stamina: 10 becomes 9 in both the top bar and the
        // saved risk record, whose x is then 2.
        tapTile(map, 2, 2);
        assertTrue(map.mNeedMove);
        assertEquals("9/10", topText(R.id.risk_stamina_v));
        CRiskRecord record = UserInfo.getInstance().getRiskRecord();
        assertEquals(2, record.getPlayerX());
        assertEquals(9, record.getStamina());
        assertEquals(1, record.getRiskId());
    }

    @Test
    public void withoutStaminaAStepOffersSupplyWhichRefillsOrEndsTheRun() {
        // The device kept this run's record from an earlier session: one step left.
        RuntimeEnvironment.getApplication().getSharedPreferences("RISK_RECORD_USER1001", Context.MODE_PRIVATE).edit()
                .putString("RISK_RECORD_USER1001", "{\"riskId\":1,\"playerX\":3,\"playerY\":3,\"stamina\":1}").commit();
        // run() has to come after the commit, so the run resumes from the stored record that has 1
        // stamina left.
        RiskActivity risk = run();
        assertEquals("1/10", topText(R.id.risk_stamina_v));
        tapTile(map(risk), 2, 2);
        assertEquals("0/10", topText(R.id.risk_stamina_v));
        // With 0 stamina the second step is not taken, and the supply dialog opens instead.
        tapTile(map(risk), 2, 2);
        SupplyLayer supply = (SupplyLayer) latestDialog();
        // The dialog's item count arrives later, so x2 is awaited before the dialog text is
        // checked.
        idleUntil(() -> texts(supply.getWindow().getDecorView()).contains("x2"));
        assertTrue(texts(supply.getWindow().getDecorView()).contains("行动力不足 "));

        // The free refill goes to the shop, while risk_full uses package 301, closes the dialog
        // and refills stamina to 10/10.
        click(supply.findViewById(R.id.risk_full_free));
        started(PurchaseActivity.class);
        click(supply.findViewById(R.id.risk_full));
        idleUntil(() -> !supply.isShowing() && "10/10".equals(topText(R.id.risk_stamina_v)));
        assertEquals("301", server.calls(ISLAND, "island/playerPackage/handler").get(0).param("playerPackageId"));
        assertEquals("10/10", topText(R.id.risk_stamina_v));
    }

    @Test
    public void collectingRemovesTheEventAndShowsTheAward() {
        RiskActivity risk = run();
        // Tile (4,3) holds collect event 11; its commit sends the current stamina of 10 and
        // removes the event, and the award appears as a +20 toast.
        tapTile(map(risk), 4, 3);
        idleUntil(() -> map(risk).getEvent("4_3") == null);
        GameServer.Call commit = server.calls(ISLAND, "island/playerInstanceEvent/commit").get(0);
        assertEquals("11", commit.param("playerInstanceEventId"));
        assertEquals("10", commit.param("stamina"));
        idleUntil(() -> toasted("+20"));
    }

    @Test
    public void aTalkCommitsOnConfirmAndItsStaminaReachesTheBar() {
        RiskActivity risk = run();
        tapTile(map(risk), 2, 3);
        idleUntil(() -> latestDialog() instanceof TalkLayer);
        Dialog talk = latestDialog();
        String shown = texts(talk.getWindow().getDecorView());
        // The talk dialog shows the event's title, its option and the 100/20 values before
        // anything is sent.
        assertTrue(shown, shown.contains("事件12 ") && shown.contains("住一晚") && shown.contains("100/20"));

        click(talk.findViewById(R.id.btn_confirm));
        idleUntil(() -> !talk.isShowing());
        assertEquals("12", server.calls(ISLAND, "island/playerInstanceEvent/commit").get(0).param("playerInstanceEventId"));
        // The event's stamina is added above the maximum: 10 becomes 15 of 10, and the event
        // leaves the map.
        idleUntil(() -> "15/10".equals(topText(R.id.risk_stamina_v)));
        assertNull(map(risk).getEvent("2_3"));
    }

    @Test
    public void theForgeLabelsItsButtonsBuildsAndSendsVipAwardsToTheShop() {
        RiskActivity risk = run();
        tapTile(map(risk), 3, 2);
        idleUntil(() -> latestDialog() instanceof ForgeLayer);
        Dialog forge = latestDialog();
        TextView first = forge.findViewById(R.id.shop_goods1_btn);
        TextView second = forge.findViewById(R.id.shop_goods2_btn);
        // The first goods button is labelled for building and the second for VIP; tapping the VIP
        // one opens the shop and commits nothing.
        assertEquals("打造", first.getText().toString());
        assertEquals("VIP", second.getText().toString());

        click(second);
        started(PurchaseActivity.class);
        assertTrue(server.calls(ISLAND, "island/playerInstanceEvent/commit").isEmpty());

        click(first);
        // The award (97) is posted before the forge's own answer relabels the button.
        idleUntil(() -> latestDialog() instanceof AwardLayer && "缺货".equals(first.getText().toString()));
        // The build sends award 131 with the commit, and the forge event stays on the map
        // afterwards.
        assertEquals("131", server.calls(ISLAND, "island/playerInstanceEvent/commit").get(0).param("awardId"));
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("铁剑"));
        assertEquals("缺货", first.getText().toString());
        assertTrue(map(risk).getEvent("3_2") != null);
    }

    @Test
    public void theVipChallengeOffersTheShopOrTheFight() {
        RiskActivity risk = run();
        tapTile(map(risk), 3, 4);
        idleUntil(() -> latestDialog() instanceof ChallengeLayer);
        Dialog challenge = latestDialog();
        assertTrue(texts(challenge.getWindow().getDecorView()).contains("说明14"));
        // btn_buy opens the shop while the dialog stays open, so btn_challenge can still be
        // tapped; that closes the dialog and starts the fight with operation 14 from "risk".
        click(challenge.findViewById(R.id.btn_buy));
        next(PurchaseActivity.class);

        click(challenge.findViewById(R.id.btn_challenge));
        assertFalse(challenge.isShowing());
        FightActivity fight = next(FightActivity.class);
        assertEquals(14, fight.getIntent().getLongExtra("operationId", 0));
        assertEquals("risk", fight.getIntent().getStringExtra("from"));
        // The fight opens its quiz 1.5 s later from a java.util.Timer that its destruction does not
        // stop: it is let fire here, or its start would land among the next test's.
        started(SubjectActivity.class);
    }

    @Test
    public void leavingTheRunTellsTheServerAndReloadsTheList() {
        RiskActivity risk = run();
        int loads = server.calls(ISLAND, "island/instanceInfo/page").size();

        // The leave button asks to end the run; in that dialog it is btn_cancel that ends it and
        // sends leave for instance 901.
        click(onScreen(R.id.risk_leave));
        CustomDialog end = (CustomDialog) latestDialog();
        assertTrue(texts(end.getWindow().getDecorView()).contains("结束副本"));
        click(end.findViewById(R.id.btn_cancel));
        idleUntil(risk::isFinishing);
        assertEquals("901", server.calls(ISLAND, "island/playerInstance/leave").get(0).param("playerInstanceId"));
        // The run is paused first, as leaving it would do, and only then is a new
        // instanceInfo/page call awaited.
        paused(risk);
        idleUntil(() -> server.calls(ISLAND, "island/instanceInfo/page").size() > loads);
    }

    @Test
    public void aRunPastTheDaysLimitEndsWithTheServersMessage() {
        RiskActivity risk = run();
        // The override comes after run(), so only the event commit fails with code 91009; its
        // message ends the run in a dialog whose confirm finishes the activity.
        server.override(ISLAND, "island/playerInstanceEvent/commit", GameServer.envelope("91009", "今日冒险次数已用完", null));
        tapTile(map(risk), 4, 3);
        idleUntil(() -> latestDialog() instanceof CustomDialog && latestDialog().isShowing());
        CustomDialog end = (CustomDialog) latestDialog();
        assertTrue(texts(end.getWindow().getDecorView()), texts(end.getWindow().getDecorView()).contains("结束 今日冒险次数已用完"));
        click(end.findViewById(R.id.btn_confirm));
        assertTrue(risk.isFinishing());
    }
}
