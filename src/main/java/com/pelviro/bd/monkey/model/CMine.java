/*
 * Data for one mine: its owner and level, pet-ration speed and amount, store, leave and hold
 * state, free times, coins and the player challenging it. Every field has only a getter, and reset
 * is the only method that changes anything.
 */
package com.pelviro.bd.monkey.model;

public class CMine {
    private int mineId;
    private int freeTimes;
    private int playerId;
    private String name;
    private double petRationsSpeed;
    private double petRations;
    private boolean collectHint;
    private int storeStatus;
    private String holdTime;
    private int level;
    private int isVip;
    private String nickname;
    private int coin;
    private CMineChallengePlayer challengePlayer;
    private int leaveStatus;

    public int getMineId() { return mineId; }

    public int getFreeTimes() {
        return freeTimes;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getName() {
        return name;
    }

    public double getPetRationsSpeed() {
        return petRationsSpeed;
    }

    public double getPetRations() {
        return petRations;
    }

    public boolean isCollectHint() {
        return collectHint;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public String getHoldTime() {
        return holdTime;
    }

    public int getLevel() {
        return level;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getNickname() {
        return nickname;
    }

    public int getCoin() {
        return coin;
    }

    public CMineChallengePlayer getChallengePlayer() {
        return challengePlayer;
    }

    public int getLeaveStatus() {
        return leaveStatus;
    }

    /**
     * Inner class for the challenger; only its NPC flag and player id have accessors.
     */
    public class CMineChallengePlayer {
        private boolean isNpc;
        private String nickname;
        private int level;
        private int isVip;
        private int playerId;
        private String playerIcon;

        public boolean isNpc() {
            return isNpc;
        }

        public int getPlayerId() {
            return playerId;
        }
    }

    /**
     * Clears playerId, nickname and holdTime to 0 and null, and leaves the other fields, including
     * challengePlayer, as they were.
     */
    public void reset() {
        playerId = 0;
        nickname = null;
        holdTime = null;
    }
}
