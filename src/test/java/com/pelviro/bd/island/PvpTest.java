/*
 * Checks the ranked season reached through the adventure's tv_rank2. It reads the dan name, the
 * stars, the fight counts and the stars still needed. It then claims the showcase award and the
 * first tier award, checking each claim's dan id and drop ids. Last, it plays a ranked fight from
 * the match layer through the quiz to the result layer. season() is the shared way in: it waits
 * until the dan name shows, so the season's data is loaded.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The ranked season from the adventure's tv_rank2: dan and stars, the tier awards and the
 * showcase award, and a ranked fight with its result.
 */
public class PvpTest extends IslandPlay {

    /**
     * The season layer is found by its tag, and the 300 ms lets its opening animation end.
     */
    private View season() {
        click(adventure().findViewById(R.id.tv_rank2));
        View pvp = waitTag(land, "PvpLayer");
        elapse(300);
        idleUntil(() -> "白银".equals(text(pvp, R.id.txt_rank)));
        return pvp;
    }

    /**
     * Counts the stars whose drawable was made from icon_xing, the full star; any other drawable
     * counts as empty.
     */
    private static int stars(View pvp) {
        ViewGroup stars = pvp.findViewById(R.id.star_layout);
        int full = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            if (shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.icon_xing) {
                full++;
            }
        }
        return full;
    }

    @Test
    public void theSeasonShowsDanAndStarsAndItsAwardsCanBeClaimed() throws Exception {
        View pvp = season();
        // 7 stars in the dan that starts at star 5: its third star.
        assertEquals(3, stars(pvp));
        assertEquals("今日剩余：3次", texts(pvp.findViewById(R.id.txt_count)));
        assertEquals("开通VIP+2次", texts(pvp.findViewById(R.id.txt_vip)));
        assertEquals(View.VISIBLE, pvp.findViewById(R.id.icon_red).getVisibility());
        assertEquals("还差0颗星", texts(pvp.findViewById(R.id.txt_jl2)));

        // The showcase claim sends dan 2 with drop id 512, and an award layer shows the result.
        click(pvp.findViewById(R.id.show_award));
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        GameServer.Call claim = server.calls(ISLAND, "island/api/fight/rank/receiveDanAward").get(0);
        assertEquals("2", claim.param("danId"));
        assertEquals("[512]", claim.body.getJSONArray("dropDetailIds").toString());
        dismissDialogs();

        click(pvp.findViewById(R.id.rank_award));
        View awards = waitTag(land, "RankAwardLayer");
        elapse(300);
        // Three tier rows; the first, bronze, shows its name, 20 and 1, and its hidden mask marks
        // it as not yet claimed.
        ViewGroup rows = awards.findViewById(R.id.rank_awards);
        assertEquals(3, rows.getChildCount());
        View bronze = rows.getChildAt(0);
        assertTrue(texts(bronze), texts(bronze).contains("青铜 20 1"));
        assertEquals(View.GONE, bronze.findViewById(R.id.icon_mask1).getVisibility());

        // The season calls are counted before the claim, so the refresh the claim triggers can be
        // told apart from earlier loads.
        int seasons = server.calls(ISLAND, "island/api/fight/rank/season").size();
        click(bronze);
        idleUntil(() -> latestDialog() instanceof AwardLayer && latestDialog().isShowing());
        claim = server.calls(ISLAND, "island/api/fight/rank/receiveDanAward").get(1);
        assertEquals("1", claim.param("danId"));
        assertEquals("[501,502]", claim.body.getJSONArray("dropDetailIds").toString());
        // After the claim, dan 1 with drops 501 and 502, the first row's mask shows.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.icon_mask1).getVisibility());
        idleUntil(() -> server.calls(ISLAND, "island/api/fight/rank/season").size() > seasons);
    }

    @Test
    public void aRankedFightMatchesQuizzesFightsAndShowsTheResult() {
        View pvp = season();
        click(pvp.findViewById(R.id.txt_tz));
        View match = waitTag(land, "RankMatchLayer");
        // The match runs about 3 s, then the fight opens.
        idleUntil(() -> {
            elapse(100);
            return asked();
        });
        assertEquals("匹配成功", texts(match.findViewById(R.id.txt_match)));
        FightActivity fight = next(FightActivity.class);
        // The "from" extra "rank" marks the fight as ranked.
        assertEquals("rank", fight.getIntent().getStringExtra("from"));

        SubjectActivity quiz = next(SubjectActivity.class);
        idleUntil(() -> "1/2".equals(text(quiz, R.id.sub_title)));
        click(quiz.findViewById(R.id.sub_answer_2));
        idleUntil(() -> "2/2".equals(text(quiz, R.id.sub_title)));
        click(quiz.findViewById(R.id.sub_answer_1));
        // A ranked fight sends its quiz result to rank/match, not to the event commit of a run.
        idleUntil(() -> !server.calls(ISLAND, "island/api/fight/rank/match").isEmpty());
        assertEquals("true", server.calls(ISLAND, "island/api/fight/rank/match").get(0).param("questionRight"));

        // The result layer's text must start with the success text, with 30 and 1 in its two
        // number fields.
        View result = waitTag(land, "RankResultLayer");
        elapse(300);
        assertTrue(texts(result), texts(result).startsWith("挑战成功"));
        assertEquals("30", texts(result.findViewById(R.id.txt_num1)));
        assertEquals("1", texts(result.findViewById(R.id.txt_num2)));
    }
}
