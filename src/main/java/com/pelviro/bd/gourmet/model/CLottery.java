/*
 * Describes a lottery: id, group id, single and ten-draw gold prices, free-draw counts for normal
 * and VIP players, and a list of prizes as Goods. costFreeNum is the only field with a setter, so
 * it alone can be changed locally.
 */
package com.pelviro.bd.gourmet.model;

import java.util.List;

public class CLottery {


    private long id;
    private int groupId;
    private int gold;
    /**
     * gold and tenGold are separate values; tenGold is read as given, not computed as ten times
     * gold.
     */
    private int tenGold;
    private int costFreeNum;
    private int vipCostFreeNum;

    private List<Goods> prizes;

    public CLottery() {

    }

    public int getCostFreeNum() {
        return costFreeNum;
    }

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
     * Goods is an inner class, not static, so creating one in code needs an enclosing CLottery,
     * written as lottery.new Goods(). It exposes num, icon, pic and vipType.
     */
    public class Goods {

        private long id;
        private String name;
        private int num;
        private int vipType;
        private String icon;
        private String pic;

        public Goods() {

        }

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
