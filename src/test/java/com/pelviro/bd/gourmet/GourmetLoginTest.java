package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;

import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;
import stubs.Host;

public class GourmetLoginTest extends GourmetFlow {
    @Test
    public void loginShowsTheOwnHome() {
        enter();
        GameServer.Call login = server.calls(HOST, "cif/login/accountLoginWithDefault").get(0);
        assertEquals(Host.IMEI, login.param("defaultAccount"));
        assertEquals(10001, UserInfo.getInstance().getAccount().getPlayerId());
        assertEquals("1200", text(R.id.main_coin_text));
        System.out.println(Host.dump(game));
    }
}
