/*
 * Tests the main screen from entering the game, each built on enterMonkey, which waits for the
 * logged-in player, the vip voice and the first story. The tests check the requests the stub
 * server records, what the main screen shows, and the play limit. CUtils keeps that limit in saved
 * data and in a static countdown, sLeftUseTime, which the tests set by reflection. MonkeyFlow
 * resets those statics before each test and cancels the timer after it, so values set here don't
 * carry over.
 */
package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.layer.StudyPecLayer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.GameServer;
import stubs.Host;

/**
 * The main screen from the entry: the auto-login, the red dots, the first story, the newbie
 * guide, the adventure hub and the play limit.
 */
public class MonkeyMainTest extends MonkeyFlow {

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * The login sends the device IMEI as its default account and an MD5 of a fixed password from
     * CUtils.stringToMD5. The player info then goes out for player 10001 and the login record for
     * user 20001.
     */
    @Test
    public void entryLogsInWithTheImeiAndShowsThePlayer() {
        MonkeyActivity game = enterMonkey();
        // The login record is sent beside the player info, without waiting.
        idleUntil(() -> !server.calls(GameServer.MONKEY, "cif/login/userLoginRecord").isEmpty());
        GameServer.Call login = server.calls(GameServer.MONKEY, "cif/login/accountLoginWithDefault").get(0);
        assertEquals(Host.IMEI, login.param("defaultAccount"));
        assertEquals(CUtils.stringToMD5("123456"), login.param("pwd"));
        assertEquals("10001", server.calls(GameServer.MONKEY, "monkeydu/app/playerInfo").get(0).param("playerId"));
        assertEquals("20001", server.calls(GameServer.MONKEY, "cif/login/userLoginRecord").get(0).param("userId"));
        assertEquals("3", text(game, R.id.main_level));
        assertEquals("500", text(game, R.id.main_gold_jb));
        // Not a member: the VIP logo stays grey.
        assertNotNull(((ImageView) game.findViewById(R.id.main_vip_lg)).getColorFilter());
    }

    /**
     * Three dots show after entry. With an empty red list installed, closing the box asks for the
     * dots again and all three hide.
     */
    @Test
    public void redDotsFollowTheServerAndRefreshWhenTheBoxCloses() {
        MonkeyActivity game = enterMonkey();
        idleUntil(() -> visibility(game, R.id.main_role_news) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(game, R.id.main_pet_news));
        assertEquals(View.VISIBLE, visibility(game, R.id.main_btn_box_news));

        // Overridden before opening the box, so the refresh that closing it triggers gets an empty
        // list.
        server.override(GameServer.MONKEY, "monkeydu/app/red/list", GameServer.envelope("200", "ok", new JSONArray()));
        click(game.findViewById(R.id.main_btn_box));
        tap(game, "BoxLayer", R.id.btn_close);
        idleUntil(() -> visibility(game, R.id.main_role_news) == View.INVISIBLE);
        assertEquals(View.INVISIBLE, visibility(game, R.id.main_pet_news));
        assertEquals(View.INVISIBLE, visibility(game, R.id.main_btn_box_news));
    }

    @Test
    public void theFirstStoryPlaysThenTheStudyProgressOpens() {
        MonkeyActivity game = enterMonkey();
        // The first story is plot 1.
        assertEquals("1", server.calls(GameServer.MONKEY, "monkeydu/app/plot/detail").get(0).param("plotId"));
        // Typed out at 120 ms a character.
        elapse(240);
        String typed = text(game, R.id.story_1_text);
        // After 240 ms at 120 ms a character, about two characters have been typed. Any non-empty
        // prefix shorter than the full seven-character line passes, to allow for timing slack.
        assertTrue(typed, !typed.isEmpty() && typed.length() < 7 && "森林里来了怪兽".startsWith(typed));
        elapse(2000);
        assertEquals("森林里来了怪兽", text(game, R.id.story_1_text));
        assertEquals(View.VISIBLE, visibility(game, R.id.story_1));

        // The next button moves on to the second part, which is then typed out.
        tap(game, "StoryLayer", R.id.story_btn);
        elapse(2000);
        assertEquals(View.VISIBLE, visibility(game, R.id.story_2));
        assertEquals("来比一比吧", text(game, R.id.story_2_text));

        finishStory(game);
        // The finish is sent without waiting; the progress's call may be seen first.
        idleUntil(() -> latestDialog() instanceof StudyPecLayer
                && !server.calls(GameServer.MONKEY, "monkeydu/app/plot/finish").isEmpty());
        assertEquals("1", server.calls(GameServer.MONKEY, "monkeydu/app/plot/finish").get(0).param("plotId"));
        // The study progress that opens after the story shows a count of 2.
        assertEquals("2", text(latestDialog(), R.id.txt_count));
    }

    /**
     * Guide 1001 is fetched after the story. Its overlay is tapped twice: first it opens the
     * adventure hub with a new overlay, then it saves the guide and starts the stages. Re-entering
     * skips both the story and the guide.
     */
    @Test
    public void theNewbieGuideLeadsToTheStagesAndIsSaved() {
        MonkeyActivity game = enterMonkey();
        finishStory(game);
        idleUntil(() -> game.findViewById(R.id.guide_content) != null);
        assertEquals("1001", server.calls(GameServer.MONKEY, "monkeydu/app/player/task/getGuide").get(0).param("bizType"));
        dismissDialogs();

        click(game.findViewById(R.id.guide_content));
        idleUntil(() -> layer(game, "AdventureLayer") != null && game.findViewById(R.id.guide_content) != null);
        click(game.findViewById(R.id.guide_content));
        idleUntil(() -> !server.calls(GameServer.MONKEY, "monkeydu/app/player/task/saveGuide").isEmpty());
        assertEquals("1001", server.calls(GameServer.MONKEY, "monkeydu/app/player/task/saveGuide").get(0).param("bizType"));
        started(TaskActivity.class);

        // Left and entered again: the story was seen and the guide done, so only the study
        // progress opens.
        dismissDialogs();
        // Finishes the first game screen before entering again from the menu.
        game.finish();
        MonkeyActivity again = enterGame(R.id.btn_monkey, MonkeyActivity.class);
        // A second getGuide call shows the re-entry asked again. The idle afterwards lets anything
        // still pending run before checking that no story or guide appeared.
        idleUntil(() -> latestDialog() instanceof StudyPecLayer && latestDialog().isShowing()
                && server.calls(GameServer.MONKEY, "monkeydu/app/player/task/getGuide").size() == 2);
        idle();
        assertNull(layer(again, "StoryLayer"));
        assertNull(again.findViewById(R.id.guide_content));
    }

    /**
     * All three entries are tapped on the same hub: stages and mines start activities, while rank
     * opens a layer on the main screen.
     */
    @Test
    public void theAdventureHubLinksToStagesMinesAndRank() {
        MonkeyActivity game = enterMonkey();
        click(game.findViewById(R.id.main_adventure));
        idleUntil(() -> layer(game, "AdventureLayer") != null);
        View hub = layer(game, "AdventureLayer");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.adventure_rank).getVisibility());

        click(hub.findViewById(R.id.adventure_task));
        started(TaskActivity.class);
        click(hub.findViewById(R.id.adventure_mine));
        started(MineActivity.class);
        click(hub.findViewById(R.id.adventure_rank));
        assertNotNull(layer(game, "RankLayer"));
    }

    @Test
    public void theRankEntryNeedsThePvpModule() {
        MonkeyActivity game = enterMonkey();
        // An empty module list hides the rank entry in the hub.
        server.override(GameServer.MONKEY, "operating/app/module/api/list", GameServer.envelope("200", "ok", new JSONArray()));
        click(game.findViewById(R.id.main_adventure));
        idleUntil(() -> layer(game, "AdventureLayer") != null);
        assertEquals(View.GONE, layer(game, "AdventureLayer").findViewById(R.id.adventure_rank).getVisibility());
    }

    @Test
    public void enteringStartsThePlayLimit() {
        // Seconds since the epoch, the unit in which lastStartTime is saved.
        long before = System.currentTimeMillis() / 1000;
        enterMonkey();
        assertTrue(CUtils.getLongData("lastStartTime") >= before);
        assertEquals(0, CUtils.getLongData("useTime"));
    }

    @Test
    public void aSpentPlayLimitIsToldOnEntry() {
        // Started now with ten minutes (600 s) already used, so entry is refused with the rest
        // message.
        CUtils.saveLongData("lastStartTime", System.currentTimeMillis() / 1000);
        CUtils.saveLongData("useTime", 10 * 60);
        enterMonkey();
        assertEquals("已累计使用满10分钟，请休息10分钟后再尝试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheLimitRanOutAndTheRestTheGameEntersWithANewLimit() throws Exception {
        enterMonkey();
        // Stands for the ten minutes played and the 30 s the timer ticks on past them.
        Field left = CUtils.class.getDeclaredField("sLeftUseTime");
        left.setAccessible(true);
        left.setLong(null, -29);
        // Reaching -30 from -29 shows the running countdown has ticked.
        idleUntil(() -> secondsLeft(left) == -30);
        // Ten minutes of rest after the limit.
        long now = System.currentTimeMillis() / 1000;
        // Started 20 minutes ago with 10 used leaves 10 minutes of rest. Re-entry then resets
        // useTime to 0 and the start to now.
        CUtils.saveLongData("lastStartTime", now - 20 * 60);
        CUtils.saveLongData("useTime", 10 * 60);

        enterMonkey();
        assertEquals(0, CUtils.getLongData("useTime"));
        assertTrue(CUtils.getLongData("lastStartTime") >= now);
    }

    /**
     * Leaving and entering again must not start a second countdown on the same static.
     */
    @Test
    public void enteringAgainCountsThePlayTimeOnce() throws Exception {
        enterMonkey().finish();
        enterMonkey();
        Field left = CUtils.class.getDeclaredField("sLeftUseTime");
        left.setAccessible(true);
        left.setLong(null, 300);
        // Timed from the last look that still saw 300, so a slow look can't shorten it.
        long[] start = {System.nanoTime()};
        idleUntil(() -> {
            long now = System.nanoTime();
            if (secondsLeft(left) < 300) {
                return true;
            }
            start[0] = now;
            return false;
        });
        // One countdown takes two seconds for two more ticks; two would take one.
        idleUntil(() -> secondsLeft(left) <= 297);
        // Going from last seeing 300 to 297 takes three ticks: one right away, then two more a
        // second apart, which is about 2 s. A doubled countdown would take about 1 s, and 1.5 s
        // lies between the two.
        assertTrue(System.nanoTime() - start[0] > 1_500_000_000L);
    }

    /**
     * Turns the reflective read's checked exception into an AssertionError so it can be used
     * inside idleUntil lambdas.
     */
    private static long secondsLeft(Field left) {
        try {
            return left.getLong(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
