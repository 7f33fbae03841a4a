/*
 * Registers under GOURMET the handlers for the game's tasks, fights, quiz, garden, contest, ranks,
 * take-out and shop, building each reply from fixed values and the award, land, medal and order
 * helpers. Only a few replies depend on the call. The task page reads instanceId, type and size:
 * type 2 with instanceId 5 and size 10 starts at id max(1, 5 - 10) = 1 and gives ids 1 to 4. The
 * take-out list and detail echo the ids asked, and the shop orders echo goodsId. The pay query
 * asks server.isPaid(GOURMET) and wraps its reply in an envelope with code "200".
 */
package stubs;

import static stubs.GameServer.GOURMET;
import static stubs.GameServer.arr;
import static stubs.GameServer.envelope;
import static stubs.GameServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gourmet game's paths of its second part (trip, tasks, fights, quiz, garden, contest, ranks, take-out and the shop) on the game server stand-in (see GameServer).
 */
class GourmetPlayServer {
    /** GourmetServer's image: a data URL that Glide loads without the network. */
    private static final String IMG = GourmetServer.IMG;

    private static final String[] TASKS = {"番茄炒蛋", "宫保鸡丁", "佛跳墙", "麻婆豆腐", "红烧狮子头", "糖醋排骨",
            "水煮鱼", "北京烤鸭", "小笼包", "酸菜鱼", "东坡肉", "叫花鸡"};

    static void routes(GameServer server) {
        // Instances: a fixed catalogue of 12, paged by id as the request asks (the first page, the
        // page after or before an id, or that id alone), at most size a page.
        server.route(GOURMET, "food/instanceInfo/page", call -> {
            long from = call.intParam("instanceId", 0);
            int type = call.intParam("type", 0);
            int size = call.intParam("size", 10);
            JSONArray page = new JSONArray();
            for (long id = type == 2 ? Math.max(1, from - size) : 1; id <= 12 && page.length() < size; id++) {
                if (type == 0 || (type == 1 && id > from) || (type == 2 && id < from) || (type == 3 && id == from)) {
                    page.put(obj("id", id, "name", TASKS[(int) id - 1], "unlock", id <= 2 ? 1 : 0,
                            "priceJewels", id == 1 ? 0 : 10 * id, "lockTip", id <= 2 ? null : "通关前一关解锁"));
                }
            }
            return obj("todayFreeNum", 2, "memberEverydayFreeNum", 5, "plotId", 0, "instanceInfos", page);
        });
        // Fights (a task's, a friend's, the contest's): one bout against one opponent; each commit
        // answers the bout and the fight's end.
        for (String kind : new String[]{"food/playerInstance/", "food/friend/pk/", "food/playerMedal/pk/"}) {
            server.route(GOURMET, kind + "start", call -> obj("totalBoutNum", 1, "plotId", 0,
                    "playerInstanceBoutList", arr(obj("id", 11, "battleType", 2,
                            "p1Img", IMG, "p1Name", "小当家", "p1Property", 10,
                            "p2Img", IMG, "p2Name", "解师傅", "p2Property", 12))));
            server.route(GOURMET, kind + "commit", call -> obj("p1AddProperty", 5, "p1Win", 1, "plotId", 0,
                    "instanceStatus", 2, "endScoreStr", "1:0", "popType", 2,
                    "addEventAwardVos", arr(award(1, "金币", 100))));
        }
        server.route(GOURMET, "question/course/package/api/getQuestion", call -> obj("sectionId", "S1",
                "questions", arr(
                        obj("id", "Q1", "topicType", 1, "topicText", "1+1=?", "answer", 2,
                                "optionList", arr(obj("content", "1"), obj("content", "2"))),
                        obj("id", "Q2", "topicType", 1, "topicText", "番茄是什么颜色?", "answer", 1,
                                "optionList", arr(obj("content", "红色"), obj("content", "蓝色"), obj("content", "黑色"))))));
        server.route(GOURMET, "question/course/package/api/saveQuestion", call -> null);

        // Garden: one land of each state (ripe, growing, empty, locked by coins, locked by VIP).
        server.route(GOURMET, "food/playerLand/list", call -> arr(
                land(21, 1, 2, 0, 0), land(22, 2, 2, 3600, 0), land(23, 3, 1, 0, 0),
                land(24, 4, 0, 0, 0).put("unlockCoin", 500), land(25, 5, 0, 0, 1)));
        server.route(GOURMET, "food/playerLand/unlock", call -> null);
        server.route(GOURMET, "food/playerSeed/list", call -> arr(
                obj("id", 31, "seedName", "番茄种子", "img", IMG, "timeExplain", "成熟需要2小时", "hasNum", 3)));
        server.route(GOURMET, "food/playerSeed/cultivate", call -> null);
        server.route(GOURMET, "food/playerSeed/receive", call -> arr(award(3, "番茄", 5)));
        server.route(GOURMET, "food/seedSpeed/list", call -> arr(
                obj("id", 41, "name", "加速水壶", "img", IMG, "timeExplain", "减少30分钟", "num", 2,
                        "needVip", 0, "payImg", IMG, "payNum", 1, "payType", 1),
                obj("id", 42, "name", "神奇肥料", "img", IMG, "timeExplain", "立即成熟", "num", 1,
                        "needVip", 1, "payImg", IMG, "payNum", 5, "payType", 2)));
        server.route(GOURMET, "food/seedSpeed/speedUp", call -> null);

        // Contest: medals, the medals' awards and their claim.
        server.route(GOURMET, "food/playerMedal/list", call -> obj("hasAward", true, "playNum", 3, "showMedalId", 52,
                "vos", arr(medal(51, 3, 3, 2), medal(52, 3, 1, 1), medal(53, 3, 0, 0))));
        server.route(GOURMET, "food/playerMedal/awardList", call -> obj("showMedalId", 52,
                "vos", arr(medal(51, 3, 3, 2), medal(52, 3, 1, 1), medal(53, 3, 0, 0))));
        server.route(GOURMET, "food/playerMedal/takeAward", call -> arr(award(2, "宝石", 10), award(1, "金币", 500)));

        // Ranks: the same players whatever the tab.
        server.route(GOURMET, "food/rank/list", call -> arr(
                obj("playerId", 901, "userName", "美食之王", "rank", 1, "value", 15000, "hasLike", 0, "isMember", 1, "likeNum", 12),
                obj("playerId", 902, "userName", "小吴", "rank", 2, "value", 900, "hasLike", 1, "isMember", 0, "likeNum", 3),
                obj("playerId", 903, "userName", "汤圆", "rank", 120, "value", 80, "hasLike", 0, "isMember", 0, "likeNum", 0)));
        server.route(GOURMET, "food/rank/like", call -> null);

        // Take-out: the asked player's orders, one of each status; the detail echoes the order asked.
        server.route(GOURMET, "food/playerTakeoutOrder/list", call -> {
            long owner = Long.parseLong(call.param("playerId"));
            return arr(order(61, owner, 1), order(62, owner, 2),
                    order(63, owner, 3).put("takingPlayerId", 902).put("takingPlayerName", "小吴"));
        });
        server.route(GOURMET, "food/playerTakeoutOrder/detail", call -> order(
                Long.parseLong(call.param("takeoutOrderId")), Long.parseLong(call.param("orderPlayerId")), 1));
        server.route(GOURMET, "food/playerTakeoutOrder/taking", call -> arr(award(1, "金币", 200)));

        // Shop: goods, the order (its number echoes the goods), the claim count and the pay status.
        server.route(GOURMET, "cif/order/api/getXmPayWay", call -> 0);
        server.route(GOURMET, "cif/member/goods/api/list", call -> obj("list", arr(
                obj("id", 71, "name", "月卡VIP", "discountAmount", 30.0, "otherProductId", "p71", "bigPic", IMG),
                obj("id", 72, "name", "季卡VIP", "discountAmount", 68.0, "otherProductId", "p72", "bigPic", IMG),
                obj("id", 73, "name", "年卡VIP", "discountAmount", 198.0, "otherProductId", "p73", "bigPic", IMG))));
        server.route(GOURMET, "cif/order/api/createOrder", call -> {
            String sn = "SN" + call.param("goodsId");
            return obj("orderSn", sn, "codeUrl", "weixin://wxpay/bizpayurl?pr=" + sn);
        });
        server.route(GOURMET, "cif/order/api/createXmH5Order", call -> {
            String sn = "SN" + call.param("goodsId");
            return obj("orderSn", sn, "url", "http://pay.gourmet-server.example/h5?orderSn=" + sn);
        });
        server.route(GOURMET, "cif/memberGoodsAwardRecord/api/count", call -> 0);
        server.route(GOURMET, "cif/memberGoodsAwardRecord/api/takeAward", call -> obj(
                "awardMenuList", arr(award(2, "宝石", 100)), "coin", 0));
        // Read raw by PayStatusTimer: data.orderStatus (1 paid) and data.awards.
        server.route(GOURMET, "cif/order/api/queryPaySuccess", call -> new GameServer.Reply(envelope("200", "ok",
                server.isPaid(GOURMET)
                        ? obj("orderStatus", 1, "awards", arr(award(2, "宝石", 300)))
                        : obj("orderStatus", 0, "awards", arr()))));
    }

    private static JSONObject award(int type, String name, int num) {
        return obj("type", type, "name", name, "num", num, "img", IMG);
    }

    private static JSONObject land(long id, int landId, int status, int ripeSeconds, int unlockVip) {
        return obj("id", id, "landId", landId, "status", status, "ripeSeconds", ripeSeconds, "unlockVip", unlockVip,
                "landName", "土地" + landId, "seedName", status == 2 ? "番茄" : null, "landImg", IMG,
                "startImg", IMG, "endImg", IMG, "grownTime", "2小时");
    }

    private static JSONObject medal(long id, int starNum, int lightStarNum, int awardStatus) {
        return obj("id", id, "name", "勋章" + id, "img", IMG, "starNum", starNum,
                "lightStarNum", lightStarNum, "awardStatus", awardStatus,
                "materials1Id", 1, "award1Img", IMG, "award1Num", 500, "award1Type", 1,
                "materials2Id", 2, "award2Img", IMG, "award2Num", 10, "award2Type", 2);
    }

    private static JSONObject order(long id, long owner, int status) {
        return obj("id", id, "playerId", owner, "vipOrder", 0, "orderName", "外卖" + id, "orderNote", "多放辣",
                "awardType", 1, "awardNum", 1200, "awardImg", IMG, "status", status,
                "materials1Has", 1, "materials1Img", IMG, "materials1Name", "鸡蛋",
                "materials2Has", 0, "materials2Img", IMG, "materials2Name", "番茄");
    }
}
