/*
 * Registers under GOURMET the handlers for login, player info, guides, plots, the own and friends'
 * restaurants, messages, the box and the goods catalogue; IMG is also reused by GourmetPlayServer.
 * Replies are fixed except where the call feeds them. The nickname and grade are read through
 * server.saved under the nickname-update and saveGrade paths, with defaults. Friend detail and
 * plots echo the ids asked. goods(mark) takes type mark / 100 and row mark % 100, each clamped, so
 * mark 205 gives type 2, row 3, status 3 and level 5.
 */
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
        // Login and what the login runs after it.
        server.route(GOURMET, "cif/login/accountLoginWithDefault", call -> obj(
                "token", "tk-" + USER_ID, "userId", USER_ID, "playerId", PLAYER_ID,
                "users", arr(obj("playerId", PLAYER_ID, "userId", USER_ID))));
        server.route(GOURMET, "cif/login/userLoginRecord", call -> null);
        server.route(GOURMET, "food/playerInfo/detail", call -> obj(
                "coin", 1200, "jewel", 30, "cooking", 15, "dayClient", 40, "dayIncome", 86400,
                "delicacy", 12, "income", 50, "incomeStopTimeSecond", 3600, "isMember", 0,
                "userName", server.saved(GOURMET, "food/playerInfo/update/nickname", "nickname", "小厨师"), "friendFreeNum", 1, "friendInstancePayJewel", 10,
                "expeditionDays", 0, "expeditionDaysProportion", 0, "canContinue", false));
        server.route(GOURMET, "food/playerInfo/getPlayerCenterInfo", call -> obj("grade", obj("grade",
                Integer.parseInt(server.saved(GOURMET, "food/playerInfo/saveGrade", "grade", "1")))));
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

        // The own restaurant: its fitments, cooking, the income bubble.
        server.route(GOURMET, "food/playerPackage/fitmentIndex", call -> builds());
        server.route(GOURMET, "food/playerPackage/indexImg", call -> IMG);
        server.route(GOURMET, "food/playerPackage/cooking", call -> null);
        server.route(GOURMET, "food/playerPackage/buildRemind", call -> null);
        server.route(GOURMET, "food/playerInfo/takeCoin", call -> obj(
                "incomeStopTimeSecond", 3600, "income", 0, "takeCoinNum", 50));

        // Friends.
        server.route(GOURMET, "food/friend/idList", call -> arr(20001, 20002));
        server.route(GOURMET, "food/friend/detail", call -> {
            long id = Long.parseLong(call.param("friendPlayerId"));
            return obj("userName", "好友" + id, "income", 300, "isMember", 1, "friendPlayerId", id,
                    "fitmentIndexVos", builds());
        });
        server.route(GOURMET, "food/friend/nextPlayerId", call -> 30001);
        server.route(GOURMET, "food/friend/delete", call -> null);
        server.route(GOURMET, "food/friendMsg/list", call -> arr(
                obj("p2Id", 20001, "p2Name", "好友20001", "status", 1, "createTime", "12-16 10:20",
                        "msgInfo", "好友20001来交流厨艺，你输了", "type", 2),
                obj("p2Id", 20002, "p2Name", "好友20002", "status", 1, "createTime", "12-16 09:05",
                        "msgInfo", "好友20002点了你的外卖", "type", 4),
                obj("p2Id", 0, "p2Name", "", "status", 0, "createTime", "12-15 18:00",
                        "msgInfo", "欢迎来到美食街", "type", 1)));

        // The box: prizes and a draw.
        server.route(GOURMET, "operating/lottery/api/dial", call -> {
            JSONArray prizes = new JSONArray();
            String[] names = {"金币", "钻石", "番茄", "鸡蛋", "面粉"};
            for (int i = 0; i < names.length; i++) {
                prizes.put(obj("id", 501 + i, "name", names[i], "num", i + 1, "vipType", i == 1 ? 1 : 0,
                        "icon", IMG, "pic", IMG));
            }
            return obj("id", 7, "groupId", 3, "gold", 20, "tenGold", 180, "costFreeNum", 10,
                    "vipCostFreeNum", 3, "prizes", prizes);
        });
        server.route(GOURMET, "operating/lottery/api/draw", call -> obj("awardMenuList", arr(
                obj("awardType", 1, "code", IMG, "awardNum", 100, "materialsName", "金币"),
                obj("awardType", 3, "code", IMG, "awardNum", 2, "materialsName", "番茄"))));

        // The goods of rooms (1), cooks (2) and foods (3): a fixed catalogue, mark = type * 100 + row.
        server.route(GOURMET, "food/playerPackage/page", call -> {
            int type = call.intParam("comboType", 1);
            JSONArray a = new JSONArray();
            for (int row = 0; row < STATUS.length; row++) {
                a.put(goods(type * 100 + row));
            }
            return a;
        });
        server.route(GOURMET, "food/playerPackage/detail", call -> goods(call.intParam("mark", 100)));
        server.route(GOURMET, "food/playerPackage/up", call -> goods(call.intParam("mark", 100)));

        // The account screen.
        server.route(GOURMET, "food/playerInfo/saveGrade", call -> null);
        server.route(GOURMET, "food/playerInfo/update/nickname", call -> null);
    }

    /** A small image that Glide loads without the network (the art's hosts are not reachable here). */
    static final String IMG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** The catalogue rows' status: -1 to build, 1 to level up, 2 to star up, 3 at the top. */
    static final int[] STATUS = {-1, 1, 2, 3};
    static final String[][] NAMES = {{"木桌", "花地毯", "金招牌", "大灶台"}, {"小李", "老王", "阿香", "大厨张"},
            {"番茄炒蛋", "红烧肉", "宫保鸡丁", "糖醋鱼"}};

    /** A catalogue row (CGoods and its detail) by its mark. */
    static Object goods(int mark) {
        int type = Math.max(1, Math.min(3, mark / 100));
        int row = Math.max(0, Math.min(STATUS.length - 1, mark % 100));
        int status = STATUS[row];
        return obj("mark", mark, "materialsId", mark, "materialsType", type, "materialsName", NAMES[type - 1][row],
                "img", IMG, "mainImg", IMG, "num", status == -1 ? 0 : 1, "remind", row == 0 ? 1 : 0,
                "status", status, "noneTips", status == -1 ? "未拥有" : "", "level", status == -1 ? 0 : 2 + row,
                "maxLevel", 5, "star", row, "nextStar", row + 1, "nextStarImg", IMG, "nextStarName", NAMES[type - 1][row],
                "income", 20, "client", type == 1 ? 5 : 0, "cooking", type == 2 ? 8 : 0, "delicacy", type == 3 ? 6 : 0,
                "explainText", "每天多赚一些金币", "pay2Id", 900 + type, "pay2Img", IMG, "pay2Name", "木材",
                "pay2Num", 3, "hasPay2Num", 5, "payCoin", 200, "payJewel", 0);
    }

    /** One plot line of plotId, with no voice (5 s a line), which a tap skips (speed 3). */
    static Object plot(int plotId, int type, int roleType, String name, String content) {
        return obj("plotId", plotId, "icon", IMG,
                "name", name, "content", content, "voice", "", "roleType", roleType, "speed", 3, "type", type);
    }

    /** A restaurant's fitments: 1 cookers, 2 foods, 3 brand, 5 carpet, 6 background, 7 and 17 chairs. */
    static JSONArray builds() {
        JSONArray a = new JSONArray();
        int[] types = {1, 1, 2, 2, 3, 5, 6, 7, 17};
        for (int i = 0; i < types.length; i++) {
            a.put(obj("mainImg", IMG,
                    "materialsType", types[i], "playerPackageId", 300 + i, "income", 10 * (i + 1)));
        }
        return a;
    }
}
