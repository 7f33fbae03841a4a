/*
 * Enters the game, waits for the message red dot, and opens MsgLayer until its three rows show. It
 * checks the rows' texts, then the fight-back intent's friendId 20001 and sceneType 2, and the
 * take-out intent's playerId 20002. Finally it checks that closing the layer clears the message
 * reminder flag and hides the home's dot.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelviro.bd.gourmet.layer.MsgLayer;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.coll.app.R;

import org.junit.Test;

/**
 * The friends' messages (MsgLayer and its MsgItem rows) from the home: the rows, the fight back,
 * the take-out, and the red dot cleared on leaving.
 */
public class MsgLayerTest extends GourmetFlow {
    @Test
    public void theRowsFightBackOrOpenTheTakeOutAndLeavingClearsTheDot() {
        enter();
        idleUntil(() -> game.findViewById(R.id.main_msg_news).getVisibility() == View.VISIBLE);
        click(game.findViewById(R.id.main_msg));
        MsgLayer msgs = waitDialog(MsgLayer.class);
        ViewGroup rows = msgs.findViewById(R.id.msg_box);
        idleUntil(() -> rows.getChildCount() == 3);
        // With rows present, the empty-state view stays gone, and the third row has no action
        // button.
        assertEquals(View.GONE, msgs.findViewById(R.id.msg_normal).getVisibility());
        View fight = rows.getChildAt(0);
        assertEquals("好友20001来交流厨艺，你输了", text(fight, R.id.msg_content));
        assertEquals("12-16 10:20", text(fight, R.id.msg_time));
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.msg_btn).getVisibility());

        click(fight.findViewById(R.id.msg_btn));
        Intent back = started(FightActivity.class);
        assertEquals(20001, back.getLongExtra("friendId", 0));
        assertEquals(2, back.getIntExtra("sceneType", 0));
        click(rows.getChildAt(1).findViewById(R.id.msg_btn));
        assertEquals(20002, started(TakeOutActivity.class).getLongExtra("playerId", 0));

        click(msgs.findViewById(R.id.close));
        // The dialog closes and the reminder flag clears at once, but the home's dot changes
        // later, hence the wait.
        assertFalse(msgs.isShowing());
        assertFalse(UserInfo.getInstance().getHot().isMsgRemind());
        idleUntil(() -> game.findViewById(R.id.main_msg_news).getVisibility() == View.INVISIBLE);
    }
}
