/*
 * Shared constants for the island module: scene type codes, int message codes, label tables for
 * grades and layers, guide ids, server and resource base addresses, fight origin tags, and sound
 * and image asset paths. The message codes are plain ints mostly grouped by high hex digit (0x1x
 * server errors, 0x2x player state and refreshes, 0x3x goods and naming, 0x6x risk map events,
 * 0x7x fight and trial, 0x8x story and guide, 0x9x pay and sign-in), with the empty message at
 * 0x100. All current message values are distinct, and nothing here checks that a new one is.
 */
package com.pelviro.bd.island.model;

import java.util.Arrays;
import java.util.List;

final public class CConstants {

    /**
     * The three scene types are consecutive from 1; CGoods stores a scene type as a plain int, so
     * nothing there limits it to this set.
     */
    public final static int SCENE_TYPE_PACKAGE = 1;

    public final static int SCENE_TYPE_PET_EQUIP_1 = 2;

    public final static int SCENE_TYPE_PET_EQUIP_2 = 3;

    /**
     * 空消息
     */
    public final static int MESSAGE_EXIT = 0x100;

    /**
     * 物品操作信息
     */
    public final static int MESSAGE_GOODS_OPERATION = 0x30;

    /**
     * 物品数据更新
     */
    public final static int MESSAGE_GOODS_REFRESH = 0x31;

    /**
     * 用户信息
     */
    public final static int MESSAGE_PLAYER_INFO = 0x20;

    /**
     * 用户状态信息
     */
    public final static int MESSAGE_PLAYER_NEWS = 0x21;

    /**
     * 用户vip类型改变
     */
    public final static int MESSAGE_PLAYER_VIP_CHANGE = 0x27;

    /**
     * 排行榜点赞
     */
    public final static int MESSAGE_RANK_LIKE = 0x26;

    /**
     * 分享信息更新
     */
    public final static int MESSAGE_SHARE_INFO = 0x25;

    /**
     * 风险岛地图数据更新
     */
    public final static int MESSAGE_RISK_REFRESH = 0x23;

    /**
     * 风险岛没有更多的风险点
     */
    public final static int MESSAGE_RISK_MORE_ERROR = 0x24;

    /**
     * 风险岛 提交关卡数据
     */
    public final static int MESSAGE_RISK_EVENT_COMMIT = 0x60;

    /**
     * 风险岛 领取关卡奖励
     */
    public final static int MESSAGE_RISK_EVENT_AWARD = 0x61;

    /**
     * 风险岛 事件移动
     */
    public final static int MESSAGE_RISK_EVENT_MOVE = 0x62;


    /**
     * 风险岛 事件战斗
     */
    public final static int MESSAGE_RISK_EVENT_FIGHT = 0x63;

    /**
     * 风险岛 事件战争检测
     */
    public final static int MESSAGE_RISK_EVENT_WAR = 0x64;

    /**
     * 风险岛 进入图块并执行事件
     */
    public final static int MESSAGE_RISK_DO_EVENT = 0x65;

    /**
     * 风险岛 进入图块
     */
    public final static int MESSAGE_RISK_DO_MOVE = 0x66;

    /**
     * 风险岛 从存档中恢复数据
     */
    public final static int MESSAGE_RISK_RESUME = 0x67;

    /**
     * 风险岛 离开数据
     */
    public final static int MESSAGE_RISK_LEAVE = 0x68;



    /**
     * 战斗开始
     */
    public final static int MESSAGE_FIGHT_START = 0x73;

    /**
     * 战斗回合
     */
    public final static int MESSAGE_FIGHT_ROUND = 0x72;

    /**
     * 战斗结果
     */
    public final static int MESSAGE_FIGHT_RANK = 0x74;

    /**
     * 试炼结束
     */
    public final static int MESSAGE_SUBJECT_END = 0x71;

    /**
     * 试炼数据更新
     */
    public final static int MESSAGE_SUBJECT_FINISH = 0x70;

    /**
     * 剧情数据
     */
    public final static int MESSAGE_STORY_INFO = 0x81;

    /**
     * 获取剧情数据
     */
    public final static int MESSAGE_STORY_END = 0x82;

    /**
     * 剧情错误
     */
    public final static int MESSAGE_STORY_ERROR = 0x83;

    /**
     * 游戏服务器 返回错误信息
     */
    public final static int MESSAGE_ERR_MSG = 0x10;

    /**
     * 游戏服务器 返回token过期信息
     */
    public final static int MESSAGE_TOKEN_EXPIRE = 0x11;

    /**
     * 用户 更新用户信息页
     */
    public final static int MESSAGE_USER_CENTER_REFRESH = 0x22;

    /**
     * 用户 更新用户名称面板
     */
    public final static int MESSAGE_USER_SET_NAME_REFRESH = 0x33;

    /**
     * 用户 修改名称音效播放
     */
    public final static int MESSAGE_USER_SET_NAME_VOICE = 0x34;

    /**
     * 新手指引 开始
     */
    public final static int MESSAGE_GUIDE_START = 0x84;

    /**
     * 支付 领取奖励
     */
    public final static int MESSAGE_PAY_AWARD = 0x97;

    /**
     * 支付 后台回调
     */
    public final static int MESSAGE_PAY_BACK = 0x98;

    /**
     * 支付 购买服务器请求
     */
    public final static int MESSAGE_PAY_BUY = 0x96;

    /**
     * 签到 领取奖励
     */
    public final static int MESSAGE_SIGN_AWARD = 0x95;

    /**
     * 支付 刷新视图
     */
    public final static int MESSAGE_REFRESH_VIEW = 0x99;

    /**
     * Eight labels indexed 0 to 7; getGradeList exposes them in this order, so reordering changes
     * what each index yields.
     */
    public final static String[] GradeStrs = new String[]{
            "学前",
            "一年级",
            "二年级",
            "三年级",
            "四年级",
            "五年级",
            "六年级",
            "七年级"
    };

    /**
     * Nine labels indexed 0 to 8, exposed in this order by getLayerList: five item and gear slots,
     * then four pet kinds.
     */
    public final static String[] LayerStrs = new String[]{
            "食物",
            "武器",
            "头盔",
            "靴子",
            "铠甲",
            "攻宠",
            "防宠",
            "血宠",
            "骑宠"
    };

    /**
     * Guide step ids lie in the 1000 range, apart from every message code in this class.
     */
    public final static int GUIDE_MAIN_TO_ADVENTURE = 1001;

    public final static int GUIDE_MAIN_ADVENTURE = 1002;


    /**
     * The resource bases have no trailing slash, so a path joined to them needs its own leading
     * slash, as the asset paths below have; the server bases end with one.
     */
    public final static String RES_XD_URL = "https://static.example/imgs/skill";

    public final static String RES_URL = "https://res.example";

    public final static String SERVER_URL = "https://api.example/";

    /**
     * The debug server base uses plain http, unlike the https production base.
     */
    public final static String SERVER_DEBUG_URL = "http://api-debug.example/";

    /**
     * Two distinct string tags for where a fight came from; compare them with equals.
     */
    public final static String FIGHT_FROM_RISK = "risk";

    public final static String FIGHT_FROM_RANK = "rank";

    /**
     * Sound paths carry no file extension, unlike the image paths below, which end in .png.
     */
    public final static String SOUND_XD_VIP = "/sound_island/openvip";

    public final static String SOUND_VIP = "/sound_island/opentequan";

    public final static String SOUND_RISK_MOVE = "/sound_island/run";

    public final static String SOUND_REWARD = "/sound_island/reward";

    public final static String SOUND_DOUDOU_NOT_ENOUGH = "/sound_island/needzhd";

    public final static String SOUND_FIGHT_LOSE = "/sound_island/lose";


    public final static String SOUND_SUB_RIGHT = "/sound_island/sub_right";

    public final static String SOUND_SUB_ERROR = "/sound_island/sub_error";

    /**
     * Returns a new fixed-size list backed by the shared LayerStrs array: set writes into that
     * array, while add and remove throw UnsupportedOperationException.
     */
    public final static List<String> getLayerList(){
        return Arrays.asList(LayerStrs);
    }

    /**
     * Same view rules as getLayerList, backed by GradeStrs.
     */
    public final static List<String> getGradeList(){
        return Arrays.asList(GradeStrs);
    }

    public final static String IMAGE_QRCODE_BG = "/art_island/pay/bg0.png";

    public final static String IMAGE_QRCODE_PAY_TYPE = "/art_island/pay/icon_qudao.png";

    public final static String IMAGE_QRCODE_TITLE = "/art_island/pay/icon_tait.png";

}
