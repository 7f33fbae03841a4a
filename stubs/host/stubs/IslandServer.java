package stubs;

import static stubs.GameServer.ISLAND;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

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
                "userName", server.saved(ISLAND, "island/playerInfo/update/nickname", "nickname", "player " + call.param("id")),
                "headImg", "https://media-bucket.example/head/1.png",
                "image", "https://media-bucket.example/role/1.png",
                "coin", 12345,
                "jewel", 67,
                "isMember", server.isPaid(ISLAND) ? 1 : 0,
                "blood", 120,
                "power", 35,
                "strong", 18,
                "stamina", 40));
        server.route(ISLAND, "island/playerInfo/getPlayerCenterInfo", call -> obj("grade", obj("grade",
                Integer.parseInt(server.saved(ISLAND, "island/playerInfo/saveGrade", "grade", "2")))));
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
        server.route(ISLAND, "operating/app/module/api/list", call -> arr(obj("code", "pvp", "status", 1)));
        server.route(ISLAND, "island/playerInstance/queryInstanceIdByPlayerId", call -> obj("instanceId", 0));

        // The activity layer: sign-in and privilege prizes, and the draws.
        server.route(ISLAND, "operating/permit/api/list", call -> obj(
                "loginNum", 2,
                "prizes", arr(
                        obj("id", 11, "num", 100, "status", 3, "pic", "https://media-bucket.example/sign/coin.png", "name", "金币", "vip", 0, "loginNum", 1),
                        obj("id", 12, "num", 2, "status", 2, "pic", "https://media-bucket.example/sign/apple.png", "name", "苹果", "vip", 0, "loginNum", 2),
                        obj("id", 13, "num", 1, "status", 1, "pic", "https://media-bucket.example/sign/sword.png", "name", "木剑", "vip", 0, "loginNum", 3),
                        obj("id", 21, "num", 5, "status", 1, "pic", "https://media-bucket.example/sign/jewel.png", "name", "宝石", "vip", 1, "loginNum", 1),
                        obj("id", 22, "num", 1, "status", 4, "pic", "https://media-bucket.example/sign/cat.png", "name", "小猫", "vip", 0, "loginNum", 4))));
        server.route(ISLAND, "operating/permit/api/draw", call -> obj("awardMenuList", arr(
                obj("awardType", 2, "awardNum", 2, "img", "https://media-bucket.example/sign/prize" + call.param("prizeId") + ".png",
                        "materialsName", "prize " + call.param("prizeId")))));
        server.route(ISLAND, "operating/lottery/api/dial", call -> obj(
                "id", 7, "groupId", 3, "costFreeNum", 1, "vipCostFreeNum", 3, "gold", 10, "tenGold", 90,
                "prizes", arr(
                        obj("id", 1, "name", "金币", "icon", "", "pic", "https://media-bucket.example/box/coin.png", "num", 50, "vipType", 0),
                        obj("id", 2, "name", "宝石", "icon", "", "pic", "https://media-bucket.example/box/jewel.png", "num", 5, "vipType", 1),
                        obj("id", 3, "name", "苹果", "icon", "", "pic", "https://media-bucket.example/box/apple.png", "num", 2, "vipType", 0))));
        server.route(ISLAND, "operating/lottery/api/draw", call -> obj("awardMenuList", arr(
                obj("awardType", 1, "awardNum", 50, "img", "https://media-bucket.example/box/coin.png", "materialsName", "金币"))));

        // Messages, the user center and the leaderboards.
        server.route(ISLAND, "island/friendMsg/list", call -> arr(
                obj("p2Id", 1002, "p2Name", "小明", "status", 0, "createTime", "2026-12-01 10:00", "msgInfo", "小明给你点了赞", "type", 1),
                obj("p2Id", 1003, "p2Name", "小红", "status", 1, "createTime", "2026-12-02 11:30", "msgInfo", "你的宠物很可爱", "type", 2)));
        server.route(ISLAND, "island/playerInfo/saveGrade", call -> null);
        server.route(ISLAND, "island/playerInfo/update/nickname", call -> null);
        server.route(ISLAND, "island/rank/list", call -> {
            int type = call.intParam("rankType", 1);
            return arr(
                    obj("rank", 1, "userName", "小明", "value", 500 + type, "playerId", 1002, "likeNum", 12, "hasLike", 1, "isMember", 1),
                    obj("rank", 2, "userName", "小红", "value", 400 + type, "playerId", 1003, "likeNum", 7, "hasLike", 0, "isMember", 0),
                    obj("rank", 5, "userName", "player " + PLAYER_ID, "value", 100 + type, "playerId", Integer.parseInt(PLAYER_ID),
                            "likeNum", 0, "hasLike", 0, "isMember", 0));
        });
        server.route(ISLAND, "island/rank/like", call -> null);

        // The bag, the equipment and pet slots, and the owned items of one slot's type.
        server.route(ISLAND, "island/playerPackage/page", call -> page(call.param("materialsType").isEmpty()
                ? BAG : OWNED.get(call.intParam("materialsType", 0)), call.intParam("page", 1), call.intParam("size", 10)));
        server.route(ISLAND, "island/playerPackage/decorateList", call -> {
            int first = call.intParam("packageType", 2) == 2 ? 2 : 6;
            JSONArray slots = new JSONArray();
            for (int type = first; type < first + 4; type++) {
                slots.put(obj("id", 400 + type, "materialsType", type, "materialsName", type == first ? "worn " + type : "",
                        "img", type == first ? "https://media-bucket.example/goods/" + type + ".png" : ""));
            }
            return slots;
        });
        server.route(ISLAND, "island/playerPackage/handler", call -> GAINS.getOrDefault(call.param("playerPackageId"), obj()));
    }

    /** The bag: 13 items, the odd ones eaten for blood, the even ones sold. */
    private static final JSONArray BAG = new JSONArray();
    /** The owned items of each materialsType (2-5 equipment, 6-9 pets): two, each adding to one stat. */
    private static final Map<Integer, JSONArray> OWNED = new HashMap<>();
    /** What operating an item answers, by the item's id: its gain as the server holds it. */
    private static final Map<String, JSONObject> GAINS = new HashMap<>();

    static {
        for (int i = 1; i <= 13; i++) {
            boolean eat = i % 2 == 1;
            BAG.put(obj("id", 300 + i, "materialsName", (eat ? "apple " : "stone ") + i, "img", "https://media-bucket.example/goods/b" + i + ".png",
                    "num", i % 3 + 1, "explainText", eat ? "生命+10" : "可以出售", "salePrice", eat ? 0 : 30,
                    "handlerStatus", eat ? 1 : 3, "handlerText", eat ? "食用" : "出售", "remind", i == 1 ? 1 : 0));
            GAINS.put(String.valueOf(300 + i), eat ? obj("blood", 10) : obj("salePrice", 30));
        }
        String[] stats = {"power", "blood"};
        for (int type = 2; type <= 9; type++) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < stats.length; i++) {
                int id = 500 + type * 10 + i;
                items.put(obj("id", id, "materialsType", type, "materialsName", "item " + type + "-" + i,
                        "img", "https://media-bucket.example/goods/" + type + "-" + i + ".png", "num", 1, stats[i], 5 + i,
                        "salePrice", 20, "handlerStatus", 2, "handlerText", type >= 6 ? "上阵" : "穿戴"));
                GAINS.put(String.valueOf(id), obj(stats[i], 5 + i));
            }
            OWNED.put(type, items);
        }
    }

    /** One page of a list, as {list, total}. */
    private static JSONObject page(JSONArray all, int page, int size) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            list.put(all.get(i));
        }
        return obj("list", list, "total", all.length());
    }
}
