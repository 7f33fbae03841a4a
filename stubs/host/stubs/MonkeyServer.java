package stubs;

import static stubs.GameServer.MONKEY;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;
import static stubs.MonkeyPlayServer.bout;
import static stubs.MonkeyPlayServer.goods;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The monkey game's paths of its first part (login, the main screen and its layers) on the game server stand-in (see GameServer).
 * One plain player: a fresh one (story not seen, guides not done, no grade), a member once a test set its orders
 * paid. What the client saves (a finished story, a done guide, the grade, the nickname) is read back from the calls
 * the stand-in has seen, which each test's reset clears.
 */
class MonkeyServer {
    static final String PLAYER_ID = "10001";
    static final String USER_ID = "20001";
    static final String RES = "https://res.example";

    static void routes(GameServer server) {
        // Login and the player.
        server.route(MONKEY, "cif/login/accountLoginWithDefault", call -> obj(
                "token", "token-" + call.param("defaultAccount"), "userId", USER_ID, "playerId", PLAYER_ID,
                "users", arr(obj("userId", USER_ID, "playerId", PLAYER_ID))));
        server.route(MONKEY, "cif/login/userLoginRecord", call -> null);
        server.route(MONKEY, "cif/qrcode", call -> obj(
                "voiceUrl", RES + "/sound/openvip.mp3",
                "redirectUrl", RES + "/vip?userId=" + call.param("userId")));
        server.route(MONKEY, "monkeydu/app/playerInfo", call -> obj(
                "playerId", call.param("playerId"), "level", 3, "coin", 500,
                "nickname", server.saved(MONKEY, "monkeydu/app/playerInfo/update/nickname", "nickname", "小猴"),
                "isMember", server.isPaid(MONKEY) ? 1 : 0, "icon", RES + "/art/icon/role.png"));
        server.route(MONKEY, "monkeydu/app/playerInfo/getPlayerCenterInfo", call -> {
            String grade = server.saved(MONKEY, "monkeydu/app/playerInfo/saveGrade", "grade", null);
            return obj("grade", obj("grade", grade == null ? null : Integer.valueOf(grade)), "sex", 1);
        });
        server.route(MONKEY, "monkeydu/app/playerInfo/saveGrade", call -> null);
        server.route(MONKEY, "monkeydu/app/playerInfo/update/nickname", call -> null);
        server.route(MONKEY, "monkeydu/app/playerInfo/detail", call -> obj(
                "expValue", 120, "nextExpValue", 100, "attrs", attrs(300, 40, 30, 0.25)));
        server.route(MONKEY, "monkeydu/app/playerInfo/upgrade", call -> obj(
                "level", 4, "expValue", 20, "nextExpValue", 200, "attrs", attrs(360, 48, 36, 0.3)));

        // The main screen: red dots, the first story, the study progress, the guides, the modules.
        server.route(MONKEY, "monkeydu/app/red/list", call -> arr(
                obj("type", 1, "status", 1), obj("type", 2, "status", 0), obj("type", 3, "status", 1),
                obj("type", 7, "status", 1)));
        server.route(MONKEY, "monkeydu/app/plot/detail", call -> obj(
                "plotId", call.intParam("plotId", 0), "speed", 3, "totalProgress", 2, "progress", 0,
                "status", sent(server, "monkeydu/app/plot/finish", "plotId", call.param("plotId")) ? 2 : 1,
                "dialogues", arr(
                        obj("type", 1, "roleType", 1, "name", "小猴", "content", "森林里来了怪兽",
                                "icon", RES + "/art/icon/monkey.png", "voice", ""),
                        obj("type", 2, "roleType", 2, "name", "怪兽", "content", "来比一比吧",
                                "icon", RES + "/art/icon/monster.png", "voice", ""))));
        server.route(MONKEY, "monkeydu/app/plot/finish", call -> null);
        server.route(MONKEY, "question/course/progress/api/list/v2", call -> obj(
                "learnNum", 2, "records", arr(
                        obj("level", 1, "status", 1, "achievement", "识字"),
                        obj("level", 2, "status", 0, "achievement", "算术"))));
        server.route(MONKEY, "monkeydu/app/player/task/getGuide", call ->
                sent(server, "monkeydu/app/player/task/saveGuide", "bizType", call.param("bizType")));
        server.route(MONKEY, "monkeydu/app/player/task/saveGuide", call -> true);
        server.route(MONKEY, "operating/app/module/api/list", call -> arr(
                obj("code", "pvp", "status", 1)));

        // The treasure box: the pool and prices; a draw gives goods and costs the drawn type's price.
        server.route(MONKEY, "operating/lottery/api/dial", call -> obj(
                "costFreeNum", 1, "vipCostFreeNum", 3, "gold", 100, "tenGold", 900, "groupId", 7, "id", 70,
                "prizes", arr(goods(1, "金币", 50), goods(2, "宠物碎片", 1), goods(3, "口粮", 5))));
        server.route(MONKEY, "operating/lottery/api/draw", call -> obj(
                "awardMenuList", arr(goods(1, "金币", 50)),
                "coin", call.intParam("type", 1) == 2 ? -900 : -100));

        // The rank season: three dans, the player in the second; the first dan's rewards and the
        // second's showcase reward claimable.
        server.route(MONKEY, "monkeydu/api/fight/rank/season", call -> obj(
                "playerDanId", 2, "playerStarNum", 4, "surplusTimes", 3, "vipFreeTimes", 2, "danList", arr(
                        dan(1, "青铜", 1, arr(award(1, 10, 11), award(1, 2, 12)), null),
                        dan(2, "白银", 4, arr(award(0, 20, 21)), arr(award(1, 1, 22))),
                        dan(3, "黄金", 7, arr(award(0, 30, 31)), arr(award(0, 1, 32))))));
        server.route(MONKEY, "monkeydu/api/fight/rank/receiveDanAward", call -> {
            JSONArray ids = call.body.optJSONArray("dropDetailIds");
            JSONArray got = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                got.put(goods(ids.getInt(i), "金币", 10));
            }
            return got;
        });
        server.route(MONKEY, "monkeydu/api/fight/rank/match", call -> obj(
                "combatResult", true, "starNum", 1, "awardMenuList", arr(goods(1, "金币", 20)),
                "sessions", arr(obj("watchFirst", Boolean.parseBoolean(call.param("watchFirst")),
                        "watchRole", obj("icon", RES + "/art/icon/rival.png"),
                        "thumbnails", arr(),
                        "bouts", arr(obj("watch", bout(100, 60), "fight", bout(100, 0)))))));
    }

    /** Whether a call of path sent value as key. */
    private static boolean sent(GameServer server, String path, String key, String value) {
        for (GameServer.Call c : server.calls(MONKEY, path)) {
            if (c.param(key).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray attrs(int life, int attack, int defense, double critic) {
        return arr(obj("type", 1, "attrValue", life), obj("type", 2, "attrValue", attack),
                obj("type", 3, "attrValue", defense), obj("type", 4, "attrValue", critic));
    }

    private static JSONObject award(int status, int num, int dropDetailId) {
        return obj("awardStatus", status, "num", num, "icon", RES + "/art/icon/award" + dropDetailId + ".png",
                "dropDetailId", dropDetailId);
    }

    private static JSONObject dan(int id, String name, int startStarNum, JSONArray awards, JSONArray showAwards) {
        return obj("id", id, "name", name, "icon", RES + "/art/icon/dan" + id + ".png", "startStarNum", startStarNum,
                "starRange", 3, "awardList", awards, "showAwardList", showAwards);
    }
}
