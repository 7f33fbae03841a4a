package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;

import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;
import stubs.Host;

/**
 * The home from the menu's button: the login and what it loads.
 */
public class LandTest extends IslandFlow {
    @Test
    public void loginShowsThePlayer() {
        enterLand();
        GameServer.Call login = server.calls(GameServer.ISLAND, "cif/login/accountLoginWithDefault").get(0);
        assertEquals(Host.IMEI, login.param("defaultAccount"));
        assertEquals("12.3k", text(R.id.main_coin_text));
        System.out.println(stubs.Host.dump(land));
    }
}
