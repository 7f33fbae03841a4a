/*
 * Drives the island's leaderboard screen and checks both what its rows show and which requests
 * reach the server. openRanks is the shared start: it enters the island, opens the adventure
 * layer, taps its rank button and waits for three rows, then leaves the ranks layer and its list
 * in fields the tests read. Each test switches boards or taps the like button and compares the
 * rows and toasts with the recorded rank/list and rank/like calls.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelviro.bd.island.layer.AdventureLayer;
import com.pelviro.bd.island.layer.RankLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The leaderboards from the adventure's tv_rank, and the like, once a player a day.
 */
public class RankTest extends IslandFlow {
    private static final String ISLAND = GameServer.ISLAND;
    private RankLayer ranks;
    private ListView list;

    private void openRanks() {
        enterIsland();
        tap(view(R.id.main_adventure));
        // The adventure layer appears only after the tap is handled, so it is awaited before its
        // rank button is looked up.
        idleUntil(() -> layer(AdventureLayer.class) != null);
        tap(layer(AdventureLayer.class).findViewById(R.id.tv_rank));
        ranks = layer(RankLayer.class);
        list = ranks.findViewById(R.id.listView);
        // Three rows is the size of the first board in the server's data; reading rows earlier
        // would see a half-filled list.
        idleUntil(() -> rows(list) == 3);
    }

    @Test
    public void theFourBoardsListThePlayers() {
        openRanks();
        assertEquals("1", server.calls(ISLAND, "island/rank/list").get(0).param("rankType"));
        assertEquals("小明 生命:501 12", texts(row(list, "小明")));
        assertEquals("5 player 1001 生命:101 0", texts(row(list, "player 1001")));
        assertEquals(View.VISIBLE, row(list, "小明").findViewById(R.id.rank_vip).getVisibility());

        // Indexed by tab so names[tab] matches that board's rankType; slot 0 is unused because
        // tabs count from 1.
        String[] names = {"", "生命", "力量", "防御", "耐力"};
        for (int tab = 2; tab <= 4; tab++) {
            // Tab 1 is the board already open, so the loop taps tabs 2 to 4 only; the two zero
            // slots keep the array indexable by tab.
            tap(ranks.findViewById(new int[]{0, 0, R.id.btn_rank_2, R.id.btn_rank_3, R.id.btn_rank_4}[tab]));
            // For tab 3 this builds "小红 防御:403 7": that board's name, a score ending in the tab
            // number, and 7 likes.
            String shown = "小红 " + names[tab] + ":40" + tab + " 7";
            idleUntil(() -> shown.equals(texts(row(list, "小红"))));
            assertEquals(String.valueOf(tab), lastRankType());
        }
        assertEquals("耐力排行榜", texts(ranks.findViewById(R.id.title)));
        // Back to a board seen before: it is shown again without asking.
        int asked = server.calls(ISLAND, "island/rank/list").size();
        tap(ranks.findViewById(R.id.btn_rank_2));
        assertEquals("力量排行榜", texts(ranks.findViewById(R.id.title)));
        idleUntil(() -> "小红 力量:402 7".equals(texts(row(list, "小红"))));
        assertEquals(asked, server.calls(ISLAND, "island/rank/list").size());
    }

    @Test
    public void theServersNoToALikeIsToldAndCountsNothing() {
        // The like answer still has code 200, but its remind text is expected as a toast while the
        // like count stays at 7.
        server.override(ISLAND, "island/rank/like", GameServer.envelope("200", "ok",
                GameServer.obj("remind", "今天已经为他点过赞了")));
        openRanks();
        tap(row(list, "小红").findViewById(R.id.rank_operation));
        idleUntil(() -> "今天已经为他点过赞了".equals(toast()));
        assertEquals("小红 生命:401 7", texts(row(list, "小红")));
    }

    private String lastRankType() {
        java.util.List<GameServer.Call> calls = server.calls(ISLAND, "island/rank/list");
        return calls.get(calls.size() - 1).param("rankType");
    }

    @Test
    public void aLikeIsSentOncePerPlayerADay() {
        openRanks();
        tap(row(list, "小红").findViewById(R.id.rank_operation));
        // The row's last figure goes from 7 to 8 once the like is accepted.
        idleUntil(() -> texts(row(list, "小红")).endsWith(" 8"));
        assertEquals("1003", server.calls(ISLAND, "island/rank/like").get(0).param("p2PlayerId"));
        assertNull(((ImageView) row(list, "小红").findViewById(R.id.rank_heart)).getColorFilter());

        // Liked today: another tap only says so, as it does for 小明, liked before.
        tap(row(list, "小红").findViewById(R.id.rank_operation));
        assertEquals("今日已对其点赞", toast());
        tap(row(list, "小明").findViewById(R.id.rank_operation));
        assertEquals("今日已对其点赞", toast());
        // Only the first tap on 小红 reached the server; both later refusals were shown without a
        // request.
        assertEquals(1, server.calls(ISLAND, "island/rank/like").size());
    }
}
