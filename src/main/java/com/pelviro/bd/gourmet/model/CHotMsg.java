/*
 * Describes one pushed message: the other party's id and name, a status, the creation time kept as
 * an unparsed string, the message text and a type code. It declares no constructor and no setters.
 */
package com.pelviro.bd.gourmet.model;

public class CHotMsg {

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
