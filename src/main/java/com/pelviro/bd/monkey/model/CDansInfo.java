/*
 * Holds a list of dans with a recommended dan type and looks dans up by type or by position.
 * Lookups scan dans in list order and take the first match; dans must be set before any lookup is
 * called.
 */
package com.pelviro.bd.monkey.model;

import java.util.List;

public class CDansInfo {
    public class CDan {
        private int danType;
        private String danName;

        public int getDanType() {
            return danType;
        }

        public String getDanName() {
            return danName;
        }
    }

    private int recommend;
    private List<CDan> dans;

    public int getRecommend() {
        return recommend;
    }

    public List<CDan> getDans() {
        return dans;
    }


    /**
     * Returns the first dan whose type equals recommend, or null when none does.
     */
    public CDan getRecommendDan() {

        for (int i = 0 ; i < dans.size() ; i++) {
            if (dans.get(i).danType == recommend) {
                return dans.get(i);
            }
        }
        return null;
    }

    /**
     * Falls back to 0 when no dan has the type, so a miss and a match at index 0 give the same
     * answer.
     */
    public int getDanIndexForType(int recommendDan) {
        for (int i = 0 ; i < dans.size() ; i++) {
            if (dans.get(i).danType == recommendDan) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns null for an index at or past the end; a negative index reaches List.get and throws.
     */
    public CDan getDanForIndex(int i) {
        if (dans.size() > i) {
            return dans.get(i);
        }
        else {
            return null;
        }
    }
}
