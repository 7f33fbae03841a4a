/*
 * Runs a task's fight through the task list, the quiz and the end screens against the stub
 * GameServer. fight() opens the task list from the tour, taps the first row and returns the fight
 * activity. quiz() waits until the quiz shows the first of its two questions. answer() taps an
 * option by its 1-based number, and toasts() collects the texts of the custom toasts shown so far.
 * The won fight checks the start and commit calls, the scores, the awards and the whole toast
 * sequence. The lost fight replaces the commit answer with a loss and checks the saved answers and
 * the fail layer's choices.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.GameServer.arr;
import static stubs.GameServer.envelope;
import static stubs.GameServer.obj;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.FightFailLayer;
import com.pelviro.coll.app.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.GameServer;
import stubs.Host;

/** A task's fight with its quiz, the win's awards, the fail layer after a loss. */
public class FightTest extends PlayFlow {
    /**
     * Kept from fight() so that the loss test can check that a fail-layer choice also finishes the
     * task list.
     */
    private TaskActivity tasks;

    /** Opens the task list, taps the first task and starts the fight it asks for. */
    private FightActivity fight() {
        click(tour().findViewById(R.id.ll_task));
        tasks = next(TaskActivity.class);
        called("food/instanceInfo/page");
        idleUntil(() -> ((ListView) tasks.findViewById(R.id.listView)).getAdapter() != null);
        tapRow(tasks.findViewById(R.id.listView), 1);
        return next(FightActivity.class);
    }

    /** Waits for the fight to open the quiz (its timers run on their own threads). */
    private SubjectActivity quiz() {
        SubjectActivity quiz = next(SubjectActivity.class);
        // The title reads "1/2" only once the first of two questions is up; waiting on it avoids
        // racing the fight's timers.
        idleUntil(() -> "1/2".equals(text(quiz, R.id.sub_title)));
        return quiz;
    }

    private static void answer(SubjectActivity quiz, int option) {
        // Option 1 maps to index 0; any option outside 1 to 4 throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.sub_answer_1, R.id.sub_answer_2, R.id.sub_answer_3, R.id.sub_answer_4};
        click(quiz.findViewById(ids[option - 1]));
    }

    /** The texts of the fight's toasts, in order. */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View v = t.getView();
            // Only toasts whose custom view holds toast_title are counted, so plain text toasts
            // are skipped.
            if (v != null && v.findViewById(R.id.toast_title) != null) {
                for (int id : new int[]{R.id.toast_title, R.id.toast_content}) {
                    TextView tv = v.findViewById(id);
                    // A hidden title or content is left out, so each toast adds one text or two.
                    if (tv.getVisibility() == View.VISIBLE) {
                        texts.add(tv.getText().toString());
                    }
                }
            }
        }
        return texts;
    }

    @Test
    public void aWonFightRunsItsRoundWithTheQuizAndShowsTheAwards() throws Exception {
        FightActivity fight = fight();
        // The default of 0 means a missing instanceId fails the check against 1.
        assertEquals(1L, called("food/playerInstance/start").intParam("instanceId", 0));

        SubjectActivity quiz = quiz();
        assertEquals("1+1=?", text(quiz, R.id.sub_content_text));
        assertEquals("2", text(quiz, R.id.sub_answer_2_text));
        assertEquals(View.GONE, quiz.findViewById(R.id.sub_answer_box_2).getVisibility());
        answer(quiz, 2);
        // The right-answer mark shows straight after the tap, before the quiz moves on.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.sub_right).getVisibility());
        idleUntil(() -> "2/2".equals(text(quiz, R.id.sub_title)));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.sub_answer_3).getVisibility());
        answer(quiz, 1);

        called("food/playerInstance/commit");
        GameServer.Call commit = server.calls(HOST, "food/playerInstance/commit").get(0);
        assertEquals(11, commit.intParam("boutId", 0));
        // The default of -1 keeps a missing field from passing as 0 or 1.
        assertEquals(1, commit.intParam("questionRight", -1));
        idleUntil(() -> "15分".equals(text(fight, R.id.my_battle_attr_value)));
        assertEquals("小当家", text(fight, R.id.my_battle_name));
        assertEquals("解师傅", text(fight, R.id.fight_battle_name));
        assertEquals("12分", text(fight, R.id.fight_battle_attr_value));
        assertEquals("厨艺", text(fight, R.id.fight_battle_attr_name));

        // The end: the fight closes and the task list shows the win's awards.
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        // One more idle runs the work queued after the dialog appears, before its views are
        // searched for the award count.
        idle();
        Dialog awards = latestDialog();
        assertTrue(awards.isShowing());
        assertTrue(Host.dump(awards.getWindow().getDecorView()).contains("x100"));
        idleUntil(fight::isFinishing);
        // The list is compared whole and in order, so a missing, extra or reordered toast fails.
        assertEquals(List.of("第一回合", "展示厨艺", "开始答题", "全部答对啦!", "厨艺+5", "第一回合", "我方胜出", "胜利", "1:0"),
                toasts());
    }

    @Test
    public void aWrongAnswerCommitsZeroAndALossShowsTheFailLayer() throws Exception {
        // The loss answer has p1Win 2, score 0:1, popType 3 and no awards, so the fail layer is
        // expected instead of awards.
        server.override(HOST, "food/playerInstance/commit", envelope("200", "ok", obj("p1AddProperty", 0, "p1Win", 2,
                "plotId", 0, "instanceStatus", 4, "endScoreStr", "0:1", "popType", 3, "addEventAwardVos", arr())));
        fight();
        SubjectActivity quiz = quiz();
        answer(quiz, 1);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.sub_error).getVisibility());
        idleUntil(() -> "2/2".equals(text(quiz, R.id.sub_title)));
        answer(quiz, 1);

        called("question/course/package/api/saveQuestion");
        GameServer.Call save = server.calls(HOST, "question/course/package/api/saveQuestion").get(0);
        assertEquals("S1", save.param("courseSectionId"));
        // Each answered question is saved with the option the player picked.
        JSONArray results = save.body.getJSONArray("questionResultList");
        assertEquals("Q1", results.getJSONObject(0).getString("questionId"));
        assertEquals(1, results.getJSONObject(0).getInt("playerAnswer"));
        // Both questions were answered with option 1, and each is recorded as playerAnswer 1.
        assertEquals(1, results.getJSONObject(1).getInt("playerAnswer"));
        called("food/playerInstance/commit");
        // A wrong first answer makes the commit carry questionRight 0.
        assertEquals(0, server.calls(HOST, "food/playerInstance/commit").get(0).intParam("questionRight", -1));

        idleUntil(() -> latestDialog() instanceof FightFailLayer);
        Dialog fail = latestDialog();
        // Of the three fail choices, only the cooking one is offered for this loss.
        assertEquals(View.GONE, fail.findViewById(R.id.do_room).getVisibility());
        assertEquals(View.VISIBLE, fail.findViewById(R.id.do_cook).getVisibility());
        assertEquals(View.GONE, fail.findViewById(R.id.do_food).getVisibility());
        click(fail.findViewById(R.id.do_cook));
        Intent master = started(MasterActivity.class);
        // The cooking choice opens MasterActivity with type 2.
        assertEquals(2, master.getIntExtra("type", 0));
        assertFalse(fail.isShowing());
        // The choice closes the fail layer and also finishes the task list kept by fight().
        assertTrue(tasks.isFinishing());
    }
}
