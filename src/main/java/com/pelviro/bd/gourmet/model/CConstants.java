/*
 * Gathers app-wide constants: grade and operator label arrays, sound and image resource paths,
 * integer message codes, guide steps, building list types and server base addresses. The two
 * static methods wrap the label arrays as lists; everything else is read directly.
 */
package com.pelviro.bd.gourmet.model;

import java.util.Arrays;
import java.util.List;

/**
 * Declared final with only static members, so it cannot be subclassed; it still has the implicit
 * public constructor.
 */
public final class CConstants {

    /**
     * Eight labels indexed from 0. Index 0 is preschool and index n is grade n, so index 3 gives
     * the third-grade label and the last valid index is 7.
     */
    public static final String[] GradeStrList = new String[] {
            "学前",
            "一年级",
            "二年级",
            "三年级",
            "四年级",
            "五年级",
            "六年级",
            "七年级",
    };

    /**
     * Three labels at indices 0 to 2, which getOperatorList returns in this order.
     */
    public static final String[] OperatorStrList = new String[] {
            "客流",
            "厨艺",
            "菜品",
    };



    /**
     * Sound paths end without a file extension, whereas the image paths below end in .png or .gif.
     */
    public static final String SOUND_REWARD = "/sound_food/reward";//奖励
    public static final String SOUND_LEVEL_UP = "/sound_food/lvup";//升级
    public static final String SOUND_GET_MONKEY = "/sound_food/money";
    public static final String SOUND_NEED = "/sound_food/need";//XX不足
    public static final String SOUND_VIP = "/sound_food/openprivilege";//开VIP


    public static final String SOUND_START_UP = "/sound_food/starup";

    public static final String SOUND_ROUND_1 = "/sound_food/round1";//第一局
    public static final String SOUND_ROUND_2 = "/sound_food/round2";//第二局
    public static final String SOUND_ROUND_3 = "/sound_food/round3";//第三局
    public static final String SOUND_ROUND_DRAW = "/sound_food/draw";//本局平局
    public static final String SOUND_ROUND_LOSE = "/sound_food/lose";//本局失败
    public static final String SOUND_ROUND_WIN = "/sound_food/win";//本局胜利

    public static final String SOUND_SCORE_DRAW = "/sound_food/draw1";//总成绩平局
    public static final String SOUND_SCORE_LOSE = "/sound_food/lose1";//总成绩失败
    public static final String SOUND_SCORE_WIN = "/sound_food/win1";//总成绩胜利

    public static final String SOUND_SUB_RIGHT = "/sound_food/sub_right";//对
    public static final String SOUND_SUB_ERROR = "/sound_food/sub_error";//错
    public static final String SOUND_FIGHT_LOSE = "/sound_food/fail";//失败


    /**
     * Each image path starts with a slash, so appending one to RES_URL, which has no trailing
     * slash, yields exactly one separator.
     */
    public static final String IMAGE_BOX = "/art_food/main-img/icon_baox.png"; //宝箱
    public static final String IMAGE_HEAD_BG = "/art_food/main-img/icon_toux.png"; //头像背景
    public static final String IMAGE_VOICE = "/art_food/main-img/icon_yuyin.png"; //语音
    public static final String GIF_COOKING = "/art_food/main-img/chaocai.gif"; //正在烹饪GIF
    public static final String IMAGE_MESSAGE = "/art_food/main-img/icon_xiaoxi.png";//消息
    public static final String IMAGE_MATCH_TITLE = "/art_food/main-img/icon_chenghao.png";//顶部菜品称号
    public static final String IMAGE_TAKEOUT = "/art_food/main-img/icon_waimai.png"; //外卖


    /**
     * Message codes are hex literals, so 0X10 is 16, 0X40 is 64 and 0X99 is 153. Every code in
     * this block differs from the others, and a new code that reused a value would give two
     * meanings the same number.
     */
    public final static int MESSAGE_ERR_MSG = 0X10;
    public final static int MESSAGE_TOKEN_EXPIRE = 0X11;
    public final static int MESSAGE_REFRESH_GOODS_VIEW = 0X40;
    public final static int MESSAGE_BUILD_GOODS_FAIL = 0X41;//箱子打开失败
    public final static int MESSAGE_COIN_NOT_ENOUGH = 0X42;//金币不足
    public final static int MESSAGE_COOK_NOT_ENOUGH = 0X43;//厨艺不足
    /**
     * Codes jump from 0X43 back to 0X20, so numeric order does not follow declaration order; check
     * the whole block before choosing a free value.
     */
    public final static int MESSAGE_PLAYER_INFO = 0X20;//玩家信息刷新
    public final static int MESSAGE_PLAYER_TAKE_COIN = 0X22;//收金币
    public final static int MESSAGE_PLAYER_BACK = 0X23;//弹回重刷
    public final static int MESSAGE_PLAYER_DELETE = 0X24;//删除建筑
    public final static int MESSAGE_TOUCH_MOVE = 0X25;//重置画面
    public final static int MESSAGE_USER_CENTER_REFRESH = 0X26;//个人中心刷新
    public final static int MESSAGE_OPEN_BUILDING = 0X27;//解锁建筑
    public final static int MESSAGE_GARDEN_REFRESH = 0X28;//菜园刷新
    public final static int MESSAGE_MATCH_NO_NEWS = 0X29;//取消红点

    public final static int MESSAGE_RANK_LIKE = 0X30;//排行榜点赞
    public final static int MESSAGE_USER_SET_NAME_REFRESH = 0X33;//刷新设置姓名
    public final static int MESSAGE_USER_SET_NAME_VOICE = 0X34;//语音输入监听
    public final static int MESSAGE_SUBJECT_FINISH = 0X70;//题目msg.what
    public final static int MESSAGE_SUBJECT_END = 0X71;//题结束

    public final static int MESSAGE_FIGHT_GAME_START = 0X72;//开始对战
    public final static int MESSAGE_FIGHT_ROUND_START = 0X73;//对战开始
    public final static int MESSAGE_FIGHT_ROUND_SUBJECT = 0X74;//题目
    public final static int MESSAGE_FIGHT_ROUND_BATTLE = 0X75;//回合对战
    public final static int MESSAGE_FIGHT_ROUND_END = 0X76;//回合结束
    public final static int MESSAGE_FIGHT_GAME_END = 0X77;//game结束
    public final static int MESSAGE_FIGHT_EVENT_AWARD = 0X80;//事件奖励



    public final static int MESSAGE_DIALOG_DISMISS = 0X81;//dialog dismiss

    public final static int MESSAGE_STORY_INFO = 0X82;//剧情
    public final static int MESSAGE_STORY_END = 0X83;//剧情
    public final static int MESSAGE_STORY_ERROR = 0X84;//剧情
    public final static int MESSAGE_GUIDE_START = 0X85;//开始指示
    public final static int MESSAGE_PAY_BUY = 0X94;//支付购买
    public final static int MESSAGE_PAY_AWARD = 0X95;//奖励
    public final static int MESSAGE_PAY_BACK = 0X96;//返回
    public final static int MESSAGE_REFRESH_NEWS_VIEW = 0X97;//刷新未读消息
    public final static int MESSAGE_HOT_NEWS_EVENT = 0X98;//推送
    public final static int MESSAGE_REFRESH_VIEW = 0X99;//刷新View

    /**
     * Guide steps are consecutive decimals from 1000 to 1003, which lie above every message code
     * here, the largest being 0X99 (153).
     */
    public static final int GUIDE_NONE = 1000;//没有新手
    public static final int GUIDE_MAIN_TO_ADVENTURE = 1001;//起始点
    public static final int GUIDE_MAIN_ADVENTURE = 1002;
    public static final int GUIDE_MAIN_BUILDING = 1003;




    /**
     * Building list types start at 1, not 0.
     */
    public final static int LAYER_LIST_TYPE_ROOM = 1;//房间建筑
    public final static int LAYER_LIST_TYPE_COOK = 2;//厨艺建筑
    public final static int LAYER_LIST_TYPE_FOOD = 3;//菜品建筑

    /**
     * The two server base addresses end with a slash while the two resource addresses do not, so a
     * relative path is joined differently to each group.
     */
    public static final String SERVER_URL = "https://api.gourmet.example/";
    public static final String SERVER_DEBUG_URL = "http://api-debug.gourmet.example/";
    public static final String RES_URL = "https://res.gourmet.example";
    public static final String RES_XD_URL = "https://static.gourmet.example/skill/monkey";


    /**
     * Arrays.asList returns a fixed-size list backed by OperatorStrList. add or remove throws
     * UnsupportedOperationException, and set writes through to the shared public array that every
     * caller sees.
     */
    public static final List<String> getOperatorList(){
        return Arrays.asList(OperatorStrList);
    }


    /**
     * Works the same as getOperatorList, over GradeStrList: each call makes a new wrapper around
     * the same array.
     */
    public static final List<String> getGradeList(){
        return Arrays.asList(GradeStrList);
    }
}
