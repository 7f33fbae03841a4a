/*
 * Registers under ISLAND the handlers for the instance list, the map run, event detail and commit,
 * the quiz, the ranked season and the shop. EVENTS ties each event id to its type and position,
 * and event, events, detail and commit all read that one table. An id not in EVENTS gets type 0 at
 * (0,0), so its detail carries no extras and its commit falls to the default case. Commit answers
 * eventStatus 2 unless the type changes it: id 16 (type 2) answers 3 with combat(0, false).
 * receiveDanAward returns one award per entry of the body's dropDetailIds.
 */
package stubs;

import static stubs.GameServer.ISLAND;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The island game's paths of its second part (instance runs on the map, fights, quiz, ranked season and the shop) on the game server stand-in (see GameServer).
 * One fixed instance: a 5x5 map with the hero at (3,3) and one event of each kind on the tiles
 * around him (server coordinates: y grows upwards). Each event answers its own fixed detail and
 * commit; nothing is kept between calls.
 */
class IslandPlayServer {
    static final String IMG = "https://assets-cdn.example/island/";

    static void routes(GameServer server) {
        // The instance list.
        server.route(ISLAND, "island/instanceInfo/page", c -> obj("todayFreeNum", 0, "memberEverydayFreeNum", 3,
                "pageInfo", obj("total", 3, "list", arr(
                        obj("id", 1, "name", "迷雾森林", "priceJewels", 0, "unlock", 1),
                        obj("id", 2, "name", "火山岛", "priceJewels", 100, "unlock", 1),
                        obj("id", 3, "name", "冰封海岸", "priceJewels", 150, "unlock", 0, "lockTip", "通关火山岛解锁")))));

        // The run on the map.
        server.route(ISLAND, "island/playerInstance/start", c -> obj("id", 901, "instanceId", c.intParam("instanceId", 0),
                "mapWide", 5, "mapLength", 5, "playerX", 3, "playerY", 3,
                "playerBlood", 100, "playerStamina", 10, "instanceCurrentBlood", 100, "instanceCurrentStamina", 10,
                "playerInstanceEventList", events()));
        server.route(ISLAND, "island/playerInstance/detail", c -> obj("instanceCurrentBlood", 100, "playerBlood", 100,
                "playerStamina", 10));
        server.route(ISLAND, "island/playerInstance/leave", c -> obj());
        server.route(ISLAND, "island/playerPackage/petAndWeaponImg", c -> obj("petImg", IMG + "pet.png",
                "weaponImg", IMG + "sword.png"));
        server.route(ISLAND, "island/playerInstance/getRecover", c -> obj("medicineNum", 2, "memberRecoverNum", 1,
                "medicineImg", IMG + "medicine.png", "playerPackageId", 301));
        server.route(ISLAND, "island/playerInstance/recover", c -> obj());
        server.route(ISLAND, "island/playerInstanceEvent/detail", c -> detail(c.intParam("playerInstanceEventId", 0)));
        server.route(ISLAND, "island/playerInstanceEvent/commit", c -> commit(c.intParam("playerInstanceEventId", 0)));

        // The quiz.
        server.route(ISLAND, "mission/question/record/api/get", c -> obj("sectionId", "s-41", "questions", arr(
                obj("questionId", "q1", "answer", 2, "topicType", 2, "topicText", "3 + 4 = ?",
                        "topicVoice", IMG + "q1.mp3", "optionList", arr(obj("content", "6"), obj("content", "7"))),
                obj("questionId", "q2", "answer", 1, "topicType", 3, "topicPic", IMG + "q2.png",
                        "optionList", arr(obj("content", "苹果"), obj("content", "香蕉"), obj("content", "梨"), obj("content", "桃"))))));
        server.route(ISLAND, "mission/question/record/api/save", c -> obj());

        // The ranked season.
        server.route(ISLAND, "island/api/fight/rank/season", c -> obj("playerDanId", 2, "playerStarNum", 7,
                "surplusTimes", 3, "vipFreeTimes", 2, "danList", arr(
                        obj("id", 1, "name", "青铜", "icon", IMG + "dan1.png", "startStarNum", 0, "starRange", 5,
                                "awardList", arr(obj("awardStatus", 1, "num", 20, "code", IMG + "coin.png", "dropDetailId", 501),
                                        obj("awardStatus", 1, "num", 1, "code", IMG + "box.png", "dropDetailId", 502)),
                                "showAwardList", arr(obj("awardStatus", 2, "num", 1, "code", IMG + "show1.png", "dropDetailId", 511))),
                        obj("id", 2, "name", "白银", "icon", IMG + "dan2.png", "startStarNum", 5, "starRange", 5,
                                "awardList", arr(obj("awardStatus", 0, "num", 40, "code", IMG + "coin.png", "dropDetailId", 503)),
                                "showAwardList", arr(obj("awardStatus", 1, "num", 1, "code", IMG + "show2.png", "dropDetailId", 512))),
                        obj("id", 3, "name", "黄金", "icon", IMG + "dan3.png", "startStarNum", 10, "starRange", 5,
                                "awardList", arr(obj("awardStatus", 0, "num", 60, "code", IMG + "coin.png", "dropDetailId", 504)),
                                "showAwardList", arr(obj("awardStatus", 0, "num", 1, "code", IMG + "show3.png", "dropDetailId", 513))))));
        server.route(ISLAND, "island/api/fight/rank/receiveDanAward", c -> {
            // One award per drop the request names.
            JSONArray ids = c.body.optJSONArray("dropDetailIds");
            JSONArray out = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                out.put(obj("id", ids.getInt(i), "materialsName", "段位奖励", "num", 1, "img", IMG + "drop.png"));
            }
            return out;
        });
        server.route(ISLAND, "island/api/fight/rank/match", c -> obj("p1", obj("image", IMG + "hero.png"),
                "p2", obj("image", IMG + "rival.png"), "combatVO", combat(8, true),
                "addEventAwardVos", arr(obj("awardType", 1, "awardNum", 30, "img", IMG + "coin.png"),
                        obj("awardType", 2, "awardNum", 1, "img", IMG + "star.png"))));

        // The shop.
        server.route(ISLAND, "cif/member/goods/api/list", c -> obj("list", arr(
                obj("id", 61L, "name", "月卡", "bigPic", IMG + "vip1.png", "discountAmount", 30.0),
                obj("id", 62L, "name", "季卡", "bigPic", IMG + "vip3.png", "discountAmount", 68.0),
                obj("id", 63L, "name", "年卡", "bigPic", IMG + "vip12.png", "discountAmount", 198.0))));
        server.route(ISLAND, "cif/memberGoodsAwardRecord/api/count", c -> 0);
        server.route(ISLAND, "cif/memberGoodsAwardRecord/api/takeAward", c -> obj("coin", 0, "awardMenuList", arr()));
        server.route(ISLAND, "cif/order/api/createOrder", c -> obj("orderSn", "IS" + c.param("goodsId"),
                "codeUrl", "weixin://wxpay/bizpayurl?pr=IS" + c.param("goodsId")));
        server.route(ISLAND, "cif/order/api/queryPaySuccess", c -> obj("orderStatus", server.isPaid(ISLAND) ? 1 : 0,
                "awards", arr(obj("awardType", 2, "materialsName", "会员礼包", "num", 1, "img", IMG + "gift.png"))));
    }

    /** The instance's events: id, type and server position. */
    static final int[][] EVENTS = {
            {11, 3, 4, 3},   // gold mine (collect), right of the hero
            {12, 7, 2, 3},   // spa (talk), left
            {13, 16, 3, 4},  // forge, above
            {14, 29, 3, 2},  // VIP challenge, below
            {15, 1, 4, 4},   // monster, up right
            {16, 2, 2, 2},   // boss, down left
            {17, 9, 4, 2},   // red bottle, down right
    };

    static int[] event(int id) {
        for (int[] e : EVENTS) {
            if (e[0] == id) {
                return e;
            }
        }
        return new int[]{id, 0, 0, 0};
    }

    static JSONArray events() {
        JSONArray list = new JSONArray();
        for (int[] e : EVENTS) {
            list.put(obj("id", e[0], "eventId", 100 + e[0], "eventStatus", 1, "eventType", e[1],
                    "eventX", e[2], "eventY", e[3], "mapImg", IMG + "event" + e[1] + ".png"));
        }
        return list;
    }

    static JSONObject detail(int id) {
        int[] e = event(id);
        JSONObject d = obj("id", id, "type", e[1], "name", "事件" + id, "img", IMG + "event" + e[1] + ".png",
                "gif", IMG + "event" + e[1] + ".gif", "explainText", "说明" + id, "hasCoin", 100, "payCoin", 0,
                "todayInteractionNum", 1,
                "p1", obj("image", IMG + "hero.png", "currentBlood", 100, "bloodLimit", 100),
                "p2", obj("image", IMG + "monster" + id + ".png", "currentBlood", 60, "bloodLimit", 60));
        if (e[1] == 7) {
            put(d, "payCoin", 20);
        }
        if (e[1] == 16) {
            put(d, "awardMaterialsInfos", arr(
                    obj("awardId", 131, "img", IMG + "sword.png", "materialsName", "铁剑", "power", 5, "price", 60),
                    obj("awardId", 132, "img", IMG + "staff.png", "materialsName", "法杖", "power", 9, "price", 90, "needMember", 1)));
        }
        return d;
    }

    static JSONObject commit(int id) {
        int[] e = event(id);
        JSONObject r = obj("eventX", e[2], "eventY", e[3], "eventStatus", 2, "instanceStatus", 1, "subtractNum", 0);
        switch (e[1]) {
            case 3:
                put(r, "addEventAwardVos", arr(obj("awardType", 1, "awardNum", 20)));
                break;
            case 9:
                put(r, "addEventAwardVos", arr(obj("awardType", 3, "awardNum", 30)));
                break;
            case 7:
                put(r, "addEventAwardVos", arr(obj("awardType", 4, "awardNum", 5)));
                break;
            case 16:
                put(r, "eventStatus", 1);
                put(r, "addEventAwardVos", arr(obj("awardType", 2, "awardNum", 1, "materialsName", "铁剑", "img", IMG + "sword.png")));
                break;
            case 1:
                put(r, "combatVO", combat(6, true));
                put(r, "addEventAwardVos", arr(obj("awardType", 1, "awardNum", 50)));
                break;
            case 2:
                // The boss wins: the event stays and the run offers the fail layer.
                put(r, "eventStatus", 3);
                put(r, "combatVO", combat(0, false));
                put(r, "addEventAwardVos", arr());
                break;
            case 29:
                // The VIP champion empties the hero's blood.
                put(r, "eventStatus", 1);
                put(r, "instanceStatus", 3);
                put(r, "combatVO", combat(0, false));
                put(r, "addEventAwardVos", arr());
                break;
            default:
                break;
        }
        return r;
    }

    /** One bout: the hero's blow that wins, or the rival's that loses. */
    static JSONObject combat(int addPower, boolean won) {
        return obj("addPower", addPower, "combatResult", won, "bouts", arr(won
                ? obj("fight", obj("startBlood", 60, "endBlood", 0, "bloodLimit", 60))
                : obj("watch", obj("startBlood", 100, "endBlood", 0, "bloodLimit", 100))));
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
