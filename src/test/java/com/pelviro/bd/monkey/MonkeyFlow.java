package com.pelviro.bd.monkey;

import android.view.View;

import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.model.Account;
import com.pelviro.bd.monkey.model.User;
import com.pelviro.coll.app.AppFlow;
import com.pelviro.coll.app.R;

import org.junit.Before;

/**
 * Base of the monkey game's tests: the game entered from the menu's btn_monkey, after its
 * auto-login and player info have reached the main screen.
 */
public abstract class MonkeyFlow extends AppFlow {

    /** The player's data lives in singletons; each test starts as a new process would. */
    @Before
    public void freshPlayer() {
        UserInfo info = UserInfo.getInstance();
        info.setAccount(new Account());
        info.setUser(new User());
        info.setRole(null);
        info.setVipVoice(null);
    }

    /**
     * Taps btn_monkey and waits for the login: the player shown (message 32) and the vip voice
     * and first story that the login and the player info ask for.
     */
    protected MonkeyActivity enterMonkey() {
        MonkeyActivity game = enterGame(R.id.btn_monkey, MonkeyActivity.class);
        idleUntil(() -> UserInfo.getInstance().getVipVoice() != null && layer(game, "StoryLayer") != null);
        return game;
    }

    /** The layer (CustomView) of that tag over the activity, or null. */
    protected static View layer(android.app.Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }
}
