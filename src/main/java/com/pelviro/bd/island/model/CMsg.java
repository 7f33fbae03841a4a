/*
 * Read-only message record parsed from JSON: a p2 id and name, status, type, text and a creation
 * time kept as a string.
 */
package com.pelviro.bd.island.model;

public class CMsg {

    private long p2Id;

    private String p2Name;

    private int status;

    private String createTime;

    private String msgInfo;

    private int type;

    public long getP2Id() {
        return p2Id;
    }

    public String getP2Name() {
        return p2Name;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public int getType() {
        return type;
    }
}
