package stubs;

import static stubs.GameServer.MONKEY;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;

/**
 * The monkey game's paths of its first part (login, the main screen and its layers) on the game server stand-in (see GameServer).
 * One plain player: a fresh one (story not seen, guides not done), a member once a test set its orders paid.
 */
class MonkeyServer {
    static final String PLAYER_ID = "10001";
    static final String USER_ID = "20001";

    static void routes(GameServer server) {
        // Login and the player.
        server.route(MONKEY, "cif/login/accountLoginWithDefault", call -> obj(
                "token", "token-" + call.param("defaultAccount"), "userId", USER_ID, "playerId", PLAYER_ID,
                "users", arr(obj("userId", USER_ID, "playerId", PLAYER_ID))));
        server.route(MONKEY, "cif/login/userLoginRecord", call -> null);
        server.route(MONKEY, "cif/qrcode", call -> obj(
                "voiceUrl", "https://res.example/sound/openvip.mp3",
                "redirectUrl", "https://res.example/vip?userId=" + call.param("userId")));
        server.route(MONKEY, "monkeydu/app/playerInfo", call -> obj(
                "playerId", call.param("playerId"), "nickname", "小猴", "level", 3, "coin", 500,
                "isMember", server.isPaid(MONKEY) ? 1 : 0, "icon", "https://res.example/art/icon/role.png"));
        server.route(MONKEY, "monkeydu/app/playerInfo/getPlayerCenterInfo", call -> obj(
                "grade", obj("grade", null), "sex", 1));

        // The main screen: red dots, the first story, the study progress, the guides, the modules.
        server.route(MONKEY, "monkeydu/app/red/list", call -> arr(
                obj("type", 1, "status", 1), obj("type", 2, "status", 0), obj("type", 3, "status", 1),
                obj("type", 7, "status", 1)));
        server.route(MONKEY, "monkeydu/app/plot/detail", call -> obj(
                "plotId", call.intParam("plotId", 0), "status", 1, "speed", 3, "totalProgress", 2, "progress", 0,
                "dialogues", arr(
                        obj("type", 1, "roleType", 1, "name", "小猴", "content", "森林里来了怪兽",
                                "icon", "https://res.example/art/icon/monkey.png", "voice", ""),
                        obj("type", 2, "roleType", 2, "name", "怪兽", "content", "来比一比吧",
                                "icon", "https://res.example/art/icon/monster.png", "voice", ""))));
        server.route(MONKEY, "monkeydu/app/plot/finish", call -> null);
        server.route(MONKEY, "question/course/progress/api/list/v2", call -> obj(
                "learnNum", 2, "records", arr(
                        obj("level", 1, "status", 1, "achievement", "识字"),
                        obj("level", 2, "status", 0, "achievement", "算术"))));
        server.route(MONKEY, "monkeydu/app/player/task/getGuide", call -> false);
        server.route(MONKEY, "monkeydu/app/player/task/saveGuide", call -> true);
        server.route(MONKEY, "operating/app/module/api/list", call -> arr(
                obj("code", "pvp", "status", 1)));
    }
}
