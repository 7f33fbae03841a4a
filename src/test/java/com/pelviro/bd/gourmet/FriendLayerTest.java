/*
 * Checks the friend layer of the game home against the stub GameServer. visitFirstFriend() enters
 * the game, taps the friend button and waits for the first friend's name. The tests cover the
 * detail call and what the layer shows for a member with one free fight, and the intents its
 * buttons start. They also cover going back home and removing the friend after a confirm. Finally,
 * they swipe past the last friend into a search, whose result is either a new player or, when the
 * server returns a known friend, the not-found text.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pelviro.bd.gourmet.manager.FriendManager;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * A friend's home (FriendLayer): what it shows, the friend fight, the take-out, the removal and
 * the search for the next player.
 */
public class FriendLayerTest extends GourmetFlow {
    private void visitFirstFriend() {
        enter();
        click(game.findViewById(R.id.main_friend_lg));
        idleUntil(() -> text(R.id.friend_name).equals("好友20001"));
    }

    @Test
    public void aFriendsHomeShowsTheFriendAndStartsTheFriendFight() {
        visitFirstFriend();
        // The detail request names the visited friend, matching the name waited on in
        // visitFirstFriend().
        assertEquals("20001", called("food/friend/detail").param("friendPlayerId"));
        assertEquals("300", text(R.id.friend_coin_text));
        // A member: the VIP icon in colour; one free fight left.
        assertNull(((ImageView) game.findViewById(R.id.friend_vip)).getColorFilter());
        assertEquals(View.VISIBLE, game.findViewById(R.id.friend_challenge_free).getVisibility());
        assertEquals("1", text(R.id.friend_challenge_free_text));
        assertEquals("交流", text(R.id.friend_challenge_text));

        click(game.findViewById(R.id.friend_challenge));
        Intent fight = started(FightActivity.class);
        // The friend's id goes to the fight as a long extra, with scene type 2 for a friend fight.
        assertEquals(20001, fight.getLongExtra("friendId", 0));
        assertEquals(2, fight.getIntExtra("sceneType", 0));

        click(game.findViewById(R.id.friend_take_out));
        assertEquals(20001, started(TakeOutActivity.class).getLongExtra("playerId", 0));

        click(game.findViewById(R.id.friend_back));
        idleUntil(() -> myLayer().getVisibility() == View.VISIBLE);
        // Going back hides the friend layer again rather than removing it.
        assertEquals(View.INVISIBLE, friendLayer().getVisibility());
    }

    @Test
    public void removingAsksThenDeletesTheFriendAndGoesHome() {
        visitFirstFriend();
        click(game.findViewById(R.id.friend_remove));
        CustomDialog ask = waitDialog(CustomDialog.class);
        assertEquals("删除后,好友将不可见!", text(ask, R.id.tv_info));
        click(ask.findViewById(R.id.btn_confirm));
        assertFalse(ask.isShowing());
        assertEquals("20001", called("food/friend/delete").param("friendId"));
        idleUntil(() -> myLayer().getVisibility() == View.VISIBLE);
        // Deleting also updates FriendManager's local state: neither the id list nor the lookup by
        // id holds 20001 afterwards.
        assertFalse(FriendManager.getInstance().getFriendIds().contains(20001));
        assertNull(FriendManager.getInstance().getFriend("20001"));
    }

    @Test
    public void theSearchFindsTheNextPlayer() {
        visitFirstFriend();
        swipe(-200);
        idleUntil(() -> text(R.id.friend_name).equals("好友20002"));
        // Past the last of the two friends, the layer turns into the search: its button shows the
        // search text and remove is hidden.
        swipe(-200);
        idleUntil(() -> text(R.id.friend_challenge_text).equals("探索"));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.friend_remove).getVisibility());

        click(game.findViewById(R.id.friend_challenge));
        // The button shows its searching text while the nextPlayerId call is answered.
        assertEquals("探索中...", text(R.id.friend_challenge_text));
        called("food/friend/nextPlayerId");
        idleUntil(() -> text(R.id.friend_name).equals("好友30001"));
        assertEquals("交流", text(R.id.friend_challenge_text));
        // A newly found player can be removed again, like any friend.
        assertEquals(View.VISIBLE, game.findViewById(R.id.friend_remove).getVisibility());
    }

    @Test
    public void aSearchThatFindsAKnownFriendLetsTheButtonSearchAgain() {
        // The search answers with 20001, who is already a friend, so the layer must not show it as
        // a new player.
        server.override(HOST, "food/friend/nextPlayerId", GameServer.envelope("200", "ok", 20001));
        visitFirstFriend();
        swipe(-200);
        idleUntil(() -> text(R.id.friend_name).equals("好友20002"));
        swipe(-200);
        idleUntil(() -> text(R.id.friend_challenge_text).equals("探索"));

        click(game.findViewById(R.id.friend_challenge));
        assertEquals("探索中...", text(R.id.friend_challenge_text));
        called("food/friend/nextPlayerId");
        idleUntil(() -> text(R.id.friend_challenge_text).equals("探索"));
        // The search ends with the button back on its search text and the name showing the
        // not-found text rather than the known friend.
        assertEquals("找不到好友了", text(R.id.friend_name));
    }
}
