/*
 * Checks how HttpRequest filters a reply envelope before the caller's callback runs. A numeric
 * code 200 hands the data through. Any other code shows the message as a toast and plays the voice
 * URL. A "remind" inside the data is also shown and voiced, even under code 200. Each test enters
 * the monkey game, overrides the module-list endpoint with its envelope, asks for the list and
 * runs the looper until the callback or the toast shows up.
 */
package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviro.bd.monkey.network.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubs.GameServer;

/**
 * The rule the monkey game rests on: the envelope filter of HttpRequest (code 200, another code,
 * a remind).
 */
public class MonkeyRulesTest extends MonkeyFlow {
    private static final String MODULES = "operating/app/module/api/list";

    /** Asks for the module list through HttpRequest, as the adventure entry does. */
    private AtomicReference<Object> askModules() {
        // Only the callback sets this reference, so it stays null unless the filter hands the
        // caller a value.
        AtomicReference<Object> got = new AtomicReference<>();
        HttpRequest.getInstance().getModuleList(got::set);
        return got;
    }

    @Test
    public void code200HandsTheDataToTheCaller() {
        enterMonkey();
        // Built with obj, so the code is the integer 200 rather than the string the other tests
        // pass to envelope; the filter must accept the number form.
        JSONObject numeric = GameServer.obj("code", 200, "data", GameServer.arr(GameServer.obj("code", "pvp", "status", 1)));
        server.override(GameServer.MONKEY, MODULES, numeric);
        AtomicReference<Object> got = askModules();
        idleUntil(() -> got.get() != null);
        assertEquals("pvp", ((JSONArray) got.get()).optJSONObject(0).optString("code"));
    }

    @Test
    public void anotherCodeIsToldAsAToastWithItsVoiceAndTheCallerGetsNothing() throws Exception {
        enterMonkey();
        JSONObject error = GameServer.envelope("500", "服务器开小差了", null);
        error.put("voice", "https://res.example/sound/tishi1.mp3");
        server.override(GameServer.MONKEY, MODULES, error);
        AtomicReference<Object> got = askModules();
        // The wait is on the toast, not on the callback, because a filtered reply never reaches
        // the callback.
        idleUntil(() -> "服务器开小差了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(got.get());
        assertTrue(played("https://res.example/sound/tishi1.mp3"));
    }

    @Test
    public void aRemindIsToldEvenWithCode200AndTheCallerGetsNothing() {
        enterMonkey();
        server.override(GameServer.MONKEY, MODULES, GameServer.envelope("200", "ok",
                GameServer.obj("remind", "今天的次数用完了", "voice", "https://res.example/sound/tishi2.mp3")));
        AtomicReference<Object> got = askModules();
        idleUntil(() -> "今天的次数用完了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(got.get());
        assertTrue(played("https://res.example/sound/tishi2.mp3"));
    }

    /**
     * Playback is seen only through the LocalMediaPlayer log; the message must match "play music:
     * " plus the exact URL.
     */
    private static boolean played(String url) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalMediaPlayer")) {
            if (item.msg.equals("play music: " + url)) {
                return true;
            }
        }
        return false;
    }
}
