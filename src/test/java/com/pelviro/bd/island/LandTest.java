package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.bd.island.layer.SignLayer;
import com.pelviro.bd.island.layer.StoryLayer;
import com.pelviro.bd.island.layer.TaskLayer;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.layer.StudyPecLayer;

import com.zz.virtual.ox.core.media.LocalMediaPlayer;

import org.junit.Test;

import java.lang.reflect.Field;

import stubs.GameServer;
import stubs.Host;

/**
 * The home from the menu's button: the login and what it shows, the plot-1 story and the guide
 * after it, and the handler entries 16 (error or remind text) and 153 (refresh).
 */
public class LandTest extends IslandFlow {
    private static final String ISLAND = GameServer.ISLAND;

    @Test
    public void theLoginShowsThePlayerAndTheNews() {
        enterLand();
        GameServer.Call login = first("cif/login/accountLoginWithDefault");
        assertEquals(Host.IMEI, login.param("defaultAccount"));
        assertEquals("", login.param("cuid"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", login.param("pwd"));
        assertFalse(login.body.has("account"));
        // What the login chain then asked for, with the ids of the login's users[0].
        assertEquals("2001", first("cif/login/userLoginRecord").param("userId"));
        assertEquals("1001", first("island/playerInfo/detail").param("id"));
        assertEquals("1001", first("island/playerInfo/getPlayerCenterInfo").param("playerId"));
        assertEquals("1", first("island/configPlotDialogue/list").param("plotId"));
        assertEquals("vip", first("cif/qrcode").param("sceneId"));
        assertEquals("island", first("cif/order/record/list").param("appCode"));

        assertEquals("12.3k", text(R.id.main_coin_text));
        assertEquals("67", text(R.id.main_diamond_text));
        assertEquals("35", text(R.id.main_attack));
        assertEquals("120", text(R.id.main_blood));
        assertEquals("18", text(R.id.main_strong));
        assertEquals("40", text(R.id.main_stamina));
        // Not a VIP: the logo is grey.
        assertNotNull(((ImageView) land.findViewById(R.id.main_vip_lg)).getColorFilter());
        assertEquals(View.VISIBLE, land.findViewById(R.id.war_news).getVisibility());
        assertEquals(View.VISIBLE, land.findViewById(R.id.box_news).getVisibility());
        idleUntil(() -> land.findViewById(R.id.marquee_box).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVipPlayerSeesTheLogoInColour() {
        server.setPaid(ISLAND, true);
        enterLand();
        assertNull(((ImageView) land.findViewById(R.id.main_vip_lg)).getColorFilter());
    }

    @Test
    public void theStoryEndsInTheStudyAndTheGuideThatLeadsToTheTasks() {
        enterLand();
        StoryLayer story = (StoryLayer) latestDialog();
        // Without a tap the story goes on after 5 s of real time (a java.util.Timer): a busy
        // machine could pass them before the taps below, so the story is held on its first line.
        story.stopTimer();
        assertEquals("captain", text(story, R.id.story_1_title));
        // The line is typed out, a letter each 120 ms.
        elapse(1000);
        assertEquals("land ho", text(story, R.id.story_1_text));
        click(story.findViewById(R.id.story_btn));
        assertTrue(story.isShowing());
        click(story.findViewById(R.id.story_btn));
        assertFalse(story.isShowing());

        idleUntil(() -> !server.calls(ISLAND, "island/configPlotDialogue/commit").isEmpty()
                && land.findViewById(R.id.guide_content) != null && latestDialog() instanceof StudyPecLayer);
        assertEquals("1", server.calls(ISLAND, "island/configPlotDialogue/commit").get(0).param("plotId"));
        assertEquals("1001", server.calls(ISLAND, "island/playerGuide/getGuide").get(0).param("bizType"));
        dismissDialogs();

        click(land.findViewById(R.id.guide_content));
        idleUntil(() -> !server.calls(ISLAND, "island/playerGuide/saveGuide").isEmpty());
        assertEquals("1001", server.calls(ISLAND, "island/playerGuide/saveGuide").get(0).param("bizType"));
        assertNotNull(layer(TaskLayer.class));
    }

    @Test
    public void aStoryAlreadySeenGoesStraightToTheStudyAndTheGuide() {
        server.override(ISLAND, "island/configPlotDialogue/list", GameServer.envelope("95001", "剧情已结束", null));
        land = enterGame(R.id.btn_island, LandActivity.class);
        idleUntil(() -> land.findViewById(R.id.guide_content) != null && latestDialog() instanceof StudyPecLayer);
        assertEquals("1001", server.calls(ISLAND, "island/playerGuide/getGuide").get(0).param("bizType"));
        assertTrue(server.calls(ISLAND, "island/configPlotDialogue/commit").isEmpty());
    }

    @Test
    public void aPlotWhoseVoiceCannotLoadShowsItsTextAndTheStoryGoesOn() {
        // Robolectric's MediaPlayer knows no such sound: its setDataSource throws.
        server.override(ISLAND, "island/configPlotDialogue/list", GameServer.envelope("200", "ok", GameServer.arr(
                GameServer.obj("plotId", 1, "icon", "https://media-bucket.example/plot/1.png", "name", "captain",
                        "content", "land ho", "voice", "https://media-bucket.example/plot/1.mp3",
                        "roleType", 1, "speed", 3, "type", 1))));
        enterLand();
        StoryLayer story = (StoryLayer) latestDialog();
        elapse(1000);
        assertEquals("land ho", text(story, R.id.story_1_text));
        // Without a voice to end it, the plot moves on after 5 s of real time, and the story ends.
        idleUntil(() -> !story.isShowing() && !server.calls(ISLAND, "island/configPlotDialogue/commit").isEmpty());
        assertEquals("1", server.calls(ISLAND, "island/configPlotDialogue/commit").get(0).param("plotId"));
    }

    @Test
    public void anErrorOrARemindIsToldWithItsVoice() throws Exception {
        enterIsland();
        String voice = "https://media-bucket.example/sound_island/busy.mp3";
        server.override(ISLAND, "island/friendMsg/list",
                GameServer.envelope("500", "服务器开小差了", null).put("voice", voice));
        tap(view(R.id.main_msg));
        idleUntil(() -> "服务器开小差了".equals(toast()));
        assertEquals(voice, playing());
        idleUntil(LandTest::voicePrepared);

        // A remind in a 200 answer wins over the data: it is told, and the claim shows no award.
        String remind = "https://media-bucket.example/sound_island/remind.mp3";
        server.override(ISLAND, "operating/permit/api/draw", GameServer.envelope("200", "ok",
                GameServer.obj("remind", "今天已经领过了", "voice", remind)));
        tap(view(R.id.main_box));
        tap(view(R.id.tv_sign));
        View grid = layer(SignLayer.class).findViewById(R.id.goods_box);
        idleUntil(() -> grid.findViewWithTag("box1") != null);
        click(grid.findViewWithTag("box1").findViewById(R.id.goods_1));
        idleUntil(() -> "今天已经领过了".equals(toast()));
        assertEquals(remind, playing());
        idleUntil(LandTest::voicePrepared);
        assertFalse(latestDialog() instanceof AwardLayer);
    }

    /** The first call of path, once the client has sent it. */
    private GameServer.Call first(String path) {
        idleUntil(() -> !server.calls(ISLAND, path).isEmpty());
        return server.calls(ISLAND, path).get(0);
    }

    /**
     * Whether the game's player is past preparing its voice: its worker thread posts the data source
     * to the main looper. A pause before that post ran (the test's end) would leave the shared player
     * PAUSED, and every later onResume would start a player that has no data source.
     */
    private static boolean voicePrepared() {
        try {
            Field state = LocalMediaPlayer.class.getDeclaredField("mCurrentState");
            state.setAccessible(true);
            return !"PREPARING".equals(String.valueOf(state.get(LocalMediaPlayer.getInstance())));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The voice that the game's player was last asked to play. */
    private static String playing() throws Exception {
        Field url = LocalMediaPlayer.class.getDeclaredField("currentUrl");
        url.setAccessible(true);
        return (String) url.get(LocalMediaPlayer.getInstance());
    }
}
