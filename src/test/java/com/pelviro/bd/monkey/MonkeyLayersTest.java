/*
 * Tests the main screen's layers, each starting from enterMonkeyPastTheStory so the story and the
 * study progress are out of the way. open taps a button, waits for the tagged layer and a new call
 * to the given path, then settles so that call's answer fills the layer. openRank instead goes
 * through the adventure hub and waits for the rank's name. calls reads the stub server's recorded
 * requests, whose params and JSON body the tests check. server.override swaps in an answer before
 * the step that should see it.
 */
package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CConstants;
import com.pelviro.bd.monkey.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.GameServer;

/**
 * The main screen's layers from their buttons: the treasure box, the role, the user centre and
 * the rank season with its rewards.
 */
public class MonkeyLayersTest extends MonkeyFlow {

    /**
     * Unlike MineTest's helper, this takes a full endpoint path.
     */
    private List<GameServer.Call> calls(String path) {
        return server.calls(GameServer.MONKEY, path);
    }

    /** Opens a layer from a button of the main screen and waits until it has entered. */
    private View open(MonkeyActivity game, int button, String tag, String path) {
        // Counts the calls before the tap so that a call to the same path made earlier can't end
        // the wait.
        int before = calls(path).size();
        click(game.findViewById(button));
        idleUntil(() -> layer(game, tag) != null && calls(path).size() > before);
        // The call seen; its answer fills the layer.
        settle();
        return layer(game, tag);
    }

    /**
     * The rank layer sits inside the adventure hub. It is read right after the tap, and the rank
     * name appearing shows the season answer has arrived.
     */
    private View openRank(MonkeyActivity game) {
        click(game.findViewById(R.id.main_adventure));
        idleUntil(() -> layer(game, "AdventureLayer") != null);
        tap(game, "AdventureLayer", R.id.adventure_rank);
        View rank = layer(game, "RankLayer");
        idleUntil(() -> "白银".equals(text(rank, R.id.txt_rank)));
        return rank;
    }

    /**
     * Draws once from the box: the free count is 1, so the single-draw price box is hidden. The
     * draw goes out as type 1 with group 7, lottery 70 and user 20001, and the coin count on the
     * main screen reads 400 afterwards.
     */
    @Test
    public void theBoxDrawsFreeThenShowsTheAwardsAndTheCoinsLeft() {
        MonkeyActivity game = enterMonkeyPastTheStory();
        View box = open(game, R.id.main_btn_box, "BoxLayer", "operating/lottery/api/dial");
        idleUntil(() -> text(box, R.id.prize_free).equals("每天免费次数：1"));
        assertEquals("x100", text(box, R.id.take_one_price));
        assertEquals("x900", text(box, R.id.take_ten_price));
        assertEquals(View.GONE, box.findViewById(R.id.take_one_price_box).getVisibility());
        // Two goods children, one per prize in the dial's answer.
        assertEquals(2, ((LinearLayout) box.findViewById(R.id.goods_box)).getChildCount());

        click(box.findViewById(R.id.take_one_box));
        // Both conditions together mark the draw's answer as applied: the award layer is open and
        // the main coin count has changed.
        idleUntil(() -> layer(game, "AwardLayer") != null && "400".equals(text(game, R.id.main_gold_jb)));
        GameServer.Call draw = calls("operating/lottery/api/draw").get(0);
        assertEquals("1", draw.param("type"));
        assertEquals("7", draw.param("groupId"));
        assertEquals("70", draw.param("lotteryId"));
        assertEquals("20001", draw.param("userId"));
        // The award layer can exist before its goods are added, so the test waits until there is
        // exactly one row.
        idleUntil(() -> ((ViewGroup) layer(game, "AwardLayer").findViewById(R.id.goods_box)).getChildCount() == 1);
        assertEquals("金币", text(layer(game, "AwardLayer"), R.id.goods_name));
    }

    @Test
    public void shortOfCoinsTheBoxOffersTheShop() {
        MonkeyActivity game = enterMonkeyPastTheStory();
        View box = open(game, R.id.main_btn_box, "BoxLayer", "operating/lottery/api/dial");
        idleUntil(() -> text(box, R.id.prize_free).equals("每天免费次数：1"));

        // Ten draws cost 900, the player has 500.
        click(box.findViewById(R.id.take_ten_box));
        // The dialog must be both the latest and showing, so an older dialog that was dismissed
        // doesn't count.
        idleUntil(() -> latestDialog() instanceof CustomDialog && latestDialog().isShowing());
        assertEquals("宝石不足，是否前往获取?", text(latestDialog(), R.id.tv_info));
        // No draw request is sent: the price is compared with the coins before any call.
        assertEquals(0, calls("operating/lottery/api/draw").size());
        click(latestDialog().findViewById(R.id.btn_confirm));
        started(PurchaseActivity.class);
    }

    /**
     * With 120/100 exp, one level-up is possible. After it, the exp left is below the new cap, so
     * a second tap offers the stages instead of upgrading.
     */
    @Test
    public void theRoleLevelsUpWhileTheExpAllowsElseOffersTheStages() {
        MonkeyActivity game = enterMonkeyPastTheStory();
        View role = open(game, R.id.main_role, "RoleLayer", "monkeydu/app/playerInfo/detail");
        idleUntil(() -> "120/100".equals(text(role, R.id.progress_exp)));
        assertEquals("3", text(role, R.id.level));
        assertEquals("生命：300", text(role, R.id.pow_life));
        assertEquals("暴发：25%", text(role, R.id.pow_critic));
        assertEquals(View.VISIBLE, role.findViewById(R.id.role_news).getVisibility());

        // The role info can't be reloaded after this level-up: the upgrade's own exp stays.
        server.override(GameServer.MONKEY, "monkeydu/app/playerInfo/detail", GameServer.envelope("500", "稍后再试", null));
        // The red-dot count before the tap; the level-up must make a new red-dot call.
        int dots = calls("monkeydu/app/red/list").size();
        click(role.findViewById(R.id.level_up));
        // The main screen shows the new level and asks for its red dots again (message 33).
        idleUntil(() -> layer(game, "LevelUpDialog") != null && "4".equals(text(game, R.id.main_level))
                && calls("monkeydu/app/red/list").size() > dots);
        View levelUp = layer(game, "LevelUpDialog");
        // The level-up dialog fills its new stats later, so the test waits on life before reading
        // the crit rate.
        idleUntil(() -> "生命：360".equals(text(levelUp, R.id.pow_life)));
        assertEquals("暴发：30%", text(levelUp, R.id.pow_critic));
        // The upgrade's answer gives 20/200, that is 120 minus the 100 spent, against the next
        // level's cap of 200. It stays because the detail reload now fails.
        idleUntil(() -> "20/200".equals(text(role, R.id.progress_exp)));
        tap(game, "LevelUpDialog", R.id.level_confirm);

        // The second tap sends no second upgrade, and confirming the dialog starts TaskActivity.
        click(role.findViewById(R.id.level_up));
        assertEquals(1, calls("monkeydu/app/playerInfo/upgrade").size());
        assertEquals("角色经验不够，是否前往闯关获取", text(latestDialog(), R.id.tv_info));
        click(latestDialog().findViewById(R.id.btn_confirm));
        started(TaskActivity.class);
    }

    /**
     * Sets the grade, then the nickname, from the user centre. Each change is checked in the
     * request, in the centre's label and in the toast.
     */
    @Test
    public void theUserCentreSendsAndShowsTheNewGradeAndNickname() {
        MonkeyActivity game = enterMonkeyPastTheStory();
        View centre = open(game, R.id.main_btn_center, "UserCenterLayer", "monkeydu/app/playerInfo/getPlayerCenterInfo");
        assertEquals("账号:20001", text(centre, R.id.user_account));
        assertEquals("昵称:小猴", text(centre, R.id.user_nickname));
        assertEquals("年级:未设置", text(centre, R.id.user_grade));

        click(centre.findViewById(R.id.user_grade_btn));
        idleUntil(() -> layer(game, "UserGradeLayer") != null);
        tap(game, "UserGradeLayer", R.id.user_grade_3);
        idleUntil(() -> "年级:三年级".equals(text(centre, R.id.user_grade)));
        // Choosing the third grade button sends grade 3.
        assertEquals("3", calls("monkeydu/app/playerInfo/saveGrade").get(0).param("grade"));
        assertEquals("年级设置成功", ShadowToast.getTextOfLatestToast());

        click(centre.findViewById(R.id.user_nickname_btn));
        idleUntil(() -> layer(game, "UserNickNameLayer") != null);
        View nick = layer(game, "UserNickNameLayer");
        ((EditText) nick.findViewById(R.id.user_nickname_edit)).setText("大圣");
        click(nick.findViewById(R.id.user_nickname_confirm));
        idleUntil(() -> "昵称:大圣".equals(text(centre, R.id.user_nickname)));
        GameServer.Call sent = calls("monkeydu/app/playerInfo/update/nickname").get(0);
        assertEquals("大圣", sent.param("nickname"));
        // The nickname request names the player id 10001, not the user id 20001.
        assertEquals("10001", sent.param("playerId"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The season shows three tries left and two more for VIP. The challenge opens the matching
     * layer and then a fight from "rank", and a posted fight result opens the result layer.
     */
    @Test
    public void theRankSeasonMatchesAFightAndShowsItsResult() {
        MonkeyActivity game = enterMonkeyPastTheStory();
        View rank = openRank(game);
        assertEquals("今日剩余：3次", text(rank, R.id.txt_count));
        assertEquals("开通VIP+2次", text(rank, R.id.txt_vip));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.icon_red).getVisibility());
        assertEquals("还差0颗星", text(rank, R.id.txt_jl2));

        click(rank.findViewById(R.id.txt_tz));
        assertNotNull(layer(game, "RankMatchLayer"));
        // About 3 s of matching, then the fight.
        Intent fight = started(FightActivity.class);
        assertEquals("rank", fight.getStringExtra("from"));

        // The fight's result, as FightActivity posts it when it leaves.
        Bundle result = new Bundle();
        result.putBoolean("combatResult", true);
        result.putString("from", "rank");
        // The goods' num of 20 is what the result layer shows in its first count.
        result.putString("combatGoods", "[{\"num\":20,\"img\":\"https://res.example/art/icon/goods1.png\"}]");
        // Posting MESSAGE_FIGHT_RESULT through HandleManager reaches the main screen the way the
        // fight's own post would.
        HandleManager.getInstance().postMessage(CConstants.MESSAGE_FIGHT_RESULT, result);
        idleUntil(() -> layer(game, "RankResultLayer") != null);
        View won = layer(game, "RankResultLayer");
        idleUntil(() -> "20".equals(text(won, R.id.txt_num1)));
        assertNotNull(won.findViewById(R.id.txt_ok));
    }

    /**
     * Claims a dan reward from the reward list (dan 1, drops 11 and 12), then the showcase reward
     * (dan 2, drop 22), as the first and second receiveDanAward calls.
     */
    @Test
    public void rankRewardsAreClaimedFromTheListAndTheShowcase() throws Exception {
        MonkeyActivity game = enterMonkeyPastTheStory();
        View rank = openRank(game);

        click(rank.findViewById(R.id.rank_award));
        idleUntil(() -> layer(game, "RankAwardLayer") != null);
        ViewGroup rows = layer(game, "RankAwardLayer").findViewById(R.id.rank_awards);
        // Three dan rows; the first is the lowest dan and is not yet masked as claimed.
        idleUntil(() -> rows.getChildCount() == 3);
        assertEquals("青铜", text(rows.getChildAt(0), R.id.txt_title));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.icon_mask1).getVisibility());

        // The season count before the claim; a successful claim reloads the season.
        int seasons = calls("monkeydu/api/fight/rank/season").size();
        click(rows.getChildAt(0));
        idleUntil(() -> layer(game, "AwardLayer") != null && calls("monkeydu/api/fight/rank/season").size() > seasons);
        GameServer.Call claim = calls("monkeydu/api/fight/rank/receiveDanAward").get(0);
        assertEquals("1", claim.param("danId"));
        // dropDetailIds is read as a JSON array from the request body, not as a param.
        assertEquals("[11,12]", claim.body.getJSONArray("dropDetailIds").toString());
        // Once the claim has gone through, the row's mask shows.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.icon_mask1).getVisibility());
        tap(game, "AwardLayer", R.id.award_confirm);
        idleUntil(() -> layer(game, "AwardLayer") == null);
        tap(game, "RankAwardLayer", R.id.btn_close);

        click(rank.findViewById(R.id.show_award));
        // The showcase claim is the second receiveDanAward call, so the wait needs a count of 2
        // and an open award layer.
        idleUntil(() -> calls("monkeydu/api/fight/rank/receiveDanAward").size() == 2 && layer(game, "AwardLayer") != null);
        JSONObject show = calls("monkeydu/api/fight/rank/receiveDanAward").get(1).body;
        assertEquals(2, show.getInt("danId"));
        assertEquals("[22]", show.getJSONArray("dropDetailIds").toString());
    }
}
