package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.coll.app.handler.Handle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.GameServer;

/**
 * The rules the monkey jobs rest on: HandleManager's delivery and the envelope filter of
 * HttpRequest (code 200, another code, a remind).
 */
public class MonkeyRulesTest extends MonkeyFlow {
    private static final String MODULES = "operating/app/module/api/list";

    /** A registrant as the game's screens are: a public @Handle handler field. */
    public static class Receiver {
        final List<Message> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Handle(name = "Receiver")
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
                threads.add(Thread.currentThread());
            }
        };
    }

    @Test
    public void handleManagerDeliversEveryPostToTheRegisteredHandlersOnTheMainThread() throws Exception {
        Receiver a = new Receiver();
        Receiver b = new Receiver();
        HandleManager.getInstance().paste(a, Receiver.class);
        HandleManager.getInstance().paste(b, Receiver.class);
        Bundle data = new Bundle();
        data.putString("story", "{}");
        Thread poster = new Thread(() -> {
            HandleManager.getInstance().postMessage(514, 7);
            HandleManager.getInstance().postMessage(513, data);
        });
        poster.start();
        poster.join();
        idleUntil(() -> a.got.size() == 2 && b.got.size() == 2);
        assertEquals(514, a.got.get(0).what);
        assertEquals(7, a.got.get(0).arg1);
        assertEquals(513, b.got.get(1).what);
        assertEquals("{}", b.got.get(1).getData().getString("story"));
        assertSame(Looper.getMainLooper().getThread(), a.threads.get(0));

        HandleManager.getInstance().free(a, Receiver.class);
        HandleManager.getInstance().postMessage(153);
        idleUntil(() -> b.got.size() == 3);
        assertEquals(2, a.got.size());
        HandleManager.getInstance().free(b, Receiver.class);

        try {
            HandleManager.getInstance().paste(new Object(), Object.class);
            fail("nothing to register");
        } catch (HandleManager.HandleException expected) {
        }
    }

    /** Asks for the module list through HttpRequest, as the adventure entry does. */
    private AtomicReference<Object> askModules() {
        AtomicReference<Object> got = new AtomicReference<>();
        HttpRequest.getInstance().getModuleList(got::set);
        return got;
    }

    @Test
    public void code200HandsTheDataToTheCaller() {
        enterMonkey();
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

    private static boolean played(String url) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalMediaPlayer")) {
            if (item.msg.equals("play music: " + url)) {
                return true;
            }
        }
        return false;
    }
}
