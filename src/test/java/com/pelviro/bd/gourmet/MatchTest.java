/*
 * Tests the contest layer shown inside the tour activity. match() opens the tour, taps the contest
 * entry, and waits for the three medal rows. The first test runs the whole path: matchmaking in
 * MateLayer, FightActivity with its SubjectActivity quiz, the commit, the award dialog, and then
 * the win layer back on the tour. The other tests post a fight result straight onto HandleManager,
 * claim one medal's award, or override the medal list so no plays are left.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.GameServer.arr;
import static stubs.GameServer.envelope;
import static stubs.GameServer.obj;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.FightFailLayer;
import com.pelviro.bd.gourmet.layer.MatchLayer;
import com.pelviro.bd.gourmet.layer.MatchTitleDetailLayer;
import com.pelviro.bd.gourmet.layer.MateLayer;
import com.pelviro.bd.gourmet.layer.OperateSuccessLayer;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CNames;
import com.pelviro.coll.app.R;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import stubs.Host;

/** The contest, its matchmaking and fight, and the medals' awards. */
public class MatchTest extends PlayFlow {
    /**
     * The tour is kept so that layers added to it after match() returns can be looked up in it.
     */
    private TourActivity tour;

    private MatchLayer match() {
        tour = tour();
        click(tour.findViewById(R.id.ll_match));
        elapse(300);
        MatchLayer match = find(tour, MatchLayer.class);
        LinearLayout medals = match.findViewById(R.id.match_box);
        idleUntil(() -> medals.getChildCount() == 3);
        return match;
    }

    @Test
    public void theContestMatchesAnOpponentFightsAndShowsTheWin() {
        MatchLayer match = match();
        assertEquals("今日剩余:3次", text(match, R.id.match_tip));
        assertEquals("参赛", text(match, R.id.match_btn));
        assertEquals(View.VISIBLE, match.findViewById(R.id.match_title_news).getVisibility());
        LinearLayout medals = match.findViewById(R.id.match_box);
        assertEquals(View.VISIBLE, medals.getChildAt(1).findViewById(R.id.title_now).getVisibility());
        assertEquals(View.INVISIBLE, medals.getChildAt(0).findViewById(R.id.title_now).getVisibility());
        assertEquals(3, ((LinearLayout) medals.getChildAt(0).findViewById(R.id.title_star_box)).getChildCount());

        // Matchmaking shows names from the pool, then the match, then starts the contest's fight.
        click(match.findViewById(R.id.match_btn));
        elapse(300);
        MateLayer mate = find(tour, MateLayer.class);
        // Every name shown during matchmaking is gathered until the info text changes. The empty
        // string is dropped because the name view may be blank before the first name. All the
        // remaining names must come from the CNames list.
        Set<String> names = new HashSet<>();
        Host.idleUntil(() -> {
            names.add(text(mate, R.id.tv_name));
            return "匹配成功".equals(text(mate, R.id.tv_info));
        }, 20000);
        names.remove("");
        assertTrue(names.size() > 0 && CNames.getNameList().containsAll(names));
        // Time is advanced 50 ms per check until asked() holds, and only then is FightActivity
        // expected.
        Host.idleUntil(() -> {
            elapse(50);
            return asked();
        }, 20000);
        FightActivity fight = next(FightActivity.class);
        called("food/playerMedal/pk/start");

        SubjectActivity quiz = next(SubjectActivity.class);
        idleUntil(() -> "1/2".equals(text(quiz, R.id.sub_title)));
        click(quiz.findViewById(R.id.sub_answer_2));
        idleUntil(() -> "2/2".equals(text(quiz, R.id.sub_title)));
        click(quiz.findViewById(R.id.sub_answer_1));
        called("food/playerMedal/pk/commit");
        // The first commit reports questionRight 1 for the two taps made. The default of -1 makes
        // a missing parameter fail the check.
        assertEquals(1, server.calls(HOST, "food/playerMedal/pk/commit").get(0).intParam("questionRight", -1));

        // The result comes back to the contest: its awards, then the win.
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        idle();
        idleUntil(fight::isFinishing);
        click(latestDialog().findViewById(R.id.btn_confirm));
        elapse(300);
        OperateSuccessLayer win = find(tour, OperateSuccessLayer.class);
        assertNotNull(win);
        assertEquals("挑战成功", text(win, R.id.title));
        called("food/playerMedal/list", 2);
    }

    @Test
    public void aLostContestWithAnEmptyAwardListStillShowsTheFail() {
        match();
        // The result is built by hand and posted with message 128 on HandleManager, skipping the
        // fight. Its resultGoods of "[]" gives an empty award list, yet FightFailLayer must still
        // come up.
        Bundle result = new Bundle();
        result.putInt("sceneType", 3);
        result.putInt("winStatus", 1);
        result.putString("resultGoods", "[]");
        HandleManager.getInstance().postMessage(128, result);
        idle();
        assertTrue(latestDialog() instanceof FightFailLayer);
    }

    @Test
    public void aClaimableMedalGivesItsAwardsAndClearsTheDot() {
        MatchLayer match = match();
        click(match.findViewById(R.id.match_title));
        elapse(300);
        MatchTitleDetailLayer titles = find(tour, MatchTitleDetailLayer.class);
        LinearLayout box = titles.findViewById(R.id.match_title_box);
        idleUntil(() -> box.getChildCount() == 3);
        // Row 1 is the claimable medal, while row 0 already shows its reward as taken.
        View claimable = box.getChildAt(1);
        assertEquals(View.VISIBLE, claimable.findViewById(R.id.reward1_box_need_get).getVisibility());
        assertEquals(View.VISIBLE, box.getChildAt(0).findViewById(R.id.reward1_box_get).getVisibility());
        assertEquals("x10", text(claimable, R.id.reward2_num));

        click(claimable);
        called("food/playerMedal/takeAward");
        // takeAward is sent with playerMedalId 52, the claimable row's id. The default of 0 would
        // fail the check if the parameter were absent.
        assertEquals(52, server.calls(HOST, "food/playerMedal/takeAward").get(0).intParam("playerMedalId", 0));
        idleUntil(() -> latestDialog() instanceof AwardLayer);
        idle();
        // The award dialog's view tree is dumped as text and searched for the x500 amount.
        assertTrue(Host.dump(latestDialog().getWindow().getDecorView()).contains("x500"));
        assertEquals(View.VISIBLE, claimable.findViewById(R.id.reward1_box_get).getVisibility());
        assertEquals(View.INVISIBLE, claimable.findViewById(R.id.reward1_box_need_get).getVisibility());
        // The award dialog is dismissed before the title layer's close button is tapped.
        dismissDialogs();

        // Nothing is left to claim: leaving clears the contest's dot.
        click(titles.findViewById(R.id.close));
        elapse(300);
        assertNull(find(tour, MatchTitleDetailLayer.class));
        assertEquals(View.INVISIBLE, match.findViewById(R.id.match_title_news).getVisibility());
    }

    @Test
    public void withoutPlaysANonVipIsSentToTheShop() {
        // The list answers no award and 0 plays, but keeps three medal ids so match() still finds
        // its three rows.
        server.override(HOST, "food/playerMedal/list", envelope("200", "ok",
                obj("hasAward", false, "playNum", 0, "showMedalId", 0, "vos", arr(obj("id", 51), obj("id", 52), obj("id", 53)))));
        MatchLayer match = match();
        assertEquals("开通VIP赠送30次", text(match, R.id.match_btn));
        assertEquals("今日剩余:0次", text(match, R.id.match_tip));
        click(match.findViewById(R.id.match_btn));
        started(PurchaseActivity.class);
    }
}
