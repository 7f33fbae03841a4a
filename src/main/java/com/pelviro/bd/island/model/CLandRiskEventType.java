/*
 * Numeric event type codes 1 to 29 and predicates that sort a code into a handling kind. Most
 * predicates test inclusive ranges, so the codes' numeric order is part of the logic. No two
 * predicates are true for the same code, and codes 24 and 25 match none.
 */
package com.pelviro.bd.island.model;

public class CLandRiskEventType {

    final public static int EVENT_FIGHT_MONSTER = 0x1;

    final public static int EVENT_FIGHT_BOSS = 0x2;

    final public static int EVENT_COLLECT_MINE_GOLD = 0x3;

    final public static int EVENT_COLLECT_MINE_COPPER = 0x4;

    final public static int EVENT_COLLECT_MINE_IRON = 0x5;

    final public static int EVENT_COLLECT_FOREST = 0x6;

    final public static int EVENT_DIALOG_SPA = 0x7;

    final public static int EVENT_DIALOG_CAMP = 0x8;

    final public static int EVENT_USE_RED_BOTTLE = 0x9;

    final public static int EVENT_USE_BLUE_BOTTLE = 0xa;

    final public static int EVENT_COLLECT_COIN = 0xb;

    final public static int EVENT_DIALOG_BOX_GOLD = 0xc;

    final public static int EVENT_DIALOG_BOX_SLIVER = 0xd;

    final public static int EVENT_DIALOG_BOX_COPPER = 0xe;

    final public static int EVENT_DIALOG_NATIVE = 0xf;

    final public static int EVENT_DIALOG_FORGE_ARMS = 0x10;

    final public static int EVENT_DIALOG_FORGE_CLOTHES = 0x11;

    final public static int EVENT_DIALOG_FORGE_BOOTS = 0x12;

    final public static int EVENT_DIALOG_FORGE_HELMET = 0x13;

    final public static int EVENT_DIALOG_PET_ATTACK = 0x14;

    final public static int EVENT_DIALOG_PET_BLOOD = 0x15;

    final public static int EVENT_DIALOG_PET_STRONG = 0x16;

    final public static int EVENT_DIALOG_PET_STAMINA = 0x17;

    public final static int EVENT_DIALOG_ELVES = 0x18;

    final public static int EVENT_DIALOG_DEMON = 0x19;

    final public static int EVENT_DIALOG_HINDER = 0x1a;

    final public static int EVENT_DIALOG_TALK = 0x1b;

    final public static int EVENT_DIALOG_BOX_VIP = 0x1c;

    final public static int EVENT_DIALOG_CHALLENGE_VIP = 0x1d;

    /**
     * True for 3 to 6 and for 11; 0xb lies outside the mine and forest range, so it is tested
     * separately.
     */
    public static boolean isCollect(int type){
        return (type <= EVENT_COLLECT_FOREST && type >= EVENT_COLLECT_MINE_GOLD) || type == EVENT_COLLECT_COIN;
    }

    /**
     * Covers 15 to 23 inclusive, which takes in the native, forge and pet dialog codes; a new code
     * inside this range would also match.
     */
    public static boolean isForgeDialog(int type){
        return type <= EVENT_DIALOG_PET_STAMINA && type >= EVENT_DIALOG_NATIVE;
    }

    /**
     * True for 7, 8, 12 to 14, 27 and 28.
     */
    public static boolean isTalkDialog(int type){
        return (type <= EVENT_DIALOG_CAMP && type >= EVENT_DIALOG_SPA)
                || (type <= EVENT_DIALOG_BOX_COPPER && type >= EVENT_DIALOG_BOX_GOLD)
                || type == EVENT_DIALOG_TALK || type == EVENT_DIALOG_BOX_VIP;
    }

    public static boolean isHinder(int type){
        return type == EVENT_DIALOG_HINDER;
    }

    /**
     * True for 1 and 2 only.
     */
    public static boolean isFight(int type){
        return type <= EVENT_FIGHT_BOSS && type >= EVENT_FIGHT_MONSTER;
    }

    public static boolean isVipFight(int type){
        return type == EVENT_DIALOG_CHALLENGE_VIP;
    }

    /**
     * True for 9 and 10 only.
     */
    public static boolean isUsed(int type){
        return type <= EVENT_USE_BLUE_BOTTLE && type >= EVENT_USE_RED_BOTTLE;
    }
}
