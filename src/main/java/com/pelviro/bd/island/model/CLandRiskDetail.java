/*
 * Details of one risk map event as sent by the server: display data, coin and stamina held and
 * required, the goods to pay, the award goods, and two CFightRole values. Its int flags count as
 * true only when exactly 1.
 */
package com.pelviro.bd.island.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CLandRiskDetail {

    private long id;

    private String name;

    private String img;

    private String gif;

    private int type;

    private String explainText;

    private int hasCoin;

    private int hasStamina;

    private int payCoin;

    private int payStamina;

    private int todayInteractionNum;

    private List<UseGoods> eventNeedPayVos;

    private List<AwardGoods> awardMaterialsInfos;

    private int hasAward;

    private CFightRole p1;

    private CFightRole p2;

    private String startVoice;

    public long getId(){
        return this.id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getGif() {
        return gif;
    }

    public int getType() {
        return type;
    }

    public String getExplainText() {
        return explainText;
    }

    public int getHasCoin() {
        return hasCoin;
    }

    public int getHasStamina() {
        return hasStamina;
    }

    public int getPayCoin() {
        return payCoin;
    }

    public int getPayStamina() {
        return payStamina;
    }

    public int getTodayInteractionNum() {
        return todayInteractionNum;
    }

    public List<UseGoods> getEventNeedPayVos() {
        return eventNeedPayVos;
    }

    public List<AwardGoods> getAwardMaterialsInfos() {
        return awardMaterialsInfos;
    }

    /**
     * Returns the first award, or null when the list is null or empty, so callers see at most one
     * award even if several are sent.
     */
    public AwardGoods getAwardGoods(){
        AwardGoods goods=null;
        if(awardMaterialsInfos!=null && awardMaterialsInfos.size()>0){
            goods = awardMaterialsInfos.get(0);
        }
        return goods;
    }

    public CFightRole getP1() {
        return p1;
    }

    public CFightRole getP2() {
        return p2;
    }

    public String getStartVoice() {
        return startVoice;
    }

    /**
     * True only when hasAward equals 1; 0, 2 or any other value reads as false.
     */
    public boolean isHasAward() {
        return hasAward==1;
    }

    /**
     * Read-only paid count, required count and image for one payment, each filled by Gson.
     */
    public class UseGoods {

        private int hasPayNum;

        private String payImg;

        private int payNum;

        public int getHasPayNum() {
            return hasPayNum;
        }

        public String getPayImg() {
            return payImg;
        }

        public int getPayNum() {
            return payNum;
        }
    }

    /**
     * One award entry with its stats, price and flags; attack is read from the JSON key power, as
     * in CAttr.
     */
    public class AwardGoods {

        private String img;

        private int awardId;

        private String materialsName;

        private int hasAward;

        private int strong;

        private int stamina;

        @SerializedName("power")
        private int attack;

        private int blood;

        private int price;

        private int needMember;

        /**
         * Exposes awardId under the name getId; there is no separate id field.
         */
        public int getId() {
            return awardId;
        }

        public String getImg() {
            return img;
        }

        public String getMaterialsName() {
            return materialsName;
        }

        public int getBlood() {
            return blood;
        }

        public int getAttack() {
            return attack;
        }

        public int getStamina() {
            return stamina;
        }

        public int getStrong() {
            return strong;
        }

        public int getPrice() {
            return price;
        }

        public boolean isHasAward() {
            return hasAward==1;
        }

        /**
         * True only when needMember is exactly 1, the same int-flag rule as isHasAward.
         */
        public boolean hasNeedMember() {
            return needMember == 1;
        }
    }
}
