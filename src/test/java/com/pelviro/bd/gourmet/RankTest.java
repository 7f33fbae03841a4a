/*
 * Drives the trip's ranking layer against the GameServer: it opens the income tab, switches to the
 * third tab, likes a row and returns to the first tab. Rows are rebuilt with row() after each
 * answer, and the server's recorded list and like calls show which tab was asked for and that a
 * cached tab is not asked for again.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviro.bd.gourmet.layer.RankLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The six ranking tabs, their cache and the likes. */
public class RankTest extends PlayFlow {

    /**
     * Inflates a fresh row from the adapter with no recycled view, so it reflects the adapter's
     * current data rather than what the list last drew.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void theTabsShowTheirRanksFromTheCacheAndALikeCounts() {
        TourActivity tour = tour();
        click(tour.findViewById(R.id.ll_rank));
        elapse(300);
        RankLayer rank = find(tour, RankLayer.class);
        ListView list = rank.findViewById(R.id.listView);
        // Three rows in the adapter mean the first tab's answer has been bound.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(1, server.calls(HOST, "food/rank/list").get(0).intParam("rankType", 0));
        View first = row(list, 0);
        assertEquals("美食之王", text(first, R.id.rank_name));
        assertEquals("收入:1.50w", text(first, R.id.rank_info));
        assertEquals(View.VISIBLE, first.findViewById(R.id.rank_top_flag).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rank_vip).getVisibility());
        assertEquals("99+", text(row(list, 2), R.id.rank_num));

        click(rank.findViewById(R.id.btn_rank_3));
        assertEquals("美味排行榜", text(rank, R.id.title));
        called("food/rank/list", 2);
        // The second list request carries rankType 3, the number of the tapped tab button.
        assertEquals(3, server.calls(HOST, "food/rank/list").get(1).intParam("rankType", 0));
        idleUntil(() -> text(row(list, 0), R.id.rank_info).startsWith("美味:"));

        // A like goes to the server and counts in the cached tab.
        click(row(list, 0).findViewById(R.id.rank_operation));
        called("food/rank/like");
        assertEquals(901, server.calls(HOST, "food/rank/like").get(0).intParam("p2PlayerId", 0));
        idleUntil(() -> "13".equals(text(row(list, 0), R.id.rank_heart_num)));
        click(row(list, 1).findViewById(R.id.rank_operation));
        assertEquals("今日已对其点赞", ShadowToast.getTextOfLatestToast());
        // The refused second like sent nothing, so the like request count is still one.
        assertEquals(1, server.calls(HOST, "food/rank/like").size());

        // Back to the first tab: from the cache, without asking again.
        click(rank.findViewById(R.id.btn_rank_1));
        assertEquals("收入排行榜", text(rank, R.id.title));
        assertEquals("收入:1.50w", text(row(list, 0), R.id.rank_info));
        assertEquals(2, server.calls(HOST, "food/rank/list").size());
    }
}
