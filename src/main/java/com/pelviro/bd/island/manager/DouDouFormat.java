/*
 * Reads single fields from a JSON message string. The fields sit under payload.customData, under
 * payload.customData.data, or directly under payload for payUrl. When the text is not valid JSON
 * or an intermediate object is missing, the exception is caught and the method returns null or -1.
 * A missing leaf field gives optInt's 0 or optString's "", not the error value.
 */
package com.pelviro.bd.island.manager;

import org.json.JSONObject;

public class DouDouFormat {
    /**
     * 获取 path 字段
     */
    public static String getPath(String data) {
        try {
            // optJSONObject returns null for a missing object, so the next call throws
            // NullPointerException, which the catch turns into null.
            JSONObject json = (new JSONObject(data)).optJSONObject("payload");
            return json.optJSONObject("customData").optString("path");
        } catch (Exception e) {e.printStackTrace();}
        return null;
    }

    /**
     * 获取 status 字段
     */
    public static int getPayStatus(String data) {
        try {
            JSONObject json = (new JSONObject(data)).optJSONObject("payload");
            // A missing status gives 0; -1 comes only from a broken structure or invalid JSON.
            return json.optJSONObject("customData").optInt("status");
        } catch (Exception e) {e.printStackTrace();}
        return -1;
    }

    /**
     * 获取 msg 字段
     */
    public static String getPayMsg(String data) {
        try {
            JSONObject json = (new JSONObject(data)).optJSONObject("payload");
            return json.optJSONObject("customData").optString("msg");
        } catch (Exception e) {e.printStackTrace();}
        return null;
    }


    /**
     * 获取 amount 字段
     */
    public static int getGoldBeanAmount(String data) {
        try {
            JSONObject json = (new JSONObject(data)).optJSONObject("payload");
            // Goes one level deeper than the other getters, into payload.customData.data.
            return json.optJSONObject("customData").optJSONObject("data").optInt("amount");
        } catch (Exception e) {e.printStackTrace();}
        return -1;
    }

    /**
     * 获取 count 字段
     */
    public static int getGoldBeanRecordCount(String data) {
        try {
            JSONObject json = (new JSONObject(data)).optJSONObject("payload");
            return json.optJSONObject("customData").optJSONObject("data").optInt("count");
        } catch (Exception e) {e.printStackTrace();}
        return -1;
    }

    /**
     * 获取 payUrl 字段
     */
    public static String getQrCode(String data) {
        try {
            JSONObject json = (new JSONObject(data)).optJSONObject("payload");
            // Unlike the other getters, payUrl is read directly from payload.
            return json.optString("payUrl");
        } catch (Exception e) {e.printStackTrace();}
        return null;
    }
}
