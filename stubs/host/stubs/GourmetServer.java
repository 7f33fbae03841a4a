package stubs;

import static stubs.GameServer.GOURMET;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;

import org.json.JSONArray;

/**
 * The gourmet game's paths of its first part (login, the own and friends' restaurants and their layers) on the game server stand-in (see GameServer).
 */
class GourmetServer {
    static final long PLAYER_ID = 10001;
    static final String USER_ID = "u10001";

    static void routes(GameServer server) {
        // Login and what the login runs after it (survey section 4, "Auth and account").
        server.route(GOURMET, "cif/login/accountLoginWithDefault", call -> obj(
                "token", "tk-" + USER_ID, "userId", USER_ID, "playerId", PLAYER_ID,
                "users", arr(obj("playerId", PLAYER_ID, "userId", USER_ID))));
        server.route(GOURMET, "cif/login/userLoginRecord", call -> null);
        server.route(GOURMET, "food/playerInfo/detail", call -> obj(
                "coin", 1200, "jewel", 30, "cooking", 15, "dayClient", 40, "dayIncome", 86400,
                "delicacy", 12, "income", 50, "incomeStopTimeSecond", 3600, "isMember", 0,
                "userName", "小厨师", "friendFreeNum", 1, "friendInstancePayJewel", 10,
                "expeditionDays", 0, "expeditionDaysProportion", 0, "canContinue", false));
        server.route(GOURMET, "food/playerInfo/getPlayerCenterInfo", call -> obj("grade", obj("grade", 1)));
        server.route(GOURMET, "food/playerPackage/remind", call -> obj(
                "totalRemind", true, "medalHasRemind", false, "manorHasRemind", false,
                "foodTripRemind", false, "cookRemind", true, "foodRemind", false,
                "boxRemind", true, "fitmentRemind", false, "msgRemind", true));
        server.route(GOURMET, "food/playerGuide/getGuide", call -> false);
        server.route(GOURMET, "food/playerGuide/saveGuide", call -> null);
        server.route(GOURMET, "cif/qrcode", call -> obj(
                "voiceUrl", "https://sound-assets.gourmet-server.example/sound_food/vip.mp3",
                "redirectUrl", "http://api-debug.gourmet-server.example/vip/" + call.param("sceneId")));
        server.route(GOURMET, "cif/order/record/list", call -> arr(
                "<font color='#ff6600'>小红</font>开通了会员", "<font color='#ff6600'>小明</font>开通了会员"));
        server.route(GOURMET, "question/course/progress/api/list/v2", call -> obj("learnNum", 12,
                "records", arr(obj("level", 1, "status", 2, "achievement", "100"),
                        obj("level", 2, "status", 1, "achievement", "40"))));
        server.route(GOURMET, "food/configPlotDialogue/list", call -> {
            int plotId = call.intParam("plotId", 0);
            return arr(plot(plotId, 1, 1, "小厨师", "欢迎来到美食街！"),
                    plot(plotId, 2, 2, "老板", "先去厨房做一道菜吧。"));
        });
        server.route(GOURMET, "food/configPlotDialogue/commit", call -> null);

        // The own restaurant.
        server.route(GOURMET, "food/playerPackage/fitmentIndex", call -> builds());
        server.route(GOURMET, "food/playerPackage/indexImg", call ->
                "https://assets.example/art_food/brand/" + call.param("playerId") + ".png");

        // Friends.
        server.route(GOURMET, "food/friend/idList", call -> arr(20001, 20002));
    }

    /** One plot line of plotId, with no voice (5 s a line), which a tap skips (speed 3). */
    static Object plot(int plotId, int type, int roleType, String name, String content) {
        return obj("plotId", plotId, "icon", "https://assets.example/art_food/role/" + roleType + ".png",
                "name", name, "content", content, "voice", "", "roleType", roleType, "speed", 3, "type", type);
    }

    /** A restaurant's fitments: 1 cooking, 2 food, 3 brand, 5 carpet, 6 background, 7 chairs. */
    static JSONArray builds() {
        JSONArray a = new JSONArray();
        int[] types = {1, 2, 3, 5, 6, 7};
        for (int i = 0; i < types.length; i++) {
            a.put(obj("mainImg", "https://assets.example/art_food/fitment/" + types[i] + ".png",
                    "materialsType", types[i], "playerPackageId", 300 + i, "income", 10 * (i + 1)));
        }
        return a;
    }
}
