/*
 * Plays stage 1's fight in the monkey game: the opening story, the two-question quiz, the rounds,
 * and the result shown back on the stage list. quiz() is the shared start and stores the task and
 * fight activities in fields that later steps such as awaitLayer(task, ...) and ended(fight) read,
 * so it has to run before them. The answers decide who strikes first, which the tests read from
 * the watchFirst parameter of the challenge call; the challenge answer then leads either to the
 * award layer or to the fail layer.
 */
package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static stubs.GameServer.MONKEY;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;

import android.view.View;
import android.widget.ProgressBar;

import com.pelviro.coll.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.GameServer;

/**
 * A stage's fight (FightActivity "task"): its stories, the quiz (SubjectActivity), the rounds,
 * and the result back in the stages (AwardLayer, or FightFailLayer and its ways).
 */
public class FightTest extends PlayFlow {
    private static final String CHALLENGE = "monkeydu/app/section/challenge";
    private TaskActivity task;
    private FightActivity fight;

    /** Stages → stage 1 → its start story read through → the quiz. */
    private SubjectActivity quiz() {
        task = stages();
        // Row 1 is stage 1; its fight opens with a story layer whose button is pressed twice to
        // read it through.
        tapRow(task.findViewById(R.id.listView), 1);
        fight = next(FightActivity.class);
        View story = awaitLayer(fight, "StoryLayer");
        click(story.findViewById(R.id.story_btn));
        click(story.findViewById(R.id.story_btn));
        // After the short wait the story layer is gone and the quiz starts with its toast.
        elapse(300);
        assertNull(layer(fight, "StoryLayer"));
        assertEquals("开始答题比拼", ShadowToast.getTextOfLatestToast());
        SubjectActivity quiz = next(SubjectActivity.class);
        // The first question arrives later; 1+1=? is the first question in the server data.
        idleUntil(() -> text(quiz, R.id.sub_content_text).equals("1+1=?"));
        return quiz;
    }

    /** Taps answer 1 or 2 of the question shown, then waits for the next one. */
    private static void answer(SubjectActivity quiz, int answer, int next) {
        // Answers 1 and 2 map to the two answer buttons; a next of 0 waits for nothing, as after
        // the last question.
        click(quiz.findViewById(answer == 1 ? R.id.sub_answer_1 : R.id.sub_answer_2));
        if (next > 0) {
            idleUntil(() -> text(quiz, R.id.sub_title_index).equals(String.valueOf(next)));
        }
    }

    private List<GameServer.Call> plots() {
        return server.calls(MONKEY, "monkeydu/app/plot/detail");
    }

    @Test
    public void aWonFightPlaysItsStoriesAndRoundsAndShowsStarsAndAwards() {
        SubjectActivity quiz = quiz();
        // The opening story is plot 102; after a win, the closing story is plot 103.
        assertEquals("102", plots().get(plots().size() - 1).param("plotId"));
        answer(quiz, 1, 2);
        answer(quiz, 2, 0);
        idleUntil(() -> !server.calls(MONKEY, CHALLENGE).isEmpty());
        GameServer.Call challenge = server.calls(MONKEY, CHALLENGE).get(0);
        // Answers 1 then 2 give watchFirst true, while the lost fight's answers 2 then 1 give
        // false.
        assertEquals("true", challenge.param("watchFirst"));
        assertEquals("101", challenge.param("playerSectionId"));
        idleUntil(quiz::isFinishing);

        // Two rounds, then the won stage's end story.
        View end = awaitLayer(fight, "StoryLayer");
        assertEquals("103", plots().get(plots().size() - 1).param("plotId"));
        // The two rounds leave the watch bar at 40 and the fight bar at 30.
        assertEquals(40, ((ProgressBar) fight.findViewById(R.id.watch_blood)).getProgress());
        assertEquals(30, ((ProgressBar) fight.findViewById(R.id.fight_blood)).getProgress());
        click(end.findViewById(R.id.story_btn));
        click(end.findViewById(R.id.story_btn));
        // The fight has to end before the award layer is looked for on the task screen.
        ended(fight);

        View award = awaitLayer(task, "AwardLayer");
        assertEquals("/sound/reward", lastSound());
        assertEquals(View.VISIBLE, award.findViewById(R.id.award_star3).getVisibility());
        assertEquals("宠物碎片", text(award, R.id.goods_name));
        // The award shows three stars and a pet fragment item x2, along with the reward sound.
        assertEquals("x2", text(award, R.id.goods_num));
        // The stage is reloaded.
        idleUntil(() -> server.calls(MONKEY, "monkeydu/app/section/customs/pageList").stream()
                .anyMatch(c -> c.param("type").equals("3") && c.param("customsId").equals("1")));
    }

    @Test
    public void aLostFightShowsTheFailLayerWhichLeadsToTheRoleOrThePets() {
        SubjectActivity quiz = quiz();
        answer(quiz, 2, 2);
        answer(quiz, 1, 0);
        ended(fight);
        assertEquals("false", server.calls(MONKEY, CHALLENGE).get(0).param("watchFirst"));
        // No end story after a loss.
        assertFalse(plots().stream().anyMatch(c -> c.param("plotId").equals("103")));

        View fail = awaitLayer(task, "FightFailLayer");
        assertEquals("/sound/lose", lastSound());
        assertNull(layer(task, "AwardLayer"));
        // role_up opens the role layer while the fail layer stays open; pet_up goes to the pets
        // screen and closes the fail layer.
        click(fail.findViewById(R.id.role_up));
        assertNotNull(awaitLayer(task, "RoleLayer"));
        click(fail.findViewById(R.id.pet_up));
        next(PetActivity.class);
        elapse(300);
        assertNull(layer(task, "FightFailLayer"));
    }

    @Test
    public void theQuizMarksAndSavesEachAnswerAndHalfRightDoesNotStrikeFirst() throws Exception {
        // A copy-on-write list lets the create listener add players while idleUntil streams over
        // them.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource voice = DataSource.toDataSource("https://res.example/sound/q1.mp3");
        // Registering 2000 ms of media info for the voice URL lets the shadow player accept that
        // source; counting players with that source shows how often the voice played.
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(2000, 0));
        SubjectActivity quiz = quiz();
        // The question's voice plays, and plays again on sub_sound.
        idleUntil(() -> players.stream().filter(p -> voice.equals(p.getDataSource())).count() == 1);
        click(quiz.findViewById(R.id.sub_sound));
        idleUntil(() -> players.stream().filter(p -> voice.equals(p.getDataSource())).count() == 2);

        answer(quiz, 1, 0);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.sub_right).getVisibility());
        assertEquals("/sound/sub_right", lastSound());
        idleUntil(() -> text(quiz, R.id.sub_title_index).equals("2"));
        // The right mark is hidden again once question 2 appears.
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.sub_right).getVisibility());
        answer(quiz, 1, 0);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.sub_error).getVisibility());
        assertEquals("/sound/sub_error", lastSound());

        idleUntil(() -> !server.calls(MONKEY, CHALLENGE).isEmpty());
        // The saved answers are read from the request body: bizType 7, course section 701, and
        // answer 1 for question q2.
        JSONObject saved = server.calls(MONKEY, "question/course/package/api/saveQuestion").get(0).body;
        assertEquals(7, saved.getInt("bizType"));
        assertEquals("701", saved.getString("courseSectionId"));
        JSONArray results = saved.getJSONArray("questionResultList");
        assertEquals("q2", results.getJSONObject(1).getString("questionId"));
        assertEquals(1, results.getJSONObject(1).getInt("playerAnswer"));
        // One of two right is not more than half: the other side strikes first.
        assertEquals("false", server.calls(MONKEY, CHALLENGE).get(0).param("watchFirst"));
        idleUntil(() -> "答题成绩差，对方优先出手".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(quiz::isFinishing);
    }

    @Test
    public void aFightResultWithoutSessionsEndsTheFightInTheFailLayer() {
        // The challenge answer has no sessions and a false combatResult, so no rounds play and the
        // fail layer appears.
        server.override(MONKEY, CHALLENGE, GameServer.envelope("200", "ok",
                obj("combatResult", false, "starNum", 0, "sessions", arr())));
        SubjectActivity quiz = quiz();
        answer(quiz, 1, 2);
        answer(quiz, 2, 0);
        ended(fight);
        assertNotNull(awaitLayer(task, "FightFailLayer"));
        assertNull(layer(task, "AwardLayer"));
    }

    @Test
    public void aTwoOptionQuestionAfterAOneOptionQuestionShowsBothAnswers() {
        // q1 has one option and q2 has two, so answer 2 is hidden for q1 and must be shown again
        // for q2.
        server.override(MONKEY, "question/course/package/api/getQuestion", GameServer.envelope("200", "ok",
                obj("sectionId", "701", "questions", arr(
                        obj("id", "q1", "topicText", "1+1=?", "answer", 1,
                                "optionList", arr(obj("content", "2"))),
                        obj("id", "q2", "topicText", "哪个是水果?", "answer", 2,
                                "optionList", arr(obj("content", "石头"), obj("content", "苹果")))))));
        SubjectActivity quiz = quiz();
        assertEquals(View.GONE, quiz.findViewById(R.id.sub_answer_2).getVisibility());
        answer(quiz, 1, 2);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.sub_answer_2).getVisibility());
        assertEquals("苹果", text(quiz, R.id.sub_answer_2));
    }
}
