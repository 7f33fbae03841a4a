/*
 * Shared constants for the monkey game: base addresses, message ids passed to
 * HandleManager.postMessage, guide step ids, sound and image paths, label arrays and fight-origin
 * tags. All MESSAGE_ values are distinct from one another and from the GUIDE_ ids, so a receiver
 * can switch on them. CUtils.playSound appends the sound paths to RES_URL.
 */
package com.pelviro.bd.monkey.model;

import java.util.Arrays;
import java.util.List;

public final class CConstants {

    /**
     * The sound and image paths below start with "/", so joining them to this base by plain
     * concatenation gives one separator.
     */
    public final static String RES_URL = "https://res.example";
    /**
     * CUtils.getServerUrl picks this or SERVER_DEBUG_URL; both end in "/".
     */
    public final static String SERVER_URL = "https://api.example/";
    public final static String SERVER_DEBUG_URL = "http://api-debug.example/";
    public final static String RES_XD_URL = "https://cdn.example/imgs/skill/monkey";
    /**
     * Message ids posted through HandleManager: PayStatusTimer posts MESSAGE_PAY_BACK and
     * MESSAGE_PAY_AWARD, and CUtils posts MESSAGE_TIME_VIEW.
     */
    public final static int MESSAGE_PLAYER_INFO = 32;
    public final static int MESSAGE_PLAYER_LEVEL_UP = 33;
    public final static int MESSAGE_PLAYER_MAIN_NEWS = 34;
    public final static int MESSAGE_PLAYER_VIP_CHANGE = 35;
    public final static int MESSAGE_PLAYER_REFRESH_ROLE = 49;

    public final static int MESSAGE_USER_CENTER_REFRESH = 50;

    public final static int MESSAGE_USER_SET_NAME_REFRESH = 51;

    public final static int MESSAGE_PET_HATCH = 256;
    public final static int MESSAGE_PET_LEVEL_UP = 257;
    public final static int MESSAGE_PET_EVOLUTION_UP = 258;
    public final static int MESSAGE_PET_LIST_REFRESH = 259;

    public final static int MESSAGE_ERR_MSG = 16;
    public final static int MESSAGE_TOKEN_EXPIRE = 17;

    public final static int MESSAGE_PAY_BUY = 149;
    /**
     * PayStatusTimer posts it with 1 when orderStatus is 1 and with 2 when orderStatus is 2.
     */
    public final static int MESSAGE_PAY_BACK = 150;
    /**
     * Sent with a Bundle whose "awards" entry holds JSON array text.
     */
    public final static int MESSAGE_PAY_AWARD = 151;
    /**
     * Posted by CUtils when the play budget is used up, either on entry or when the countdown
     * reaches zero.
     */
    public static final int MESSAGE_TIME_VIEW = 152;
    public static final int MESSAGE_REFRESH_VIEW = 153;

    // 显示主页新手指引
    public final static int GUIDE_MAIN_TO_ADVENTURE = 1001;
    public final static int GUIDE_MAIN_ADVENTURE = 1002;
    public final static int GUIDE_MAIN_TASK = 1003;
    public final static int GUIDE_MAIN_REWARD = 1004;
    public final static int MESSAGE_GUIDE_START = 515;

    public final static int MESSAGE_STORY_INFO = 513;
    public final static int MESSAGE_STORY_END = 514;
    public final static int MESSAGE_SUBJECT_FINISH = 96;
    public final static int MESSAGE_SUBJECT_END = 97;

    public final static int MESSAGE_FIGHT_ROUND = 98;
    public final static int MESSAGE_FIGHT_START = 99;
    public final static int MESSAGE_FIGHT_RESULT = 113;
    public final static int MESSAGE_FIGHT_MINE = 114;
    public final static int MESSAGE_FIGHT_RANK = 115;
    /**
     * Sound paths without extension; CUtils.playSound puts RES_URL in front and ".mp3" after.
     */
    public final static String SOUND_LEVEL_UP = "/sound/lvup";
    public final static String SOUND_EVOLUTION_UP = "/sound/advanced";
    public final static String SOUND_ROLE_UP_TIP = "/sound/tishi2";
    public final static String SOUND_FIGHT_FAIL = "/sound/lose";
    public final static String SOUND_REWARD = "/sound/reward";
    public final static String SOUND_PATCH_NOT_ENOUGH = "/sound/needpetsp";
    public final static String SOUND_FOOD_NOT_ENOUGH = "/sound/needpetkl";

    public final static String SOUND_PET_UP_TIP = "/sound/tishi1";
    public final static String SOUND_DOUDOU_NOT_ENOUGH = "/sound/needzhd";
    public final static String SOUND_TASK_NOT_ENOUGH = "/sound/needcishu";
    public final static String SOUND_VIP = "/sound/opentequan";
    public final static String SOUND_XD_VIP = "/sound/openvip";
    public final static String SOUND_HATCH = "/sound/hatch";
    public final static String SOUND_SUB_RIGHT = "/sound/sub_right";
    public final static String SOUND_SUB_ERROR = "/sound/sub_error";
    /**
     * Image paths include their extension and can be joined to RES_URL with CUtils.getResUrl.
     */
    public final static String MAIN_USER_CENTER_URL = "/art/UI/icon_geren.png";
    public final static String MAIN_BOX_URL = "/art/UI/zhu_bx.png";
    public final static String MINE_LV1_URL = "/art/UI/zf_gj.png";
    public final static String MINE_LV2_URL = "/art/UI/zf_zj.png";
    public final static String MINE_LV3_URL = "/art/UI/zf_dj.png";
    public final static String MINE_LOSER_URL = "/art/UI/baizhe.png";
    public final static String MINE_PET_GOODS_URL = "/art/icon/icon_pet_food.png";

    // 类型
    public final static String[] GradeStrs = new String[]{
            "学前", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级"
    };

    /**
     * Arrays.asList returns a fixed-size view backed by GradeStrs, holding the eight labels in
     * array order: set writes through to the array, and add or remove throw.
     */
    public static final List<String> getGradeList() {
        return Arrays.asList(GradeStrs);
    }

    public final static String[] EvolutionStrs = new String[]{
            "初级形态", "高级形态", "特级形态", "超级形态", "终极形态"
    };

    /**
     * Same kind of backed, fixed-size view, over the five EvolutionStrs entries.
     */
    public static final List<String> getEvolutionList() {
        return Arrays.asList(EvolutionStrs);
    }

    public final static String[] LayerStrs = new String[]{
            "冒险", "特权商城", "宝箱", "段位挑战赛"
    };

    /**
     * Same kind of backed, fixed-size view, over the four LayerStrs entries.
     */
    public static final List<String> getLayerList() {
        return Arrays.asList(LayerStrs);
    }

    // 战斗来自于任务
    public final static String FIGHT_FROM_TASK = "task";

    /**
     * Fight-origin tag for rank fights, alongside the task and mine tags.
     */
    public final static String FIGHT_FROM_RANK = "rank";

    public final static String FIGHT_FROM_MINE = "mine";

}
