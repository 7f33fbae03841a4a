package stubs;

import static stubs.GameServer.MONKEY;
import static stubs.GameServer.arr;
import static stubs.GameServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The monkey game's paths of its second part (stages, fights, quiz, mines, pets and the shop) on the game server stand-in (see GameServer).
 * Plain data: nine stages (three open), three mine dans of four slots, four pets, three goods. A fight's
 * result echoes the request's watchFirst; an order is paid only once a test set it so.
 */
class MonkeyPlayServer {
    static final String RES = "https://res.example/art/icon/";
    static final int STAGES = 9;
    private static final AtomicInteger sOrders = new AtomicInteger();

    static void routes(GameServer server) {
        // Stages: a page of up to four, after (type 1) or before (type 2) the given stage, or that stage (type 3).
        server.route(MONKEY, "monkeydu/app/section/customs/pageList", call -> {
            int type = call.intParam("type", 0);
            int id = call.intParam("customsId", 0);
            int from = type == 1 ? id + 1 : type == 2 ? Math.max(1, id - 4) : type == 3 ? id : 1;
            int to = type == 1 ? id + 4 : type == 2 ? id - 1 : type == 3 ? id : 4;
            JSONArray list = new JSONArray();
            for (int i = from; i <= Math.min(to, STAGES); i++) {
                list.put(stage(i));
            }
            return obj("freeNum", 3, "startPlotId", 11, "customsList", list);
        });
        server.route(MONKEY, "monkeydu/app/section/customs/detail", call -> {
            int id = call.intParam("customsId", 0);
            return obj("startPlotId2", 100 + id * 2, "endPlotId2", 101 + id * 2);
        });
        server.route(MONKEY, "monkeydu/app/section/intoChallenge", call -> roles());
        server.route(MONKEY, "monkeydu/app/section/challenge", call -> fight(call));

        // The quiz: two questions of two options each.
        server.route(MONKEY, "question/course/package/api/getQuestion", call -> obj(
                "sectionId", "701", "questions", arr(
                        question("q1", "1+1=?", "2", "3", 1),
                        question("q2", "哪个是水果?", "石头", "苹果", 2))));
        server.route(MONKEY, "question/course/package/api/saveQuestion", call -> true);

        // Mines: three dans; slots lv1 (another player's), lv2 (empty), lv3 (the asking player's), loser (empty).
        server.route(MONKEY, "monkeydu/app/mine/dan/select", call -> obj(
                "recommend", 2, "dans", arr(obj("danType", 1, "danName", "青铜矿区"),
                        obj("danType", 2, "danName", "白银矿区"), obj("danType", 3, "danName", "黄金矿区"))));
        server.route(MONKEY, "monkeydu/app/mine/list", call -> {
            int dan = call.intParam("danType", 1);
            JSONArray mines = new JSONArray();
            for (int slot = 1; slot <= 4; slot++) {
                mines.put(mine(dan * 10 + slot, call.param("playerId")));
            }
            return obj("status", 1, "mines", mines);
        });
        server.route(MONKEY, "monkeydu/app/mine/info", call -> mine(call.intParam("mineId", 0), call.param("playerId")));
        server.route(MONKEY, "monkeydu/app/mine/collect/ore", call -> arr(goods(501, "宠物口粮", 12)));
        server.route(MONKEY, "monkeydu/app/mine/enter", call -> obj("status", 1, "coin", 0, "bizData", roles()));
        server.route(MONKEY, "monkeydu/app/mine/free", call -> null);
        server.route(MONKEY, "monkeydu/app/mine/challenge", call -> fight(call));
        server.route(MONKEY, "monkeydu/app/mine/message", call -> obj(
                "redHot", true, "messageList", arr(
                        obj("time", "2026-12-16 10:00", "content", "大猴挑战了你的白银矿区，你守住了"),
                        obj("time", "2026-12-16 09:30", "content", "你占领了白银矿区3号矿"))));

        // Pets, by playerPetId: 1 unhatched with its debris, 2 unhatched short of debris, 3 to level up, 4 to evolve.
        server.route(MONKEY, "monkeydu/app/player/pet/list", call -> {
            JSONArray list = new JSONArray();
            for (int id = 1; id <= 4; id++) {
                list.put(pet(id));
            }
            return list;
        });
        server.route(MONKEY, "monkeydu/app/player/pet/detail", call -> {
            JSONObject pet = pet(call.intParam("playerPetId", 0));
            return obj("isNeedEvolution", pet.optBoolean("isNeedEvolution"),
                    "attrs", attrs(pet.optInt("level")), "nextAttrs", attrs(pet.optInt("level") + 1),
                    "needGrain", pet.optInt("ingredientUseNum"),
                    "ingredients", arr(obj("packId", 900, "num", pet.optInt("ingredientNum"), "icon", RES + "food.png")),
                    "evolutionItems", arr(obj("num", pet.optInt("debrisNum"), "useNum", pet.optInt("debrisUseNum"),
                            "icon", pet.optString("debrisIcon"))));
        });
        server.route(MONKEY, "monkeydu/app/player/pack/hatch", call -> obj("playerPetId", call.intParam("packId", 0) - 800));
        server.route(MONKEY, "monkeydu/app/player/pet/upgrade", call -> obj("bizData", attrs(6)));
        server.route(MONKEY, "monkeydu/app/player/pet/evolution", call -> null);

        // The shop: three goods, the order, its pay status, the fission award.
        server.route(MONKEY, "cif/order/api/getXmPayWay", call -> 0);
        server.route(MONKEY, "cif/member/goods/api/list", call -> obj("list", arr(
                purchase(31, "月卡", 30, 25.8), purchase(32, "季卡", 90, 68), purchase(33, "年卡", 360, 198))));
        server.route(MONKEY, "cif/order/api/createOrder", call -> {
            String sn = "MK" + call.param("goodsId") + "-" + sOrders.incrementAndGet();
            return obj("orderSn", sn, "codeUrl", "weixin://wxpay/bizpayurl?pr=" + sn);
        });
        server.route(MONKEY, "cif/order/api/createXmH5Order", call -> {
            String sn = "MK" + call.param("goodsId") + "-" + sOrders.incrementAndGet();
            return obj("orderSn", sn, "url", "https://pay.example/h5?orderSn=" + sn);
        });
        server.route(MONKEY, "cif/order/api/queryPaySuccess", call -> server.isPaid(MONKEY)
                ? obj("orderStatus", 1, "awards", arr(goods(601, "小猴币", 300)))
                : obj("orderStatus", 0));
        server.route(MONKEY, "cif/memberGoodsAwardRecord/api/count", call -> 0);
        server.route(MONKEY, "cif/memberGoodsAwardRecord/api/takeAward", call -> obj(
                "awardMenuList", arr(goods(602, "宠物碎片", 5)), "coin", 0));
    }

    static JSONObject stage(int id) {
        return obj("customsId", id, "playerSectionId", 100 + id, "name", "第" + id + "关",
                "lock", id <= 3 ? 2 : 1, "starNum", Math.max(0, 4 - id));
    }

    static JSONObject role(String icon, int blood) {
        return obj("blood", blood, "bloodLimit", 100, "expValue", 0, "nextExpValue", 100, "icon", RES + icon,
                "attr", obj("life", blood, "attack", 12, "defense", 8, "critic", 5));
    }

    static JSONObject roles() {
        return obj("watchRole", role("monkey.png", 100), "fightRole", role("monster.png", 100));
    }

    static JSONObject bout(int start, int end) {
        return obj("startBlood", start, "endBlood", end, "bloodLimit", 100);
    }

    /** A fight's data: the side that the quiz let strike first (the request's watchFirst) wins. */
    static JSONObject fight(GameServer.Call call) {
        boolean first = Boolean.parseBoolean(call.param("watchFirst"));
        return obj("combatResult", first, "starNum", 3, "awardMenuList", arr(goods(401, "宠物碎片", 2)),
                "sessions", arr(obj("watchFirst", first, "watchRole", role("monkey.png", 100),
                        "thumbnails", arr(obj("icon", RES + "monster.png")),
                        "bouts", arr(obj("watch", bout(100, 60), "fight", bout(100, 70))))));
    }

    static JSONObject question(String id, String text, String a, String b, int answer) {
        return obj("id", id, "topicText", text, "topicVoice", "https://res.example/sound/" + id + ".mp3",
                "answer", answer, "topicType", 1, "questionType", 1, "voiceTime", 3, "timeType", 0, "timeValue", 0,
                "optionList", arr(obj("content", a), obj("content", b)));
    }

    /**
     * Mine mineId (dan * 10 + slot): slot 1 held by another player, slot 3 by the asking player, 2 and 4
     * empty. The third dan's mines cost 1000 coins and give no free challenge.
     */
    static JSONObject mine(int mineId, String askingPlayer) {
        int slot = mineId % 10;
        int owner = slot == 1 ? 30001 : slot == 3 ? Integer.parseInt(askingPlayer) : 0;
        return obj("mineId", mineId, "name", "矿" + mineId, "playerId", owner,
                "nickname", slot == 1 ? "大猴" : slot == 3 ? "小猴" : null, "level", 5, "isVip", 0,
                "freeTimes", mineId / 10 == 3 ? 0 : 1, "coin", mineId / 10 == 3 ? 1000 : 50,
                "holdTime", owner > 0 ? "01:20:00" : null,
                "petRations", slot == 3 ? 12.5 : 0, "petRationsSpeed", 0.05, "collectHint", slot == 3,
                "storeStatus", 0, "leaveStatus", 0,
                "challengePlayer", slot == 1 ? obj("isNpc", false, "playerId", 30001, "nickname", "大猴",
                        "level", 5, "isVip", 0, "playerIcon", RES + "monster.png") : null);
    }

    static JSONObject goods(long id, String name, int num) {
        return obj("id", id, "name", name, "num", num, "img", RES + "goods" + id + ".png", "vipType", 0);
    }

    static JSONArray attrs(int level) {
        return arr(obj("type", 1, "attrValue", 100 + level * 10), obj("type", 2, "attrValue", 10 + level * 2),
                obj("type", 3, "attrValue", 8 + level), obj("type", 4, "attrValue", 0.05));
    }

    static JSONArray evolutions(int id) {
        return arr(obj("icon", RES + "pet" + id + "a.png", "name", "小" + id, "level", 1, "type", 1, "astrictLevel", 10),
                obj("icon", RES + "pet" + id + "b.png", "name", "中" + id, "level", 10, "type", 2, "astrictLevel", 20),
                obj("icon", RES + "pet" + id + "c.png", "name", "大" + id, "level", 20, "type", 3, "astrictLevel", 30));
    }

    static JSONObject pet(int id) {
        boolean hatched = id >= 3;
        int level = id == 4 ? 10 : id == 3 ? 5 : 0;
        return obj("packId", 800 + id, "playerPetId", id, "name", "宠物" + id, "icon", RES + "pet" + id + ".png",
                "label", id == 2 ? "特权专属" : null, "level", level, "status", hatched ? 1 : 0,
                "levelStatus", 0, "lifeStatus", 0, "redStatus", id == 1 ? 1 : 0, "upgradeRedStatus", 0,
                "evolutionRedStatus", 0,
                "debrisNum", id == 2 ? 3 : 10, "debrisUseNum", 10, "debrisIcon", RES + "debris" + id + ".png",
                "debrisSource", String.valueOf(id == 2 ? 2 : 1),
                "ingredientNum", 20, "ingredientUseNum", 5, "ingredientIcon", RES + "food.png",
                "isNeedEvolution", id == 4, "attr", null, "nextAttr", null, "evolutions", evolutions(id));
    }

    static JSONObject purchase(long id, String name, int amount, double discount) {
        return obj("id", id, "name", name, "type", 1, "amount", amount, "discountAmount", discount,
                "appCode", "monkeydu", "detailPic", RES + "goods" + id + "d.png", "bigPic", RES + "goods" + id + ".png",
                "label", null, "memo", name, "goodsStatus", 1);
    }
}
