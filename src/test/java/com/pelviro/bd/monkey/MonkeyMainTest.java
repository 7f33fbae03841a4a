package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;
import stubs.Host;

/**
 * The main screen from the entry: the auto-login and the player shown.
 */
public class MonkeyMainTest extends MonkeyFlow {

    @Test
    public void entryLogsInWithTheImeiAndShowsThePlayer() {
        MonkeyActivity game = enterMonkey();
        GameServer.Call login = server.calls(GameServer.MONKEY, "cif/login/accountLoginWithDefault").get(0);
        assertEquals(Host.IMEI, login.param("defaultAccount"));
        assertEquals("3", ((TextView) game.findViewById(R.id.main_level)).getText().toString());
        assertEquals("500", ((TextView) game.findViewById(R.id.main_gold_jb)).getText().toString());
    }
}
