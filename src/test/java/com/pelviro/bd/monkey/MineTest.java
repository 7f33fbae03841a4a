/*
 * Drives the mine screen, reached from the adventure hub, against the stub game server and checks
 * what it shows and which requests it sends. The helpers mines, detail and leave each wait for a
 * visible sign, such as a filled title or a new call in the server's record, and then settle, so a
 * late answer can't land during the next step. calls filters that record to one mine endpoint, and
 * tests read params from its entries. challenge serves both the won and the lost test: it goes
 * from another player's mine through the fight and two quiz answers, checks the challenge request
 * and leaves the result layer to the caller.
 */
package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static stubs.GameServer.MONKEY;
import static stubs.GameServer.obj;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.GameServer;

/**
 * Mines (MineActivity) from the adventure layer: dans, the four slots, collecting, the battle
 * reports, and a mine's detail (MineDetailLayer): collect, occupy, challenge through the quiz.
 */
public class MineTest extends PlayFlow {
    /**
     * Full path of the detail's info call. detail waits for at least one such call, and the tests
     * count further ones to see the detail reload itself.
     */
    private static final String INFO = "monkeydu/app/mine/info";

    /**
     * A non-empty title is the sign that the list's answer has been applied to the screen.
     */
    private MineActivity mines() {
        MineActivity mine = adventure(R.id.adventure_mine, MineActivity.class);
        idleUntil(() -> text(mine, R.id.mine_title).length() > 0);
        // The reports (and their red dot) come with a call of their own.
        settle();
        return mine;
    }

    /**
     * Waits for both an info call and a filled title, because the title can show before the info
     * has even been asked for.
     */
    private View detail(MineActivity mine, int slot) {
        click(mine.findViewById(slot));
        View detail = awaitLayer(mine, "MineDetailLayer");
        idleUntil(() -> server.calls(MONKEY, INFO).size() > 0 && text(detail, R.id.mine_detail_title).length() > 0);
        // The title comes from the list at once; the rest (free tries) with the info's answer.
        settle();
        return detail;
    }

    /** Closes a detail; leaving it refreshes the mines (message 153). */
    private void close(View detail) {
        leave(detail.findViewById(R.id.btn_close));
    }

    /** Taps a button that leaves the detail, and waits for the mines it refreshes. */
    private void leave(View button) {
        // Takes the list count before the tap so the wait below needs a new list call; a call made
        // earlier would otherwise end the wait at once.
        int lists = calls("list").size();
        click(button);
        // Moves the clock on 300 ms so anything the tap schedules for later has run before the
        // refresh is looked for.
        elapse(300);
        idleUntil(() -> calls("list").size() > lists);
        settle();
    }

    /**
     * Requests to one mine endpoint in the order they were sent: get(0) reads the first, and
     * size() - 1 reads the latest.
     */
    private List<GameServer.Call> calls(String path) {
        return server.calls(MONKEY, "monkeydu/app/mine/" + path);
    }

    /**
     * One pass over the list screen: the slot owners, then the player's own slot 3 (mine 23) with
     * its colour, hold time and goods, collecting those goods, the two reports, and a switch one
     * dan to the left.
     */
    @Test
    public void minesShowTheSlotsCollectListTheReportsAndSwitchDans() {
        MineActivity mine = mines();
        assertEquals("白银矿区", text(mine, R.id.mine_title));
        assertEquals("大猴 占领", text(mine, R.id.mine_content_lv1_name));
        assertEquals("无人占领", text(mine, R.id.mine_content_lv2_name));
        assertEquals("小猴 占领", text(mine, R.id.mine_content_lv3_name));
        // The player's own mine in green, with its hold time and its rations to collect.
        assertEquals(Color.parseColor("#00ff12"), ((TextView) mine.findViewById(R.id.mine_content_lv3_name)).getCurrentTextColor());
        assertEquals("01:20:00", text(mine, R.id.mine_content_lv3_time));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_content_lv3_goods).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.mine_content_lv1_goods).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_message_news).getVisibility());

        // Tapping the goods icon of the own slot is what sends the collect request.
        click(mine.findViewById(R.id.mine_content_lv3_goods));
        View award = awaitLayer(mine, "AwardLayer");
        // Collecting also refreshes this dan's mines; that answer must not come after the switch.
        settle();
        // The collect request names the own mine, 23, from slot 3.
        assertEquals("23", calls("collect/ore").get(0).param("mineId"));
        assertEquals("宠物口粮", text(award, R.id.goods_name));
        assertEquals("x12", text(award, R.id.goods_num));
        assertEquals("/sound/reward", lastSound());
        click(award.findViewById(R.id.award_confirm));
        // Lets the award layer's closing run before the reports button is tapped.
        elapse(300);

        click(mine.findViewById(R.id.mine_message));
        View news = awaitLayer(mine, "MineNewsLayer");
        ListView list = news.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("大猴挑战了你的白银矿区，你守住了", text(list.getChildAt(0), R.id.msg_content));
        assertEquals("2026-12-16 10:00", text(list.getChildAt(0), R.id.msg_time));
        // The empty-list label stays invisible because there are two rows.
        assertEquals(View.INVISIBLE, news.findViewById(R.id.txt_empty).getVisibility());
        click(news.findViewById(R.id.btn_close));
        elapse(300);

        // Switching left asks for danType 1; the title changes only once that list answer has
        // arrived.
        click(mine.findViewById(R.id.mine_switch_left));
        idleUntil(() -> text(mine, R.id.mine_title).equals("青铜矿区"));
        assertEquals("1", calls("list").get(calls("list").size() - 1).param("danType"));
        // There the player's hold has ended: the mine is let go and shown free.
        idleUntil(() -> calls("free").size() == 1);
        assertEquals("13", calls("free").get(0).param("mineId"));
        assertEquals("无人占领", text(mine, R.id.mine_content_lv3_name));
    }

    /**
     * Three details in turn: the own mine in slot 3 is collected, the empty slot 2 is occupied
     * with its one free try, and slot 2 of the next dan has no free tries, so its price shows and
     * the tap leads to the shop.
     */
    @Test
    public void theDetailCollectsTheOwnMineOccupiesAnEmptyOneAndLeadsToTheShopWhenShortOfCoins() {
        MineActivity mine = mines();
        View own = detail(mine, R.id.mine_content_lv3);
        assertEquals("本人", text(own, R.id.mine_detail_name));
        assertEquals("收取", text(own, R.id.mine_detail_operation_text));
        assertEquals("12.500", text(own, R.id.mine_detail_goods_num));
        assertEquals("3.000/分钟", text(own, R.id.mine_detail_goods_speed));
        click(own.findViewById(R.id.mine_detail_operation));
        awaitLayer(mine, "AwardLayer");
        assertEquals("/sound/reward", lastSound());
        // Two info calls by now: one when the detail opened and one more after the collect, which
        // reloads the detail.
        idleUntil(() -> server.calls(MONKEY, INFO).size() == 2);
        close(own);

        View empty = detail(mine, R.id.mine_content_lv2);
        assertEquals("无人占领", text(empty, R.id.mine_detail_name));
        assertEquals("剩余免费挑战次数:1", text(empty, R.id.mine_free_num));
        // With a free try left, the price box is hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.mine_detail_operation_price_box).getVisibility());
        // The free try goes straight to an enter call and a challenge call for mine 22, with
        // watchFirst set to true.
        click(empty.findViewById(R.id.mine_detail_operation));
        idleUntil(() -> calls("challenge").size() == 1);
        assertEquals("22", calls("enter").get(0).param("mineId"));
        assertEquals("true", calls("challenge").get(0).param("watchFirst"));
        // Message 114 refreshes the detail.
        idleUntil(() -> server.calls(MONKEY, INFO).size() == 4);
        close(empty);

        // Right raises the dan; the test waits until the next dan's title shows.
        click(mine.findViewById(R.id.mine_switch_right));
        idleUntil(() -> text(mine, R.id.mine_title).equals("黄金矿区"));
        View dear = detail(mine, R.id.mine_content_lv2);
        // With no free tries left, the price X1000 shows, and the tap opens a dialog instead of
        // challenging.
        idleUntil(() -> text(dear, R.id.mine_free_num).equals("剩余免费挑战次数:0"));
        assertEquals("X1000", text(dear, R.id.mine_detail_operation_price));
        click(dear.findViewById(R.id.mine_detail_operation));
        Dialog dialog = latestDialog();
        assertEquals("宝石不足，是否前往获取?", text(dialog, R.id.tv_info));
        click(dialog.findViewById(R.id.btn_confirm));
        next(PurchaseActivity.class);
        // Still one challenge call: the short-of-coins path sends none.
        assertEquals(1, calls("challenge").size());
    }

    /** Another player's mine → its detail → the fight and its quiz, answered right or wrong. */
    private MineActivity challenge(boolean right) {
        // Starts from a fresh mines screen each time, so challenge is used once per test and reads
        // the first challenge call below.
        MineActivity mine = mines();
        View other = detail(mine, R.id.mine_content_lv1);
        assertEquals("大猴", text(other, R.id.mine_detail_name));
        assertEquals("5级", text(other, R.id.mine_detail_level));
        // Slot 1 belongs to player 30001. The fight is started with that id and with "mine" as its
        // origin.
        click(other.findViewById(R.id.mine_detail_operation));
        FightActivity fight = next(FightActivity.class);
        assertEquals("mine", fight.getIntent().getStringExtra("from"));
        assertEquals(30001, fight.getIntent().getIntExtra("challengePlayerId", 0));

        SubjectActivity quiz = next(SubjectActivity.class);
        idleUntil(() -> text(quiz, R.id.sub_content_text).equals("1+1=?"));
        // The right sequence answers 1 and then 2; the wrong one swaps them. watchFirst is checked
        // below against the same flag.
        click(quiz.findViewById(right ? R.id.sub_answer_1 : R.id.sub_answer_2));
        // Waiting for the second question's index makes sure the first answer was taken before the
        // second tap.
        idleUntil(() -> text(quiz, R.id.sub_title_index).equals("2"));
        click(quiz.findViewById(right ? R.id.sub_answer_2 : R.id.sub_answer_1));
        ended(fight);
        GameServer.Call challenge = calls("challenge").get(0);
        assertEquals("21", challenge.param("mineId"));
        assertEquals("30001", challenge.param("challengePlayerId"));
        assertEquals("false", challenge.param("isNpc"));
        // watchFirst carries whether the quiz was answered right, as the string true or false.
        assertEquals(String.valueOf(right), challenge.param("watchFirst"));
        return mine;
    }

    /**
     * After a won fight, the success layer shows mine 21 and its rate. Its confirm goes through
     * leave, so a list refresh is needed, and afterwards neither the success layer nor the detail
     * is left.
     */
    @Test
    public void aWonChallengeOfAnotherPlayersMineShowsTheSuccessLayer() {
        MineActivity mine = challenge(true);
        View success = awaitLayer(mine, "MineChallengeSuccess");
        assertEquals("矿21", text(success, R.id.mine_detail_name));
        assertEquals("3.000/分钟", text(success, R.id.mine_detail_goods_speed_text));
        leave(success.findViewById(R.id.mine_success_confirm));
        elapse(300);
        assertNull(layer(mine, "MineChallengeSuccess"));
        assertNull(layer(mine, "MineDetailLayer"));
    }

    /**
     * After a lost fight, the fail layer plays the losing sound. Its button opens the shop,
     * refreshes the mines as leave requires, and removes both layers.
     */
    @Test
    public void aLostChallengeShowsTheFailLayerWhoseShopButtonLeadsToTheShop() {
        MineActivity mine = challenge(false);
        View fail = awaitLayer(mine, "FightFailLayer");
        assertEquals("/sound/lose", lastSound());
        leave(fail.findViewById(R.id.vip_up));
        next(PurchaseActivity.class);
        elapse(300);
        assertNull(layer(mine, "FightFailLayer"));
        assertNull(layer(mine, "MineDetailLayer"));
    }

    @Test
    public void aDanThatIsNotOpenShowsTheServersWordsInsteadOfItsSlots() {
        // A list answer with status 0 and a voice text stands for a dan that is not open.
        server.override(MONKEY, "monkeydu/app/mine/list", GameServer.envelope("200", "ok",
                obj("status", 0, "voice", obj("content", "该矿区暂未开放", "voiceUrl", ""))));
        // mines() is not used here, because its wait for a non-empty title would never end.
        MineActivity mine = adventure(R.id.adventure_mine, MineActivity.class);
        idleUntil(() -> "该矿区暂未开放".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(mine, R.id.mine_title));
        // A slot tap with no list data opens no detail.
        click(mine.findViewById(R.id.mine_content_lv1));
        elapse(300);
        assertNull(layer(mine, "MineDetailLayer"));
    }
}
