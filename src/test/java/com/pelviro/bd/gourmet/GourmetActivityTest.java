/*
 * Enters GourmetActivity through GourmetFlow and checks the game home against the stub GameServer.
 * The tests cover the login request and what follows it, swipes between the own home, each friend
 * and the search, and the room income bubble growing over time. enterWithStory() leads into the
 * plot-1 story. The story tests tap or wait through its two lines and check the commit. They then
 * check the guide that follows, which depends on the guide id saved beforehand: with none saved
 * the chain asks for 1001 and ends on the task list, and with 1002 saved it asks for 1003 and
 * opens the restaurant.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelviro.bd.gourmet.layer.BuildingLayer;
import com.pelviro.bd.gourmet.layer.StoryLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.layer.StudyPecLayer;

import org.junit.Test;

import stubs.GameServer;
import stubs.Host;

/**
 * GourmetActivity from the menu: the login, the own home over the friends' homes and the swipes
 * between them, the income bubble's timer, the plot-1 story with its guide chain and the study
 * progress.
 */
public class GourmetActivityTest extends GourmetFlow {
    @Test
    public void theLoginShowsTheOwnHomeAndTheMarquee() {
        enter();
        GameServer.Call login = called("cif/login/accountLoginWithDefault");
        assertEquals(Host.IMEI, login.param("defaultAccount"));
        // The password is compared as the MD5 of a fixed text, computed with the app's own helper
        // rather than a hard-coded hash.
        assertEquals(CUtils.stringToMD5("123456"), login.param("pwd"));
        // The login sends only the device id as its default account; a plain account field must be
        // absent.
        assertFalse(login.body.has("account"));
        // The calls after the login carry the account of users[0].
        assertEquals("u10001", called("cif/login/userLoginRecord").param("userId"));
        assertEquals("10001", called("food/friend/idList").param("playerId"));

        assertEquals(View.VISIBLE, myLayer().getVisibility());
        assertEquals(View.INVISIBLE, friendLayer().getVisibility());
        assertEquals("1200", text(R.id.main_coin_text));
        assertEquals("30", text(R.id.main_diamond_text));
        assertEquals("小红开通了会员", text(R.id.marquee_text));
    }

    @Test
    public void swipesStepThroughTheFriendsThenSearch() {
        enter();
        assertEquals(View.INVISIBLE, friendLayer().getVisibility());
        // A negative distance moves forward to the next friend; a positive one moves back.
        swipe(-200);
        idleUntil(() -> text(R.id.friend_name).equals("好友20001"));
        assertEquals(View.VISIBLE, friendLayer().getVisibility());
        assertEquals(View.INVISIBLE, myLayer().getVisibility());
        assertEquals("300", text(R.id.friend_coin_text));

        swipe(-200);
        idleUntil(() -> text(R.id.friend_name).equals("好友20002"));
        // Past the last friend the layer searches.
        swipe(-200);
        idleUntil(() -> text(R.id.friend_challenge_text).equals("探索"));
        // The search screen shows the not-found name until a search is run.
        assertEquals("找不到好友了", text(R.id.friend_name));

        // The other way steps back, down to the own home.
        swipe(200);
        idleUntil(() -> text(R.id.friend_name).equals("好友20002"));
        assertEquals("交流", text(R.id.friend_challenge_text));
        swipe(200);
        idleUntil(() -> text(R.id.friend_name).equals("好友20001"));
        swipe(200);
        idleUntil(() -> myLayer().getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, friendLayer().getVisibility());
        // A short move is no swipe.
        swipe(-40);
        assertEquals(View.VISIBLE, myLayer().getVisibility());
    }

    @Test
    public void theIncomeBubbleAddsTheDayIncomeEachSecond() {
        enter();
        // income 50 now, dayIncome 86400 a day: one coin a second.
        stepUntil(() -> game.findViewById(R.id.main_room_coin).getVisibility() == View.VISIBLE, 20000);
        int first = Integer.parseInt(text(R.id.main_room_coin_text));
        // The value lies between 51 and 53 because the bubble takes a few seconds to appear, and
        // each second adds one coin to the 50.
        assertTrue(first > 50 && first < 54);
        // Stepping reaches exactly one coin more, so the count grows by one per step rather than
        // in jumps.
        stepUntil(() -> text(R.id.main_room_coin_text).equals(Integer.toString(first + 1)), 20000);
    }

    @Test
    public void thePlot1StoryPrintsItsLinesThenTheGuideAndTheStudyProgressFollow() {
        enterWithStory();
        StoryLayer story = waitDialog(StoryLayer.class);
        assertEquals("1", called("food/configPlotDialogue/list").param("plotId"));
        assertEquals(View.VISIBLE, story.findViewById(R.id.story_1).getVisibility());
        assertEquals("小厨师", text(story, R.id.story_1_title));

        // A tap skips to the next line (speed 3), then past the last one.
        click(story.findViewById(R.id.story_btn));
        assertEquals(View.VISIBLE, story.findViewById(R.id.story_2).getVisibility());
        assertEquals("", text(story, R.id.story_2_text));
        // The typewriter: one character each 120 ms.
        elapse(250);
        // 250 ms at one character every 120 ms prints two characters.
        assertEquals("先去", text(story, R.id.story_2_text));
        // The ten-character line needs 1200 ms in all, so 2500 ms more covers it.
        elapse(2500);
        assertEquals("先去厨房做一道菜吧。", text(story, R.id.story_2_text));
        click(story.findViewById(R.id.story_btn));
        // The second tap, past the last line, closes the story and commits plot 1.
        assertFalse(story.isShowing());
        assertEquals("1", called("food/configPlotDialogue/commit").param("plotId"));

        // The guide chain asks for guide 1001; it is unused, so its guide comes up, and the study
        // progress shows.
        assertEquals("1001", called("food/playerGuide/getGuide").param("bizType"));
        StudyPecLayer study = waitDialog(StudyPecLayer.class);
        assertEquals("12", text(study, R.id.txt_count));
        idleUntil(() -> game.getWindow().getDecorView().findViewById(R.id.guide_content) != null);
        click(game.getWindow().getDecorView().findViewById(R.id.guide_content));
        assertEquals("1001", called("food/playerGuide/saveGuide").param("bizType"));
        // Saving the guide also stores its id locally, where CUtils.getGuideId() reads it back.
        assertEquals(1001, CUtils.getGuideId());
        // Guide 1001 leads on to the task list.
        started(TaskActivity.class);
    }

    @Test
    public void aStoryWhoseVoicesCannotLoadStillMovesOnAndEnds() {
        String voice = "https://sound-assets.gourmet-server.example/sound_food/plot_";
        // The override gives both lines a voice file; the test then taps nothing and relies on
        // each line ending by itself.
        server.override(HOST, "food/configPlotDialogue/list", GameServer.envelope("200", "ok", GameServer.arr(
                GameServer.obj("plotId", 1, "name", "小厨师", "content", "欢迎来到美食街！", "voice", voice + "1.mp3",
                        "roleType", 1, "speed", 3, "type", 1),
                GameServer.obj("plotId", 1, "name", "老板", "content", "先去厨房做一道菜吧。", "voice", voice + "2.mp3",
                        "roleType", 2, "speed", 3, "type", 2))));
        enterWithStory();
        StoryLayer story = waitDialog(StoryLayer.class);
        // Robolectric's player knows no clip: each plot prints its text and moves on after 5 s.
        assertEquals(View.VISIBLE, story.findViewById(R.id.story_1).getVisibility());
        assertEquals("小厨师", text(story, R.id.story_1_title));
        idleUntil(() -> story.findViewById(R.id.story_2).getVisibility() == View.VISIBLE);
        idleUntil(() -> !story.isShowing());
        // The story commits plot 1 even though no voice ever played.
        assertEquals("1", called("food/configPlotDialogue/commit").param("plotId"));
    }

    @Test
    public void theBuildGuideFollowsOnceTheTaskGuideIsDone() {
        // A saved 1002 marks the task guide as done, so the guide chain asks for 1003.
        CUtils.saveGuide(1002);
        enterWithStory();
        StoryLayer story = waitDialog(StoryLayer.class);
        click(story.findViewById(R.id.story_btn));
        // The first tap skips to the second line, and the second closes the story.
        click(story.findViewById(R.id.story_btn));
        assertEquals("1003", called("food/playerGuide/getGuide").param("bizType"));
        idleUntil(() -> game.getWindow().getDecorView().findViewById(R.id.guide_content) != null);
        click(game.getWindow().getDecorView().findViewById(R.id.guide_content));
        assertEquals("1003", called("food/playerGuide/saveGuide").param("bizType"));
        // Guide 1003 opens the own restaurant, with its pot visible for cooking.
        BuildingLayer building = waitDialog(BuildingLayer.class);
        assertEquals(View.VISIBLE, building.findViewById(R.id.building_pot_box).getVisibility());
    }
}
