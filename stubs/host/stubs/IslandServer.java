package stubs;

import static stubs.GameServer.ISLAND;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;

/**
 * The island game's paths of its first part (login, the home and its layers, the bag, equipment and pets) on the game server stand-in (see GameServer).
 */
class IslandServer {
    static final String USER_ID = "2001";
    static final String PLAYER_ID = "1001";

    static void routes(GameServer server) {
        // The login and what the home loads after it.
        server.route(ISLAND, "cif/login/accountLoginWithDefault", call -> obj(
                "token", "token-" + call.param("defaultAccount"),
                "users", arr(obj("userId", USER_ID, "playerId", PLAYER_ID))));
        server.route(ISLAND, "cif/login/userLoginRecord", call -> null);
        server.route(ISLAND, "cif/qrcode", call -> obj(
                "voiceUrl", "https://media-bucket.example/sound_island/vip.mp3",
                "redirectUrl", "http://api3.test-server.example/qr/" + call.param("sceneId")));
        server.route(ISLAND, "cif/order/record/list", call -> arr(
                "<font color='#ffed23'>player 3</font> opened VIP"));
        server.route(ISLAND, "island/playerInfo/detail", call -> obj(
                "userName", "player " + call.param("id"),
                "headImg", "https://media-bucket.example/head/1.png",
                "image", "https://media-bucket.example/role/1.png",
                "coin", 12345,
                "jewel", 67,
                "isMember", server.isPaid(ISLAND) ? 1 : 0,
                "blood", 120,
                "power", 35,
                "strong", 18,
                "stamina", 40));
        server.route(ISLAND, "island/playerInfo/getPlayerCenterInfo", call -> obj("grade", obj("grade", 2)));
        server.route(ISLAND, "island/playerPackage/remind", call -> obj(
                "boxRemind", true,
                "equipmentRemind", false,
                "packageRemind", true,
                "petRemind", false,
                "totalRemind", true,
                "signPermitRemind", true,
                "shareRemind", false,
                "totalBoxRemind", true));
        server.route(ISLAND, "island/configPlotDialogue/list", call -> arr(
                obj("plotId", call.intParam("plotId", 0), "icon", "https://media-bucket.example/plot/1.png",
                        "name", "captain", "content", "land ho", "voice", "", "roleType", 1, "speed", 3, "type", 1),
                obj("plotId", call.intParam("plotId", 0), "icon", "https://media-bucket.example/plot/2.png",
                        "name", "", "content", "the island waits", "voice", "", "roleType", 2, "speed", 3, "type", 2)));
        server.route(ISLAND, "island/configPlotDialogue/commit", call -> null);
        server.route(ISLAND, "island/playerGuide/getGuide", call -> false);
        server.route(ISLAND, "island/playerGuide/saveGuide", call -> null);
        server.route(ISLAND, "question/course/progress/api/list/v2", call -> obj(
                "learnNum", 3,
                "records", arr(obj("level", 1, "status", 1, "achievement", "A"),
                        obj("level", 2, "status", 0, "achievement", ""))));
    }
}
