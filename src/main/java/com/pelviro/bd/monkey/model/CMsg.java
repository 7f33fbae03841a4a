/*
 * A message with a time; getMsg returns the content field.
 */
package com.pelviro.bd.monkey.model;

public class CMsg {
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return content;
    }
}
