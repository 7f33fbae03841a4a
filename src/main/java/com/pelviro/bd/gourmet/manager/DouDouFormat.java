/*
 * Each method parses a pushed message JSON string and reads one field, mostly from
 * payload.customData or its data child; getQrCode reads payUrl directly under payload. If an
 * enclosing object is missing, optJSONObject returns null and the next call throws. The catch then
 * leaves the default: null for strings and -1 for numbers. A missing final key instead yields ""
 * or 0 from optString or optInt, so -1 and null mean that the text did not parse or an enclosing
 * level was absent.
 */
package com.pelviro.bd.gourmet.manager;

import org.json.JSONObject;

public class DouDouFormat {
    public static String getPath(String str) {
        String path = null;
        JSONObject jsonObject = null;
        JSONObject payload, customData;

        try {
            jsonObject = new JSONObject(str);
            payload = jsonObject.optJSONObject("payload");
            customData = payload.optJSONObject("customData");
            path = customData.optString("path");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    public static int getGoldBeanAmount(String str) {
        int amount = -1;

        JSONObject jsonObject = null;
        JSONObject payload, customData, data;

        try {
            jsonObject = new JSONObject(str);
            payload = jsonObject.optJSONObject("payload");
            customData = payload.optJSONObject("customData");
            data = customData.optJSONObject("data");
            // amount and count sit under customData.data, unlike status, path and msg, so a
            // message that has customData but no data returns -1.
            amount = data.optInt("amount");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return amount;
    }

    public static int getPayStatus(String str) {
        int status = -1;
        JSONObject jsonObject = null;
        JSONObject payload, customData;

        try {
            jsonObject = new JSONObject(str);
            payload = jsonObject.optJSONObject("payload");
            customData = payload.optJSONObject("customData");
            status = customData.optInt("status");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static String getPayMsg(String str) {
        String msg = null;
        JSONObject jsonObject = null;
        JSONObject payload, customData;

        try {
            jsonObject = new JSONObject(str);
            payload = jsonObject.optJSONObject("payload");
            customData = payload.optJSONObject("customData");
            msg = customData.optString("msg");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static int getGoldBeanRecordCount(String str) {
        int count = -1;
        JSONObject jsonObject = null;
        JSONObject payload, customData, data;

        try {
            jsonObject = new JSONObject(str);
            payload = jsonObject.optJSONObject("payload");
            customData = payload.optJSONObject("customData");
            data = customData.optJSONObject("data");
            count = data.optInt("count");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public static String getQrCode(String str) {
        String qrCode = null;

        try {

            JSONObject tmp = new JSONObject(str);
            JSONObject payload = tmp.optJSONObject("payload");

            // A missing payload throws here and leaves null, while a missing payUrl gives an empty
            // string.
            qrCode = payload.optString("payUrl");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return qrCode;
    }
}
