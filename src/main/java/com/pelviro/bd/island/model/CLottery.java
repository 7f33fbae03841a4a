/*
 * Lottery setup read from JSON: the free counts costFreeNum and vipCostFreeNum, gold prices for
 * one and ten draws, a group id and the prize list.
 */
package com.pelviro.bd.island.model;

import java.util.List;

public class CLottery {

    private long id;

    private int costFreeNum;

    private int vipCostFreeNum;

    private int gold;

    private int tenGold;

    private int groupId;

    private List<Goods> prizes;

    public int getCostFreeNum() {
        return costFreeNum;
    }

    /**
     * The only setter; every other field stays as parsed.
     */
    public void setCostFreeNum(int costFreeNum) {
        this.costFreeNum = costFreeNum;
    }

    public int getVipCostFreeNum() {
        return vipCostFreeNum;
    }

    public int getGold() {
        return gold;
    }

    public int getTenGold() {
        return tenGold;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getId() {
        return id;
    }

    public List<Goods> getPrizes() {
        return prizes;
    }

    /**
     * Prize entry; name and id have no getter, so only count, icon, picture and vipType are
     * readable.
     */
    public class Goods {

        private long id;

        private String name;

        private String icon;

        private String pic;

        private int num;

        private int vipType;

        public int getNum() {
            return num;
        }

        public String getIcon() {
            return icon;
        }

        public String getPic() {
            return pic;
        }

        public int getVipType() {
            return vipType;
        }
    }
}
