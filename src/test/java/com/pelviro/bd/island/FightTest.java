/*
 * Drives fights of a run from a map tile through FightActivity and its quiz in SubjectActivity.
 * Each test checks the answers saved and the event commit sent, then the outcome the map shows:
 * awards, a fail layer leading to spoils, a supply layer for a VIP whose blood ran out, or an
 * immediate end. quizOf and answer are the shared steps. quizOf taps a tile and waits for the
 * first of two questions; answer clicks two options and returns the first commit. Every test
 * begins with run(), which enters the first instance with its map loaded.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.bd.island.layer.FightFailLayer;
import com.pelviro.bd.island.layer.SupplyLayer;
import com.pelviro.bd.island.layer.WarSpoilsLayer;
import com.pelviro.coll.app.R;

import org.json.JSONArray;
import org.junit.Test;

import stubs.GameServer;

/**
 * A fight of a run: the quiz first (SubjectActivity), its result committed, then the bouts and
 * the outcome back on the map.
 */
public class FightTest extends IslandPlay {

    /** From the map, the fight of the event on tile (x, y) up to its quiz. */
    private SubjectActivity quizOf(RiskActivity risk, int x, int y) {
        // The tile is tapped with a down and an up at its middle, as a finger would.
        tapTile(map(risk), x, y);
        next(FightActivity.class);
        // The quiz opens 1.5 s later, from a timer.
        SubjectActivity quiz = next(SubjectActivity.class);
        // "1/2" in the title shows that the first question is loaded; a click before that would
        // hit an empty quiz.
        idleUntil(() -> "1/2".equals(text(quiz, R.id.sub_title)));
        return quiz;
    }

    /** Answers the first question with option first, the second with option second. */
    private GameServer.Call answer(SubjectActivity quiz, int first, int second) {
        click(quiz.findViewById(first));
        // The second question replaces the first only after the first answer, so the title is
        // awaited between the clicks.
        idleUntil(() -> "2/2".equals(text(quiz, R.id.sub_title)));
        click(quiz.findViewById(second));
        // The commit is sent only after both answers. Only the first commit is returned, so each
        // test may run just one fight per run.
        idleUntil(() -> !server.calls(ISLAND, "island/playerInstanceEvent/commit").isEmpty());
        return server.calls(ISLAND, "island/playerInstanceEvent/commit").get(0);
    }

    @Test
    public void aQuizAllRightWinsTheFightAndItsAwardsReachTheMap() throws Exception {
        RiskActivity risk = run();
        // Tile (4, 2) holds the event whose commit id is 15, as checked below.
        SubjectActivity quiz = quizOf(risk, 4, 2);
        // A voiced text question with two options.
        assertEquals("3 + 4 = ?", text(quiz, R.id.sub_content_text));
        assertEquals("6", text(quiz, R.id.sub_answer_1));
        // Only two options are shown, so their second row is hidden.
        assertEquals(View.GONE, quiz.findViewById(R.id.sub_answer_box_2).getVisibility());

        // Option 1 shows 6, so option 2 is the right one, and sub_right shows at once on the
        // click.
        click(quiz.findViewById(R.id.sub_answer_2));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.sub_right).getVisibility());
        idleUntil(() -> "2/2".equals(text(quiz, R.id.sub_title)));
        // A picture question with four options.
        assertEquals(View.GONE, quiz.findViewById(R.id.sub_content_text).getVisibility());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.sub_content_img).getVisibility());
        assertEquals("桃", text(quiz, R.id.sub_answer_4));
        click(quiz.findViewById(R.id.sub_answer_1));
        idleUntil(() -> !server.calls(ISLAND, "island/playerInstanceEvent/commit").isEmpty());

        // The saved record holds one entry per question, in order: the first holds the option
        // clicked (2), the second the id q2.
        JSONArray results = server.calls(ISLAND, "mission/question/record/api/save").get(0).body.getJSONArray("questionResultList");
        assertEquals(2, results.getJSONObject(0).getInt("playerAnswer"));
        assertEquals("q2", results.getJSONObject(1).getString("questionId"));
        GameServer.Call commit = server.calls(ISLAND, "island/playerInstanceEvent/commit").get(0);
        assertEquals("15", commit.param("playerInstanceEventId"));
        // Both answers were right here; in the next test one wrong answer makes this false.
        assertEquals("true", commit.param("questionRight"));
        idleUntil(() -> toasted("答对"));

        // The bout plays, then the fight ends and the map shows the awards.
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("x50"));
        // A won event leaves the map, so its "x_y" key then finds nothing.
        idleUntil(() -> map(risk).getEvent("4_2") == null);
        assertNull(map(risk).getEvent("4_2"));
    }

    @Test
    public void oneWrongAnswerLosesTheQuizAndALostFightOffersVipOrSpoils() {
        RiskActivity risk = run();
        // Tile (2, 4) is the event with id 16; option 1 for both questions gets at least one
        // wrong, so questionRight is false.
        GameServer.Call commit = answer(quizOf(risk, 2, 4), R.id.sub_answer_1, R.id.sub_answer_1);
        assertEquals("16", commit.param("playerInstanceEventId"));
        assertEquals("false", commit.param("questionRight"));

        idleUntil(() -> latestDialog() instanceof FightFailLayer);
        Dialog fail = latestDialog();
        // do_war on the fail layer leads on to the spoils, and the lost event stays on its tile.
        click(fail.findViewById(R.id.do_war));
        idleUntil(() -> latestDialog() instanceof WarSpoilsLayer);
        assertTrue(map(risk).getEvent("2_4") != null);
    }

    @Test
    public void aFightThatEmptiesTheBloodOffersSupplyWhoseEndLeavesTheRun() {
        // A VIP player (the shop's order was paid).
        server.setPaid(ISLAND, true);
        RiskActivity risk = run();
        tapTile(map(risk), 3, 4);
        // Unlike tile (4, 2), this event first shows a dialog whose btn_challenge starts the
        // fight.
        idleUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.btn_challenge) != null);
        click(latestDialog().findViewById(R.id.btn_challenge));
        next(FightActivity.class);
        SubjectActivity quiz = next(SubjectActivity.class);
        idleUntil(() -> "1/2".equals(text(quiz, R.id.sub_title)));
        answer(quiz, R.id.sub_answer_2, R.id.sub_answer_1);

        idleUntil(() -> latestDialog() instanceof SupplyLayer);
        Dialog supply = latestDialog();
        idleUntil(() -> texts(supply.getWindow().getDecorView()).contains("生命不足 "));
        // The VIP flag shows the recoveries left, and the recovery was asked for with type 1.
        assertEquals("剩余：1", texts(supply.findViewById(R.id.risk_vip_flag)));
        assertEquals("1", server.calls(ISLAND, "island/playerInstance/getRecover").get(0).param("type"));
        // risk_over ends the run: the map screen finishes and exactly one leave call is sent.
        click(supply.findViewById(R.id.risk_over));
        idleUntil(risk::isFinishing);
        assertEquals(1, server.calls(ISLAND, "island/playerInstance/leave").size());
    }

    @Test
    public void aCommitAnswerWithoutItsFightStillEndsTheFight() {
        RiskActivity risk = run();
        // This commit answer carries only the event's place and statuses, with a subtractNum of 0,
        // so there are no bouts to play.
        server.override(ISLAND, "island/playerInstanceEvent/commit", GameServer.envelope("200", "ok",
                GameServer.obj("eventX", 4, "eventY", 2, "eventStatus", 1, "instanceStatus", 1, "subtractNum", 0)));
        tapTile(map(risk), 4, 2);
        FightActivity fight = next(FightActivity.class);
        SubjectActivity quiz = next(SubjectActivity.class);
        idleUntil(() -> "1/2".equals(text(quiz, R.id.sub_title)));
        answer(quiz, R.id.sub_answer_2, R.id.sub_answer_1);
        // No bouts to play: the first tick ends the fight and closes its screen.
        idleUntil(fight::isFinishing);
    }
}
