/*
 * Builds signed JSON request bodies and answers a few device questions. Each public encode method
 * copies chosen fields into a fresh HashMap and hands it to encode. encode joins the entries,
 * sorted by key, as key=value pairs separated by &. It signs that text with RSA using a Base64
 * PKCS#8 private key, adds sign and signType to the map and returns the map as JSON. The other
 * helpers read the active network, the first IPv4 address, the screen size and the board property;
 * isNotchScreen relies on getProductName.
 */
package com.jalretro.sdk.xunpay.utils;

import app.json.core.JsonArray;
import app.json.core.JsonCodec;
import app.json.core.JsonObject;
import app.json.core.parser.JsonParser;
import app.json.core.parser.JsonScanner;
import app.json.core.parser.ParserConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.pay.model.HelpBuyEntity;
import app.pay.model.PayConfig;

import com.jalretro.sdk.xunpay.entity.RequestEntity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    private static final String TAG = "XunUtils";

    /**
     * Synchronized on the class, so concurrent callers sign one at a time. Keys sort by String
     * order, where uppercase sorts before lowercase, and a null value becomes the text null. For
     * example, {appid=X, appSecret=Y, orderCode=A1} yields appSecret=Y&appid=X&orderCode=A1.
     */
    private synchronized static String encode(Map<String, Object> param, String privateKey) {
        String sort = null;
        String sign = null;
        if (param==null) {
            sort = null;
        } else {
            // Removing these first keeps an earlier signature out of the signed text; both keys
            // are added back after signing.
            param.remove("sign");
            param.remove("signType");

            StringBuilder retBuilder = new StringBuilder();
            ArrayList<String> keyList = new ArrayList<>(param.keySet());
            Collections.sort(keyList);
            for (int i = 0; i < keyList.size(); i++) {
                String key = keyList.get(i);
                Object val = param.get(key);
                retBuilder.append((i == 0 ? "" : "&") + key + "=" + val);
            }
            sort = retBuilder.toString();
        }
        Log.d(TAG, "encode--stringBeforeSign built");
        // RSA签名
        try {
            // A key that is not valid Base64 PKCS#8 RSA throws somewhere in this block; the catch
            // below only prints it, so the body is still built with sign null.
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

            Signature signature = Signature.getInstance("SHA1WithRSA");
            // 初始化Signature对象
            signature.initSign(key);
            // 更新待签名或待验证数据
            if (!TextUtils.isEmpty("UTF-8")) {
                signature.update(sort.getBytes("UTF-8"));
            } else {
                signature.update(sort.getBytes("UTF-8"));
            }

            byte[] signed = signature.sign();
            // Base64.DEFAULT wraps long output with newline characters, which the replace on the
            // return line strips from the JSON.
            sign = Base64.encodeToString(signed, Base64.DEFAULT);
            Log.d(TAG, "encode-sign: " + sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written into the caller's map after signing, so neither key is part of the signed text.
        param.put("sign", sign);
        param.put("signType", "RSA");

        // Removes every two-character backslash-n sequence from the JSON text, in any value, not
        // only in sign.
        return new JsonObject(param).toJsonString().replace("\\n", "");
    }

    /**
     * orderPrice stays a BigDecimal, so its toString enters the signed text and scale matters:
     * 10.5 and 10.50 produce different signatures.
     */
    public static String encodeCheckCode(RequestEntity entity) {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("appid",entity.appId);
        requestMap.put("appSecret",entity.appSecret);
        requestMap.put("orderCode",entity.orderCode);
        requestMap.put("orderPrice",entity.orderPrice);

        return encode(requestMap, entity.privateKey);
    }

    /**
     * Same three keys as encodeOrderTrack, read from a HelpBuyEntity instead of a RequestEntity.
     */
    public static String encodeHelpBuy(HelpBuyEntity entity) {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("appid",entity.appId);
        requestMap.put("appSecret",entity.appSecret);
        requestMap.put("orderCode",entity.orderCode);

        return encode(requestMap, entity.privateKey);
    }

    /**
     * Builds the fullest body: every RequestEntity field but privateKey, plus payType, userId as
     * customerId and PayConfig's ipAddress read at call time. goodsDtoList goes in as one JSON
     * string, not a nested array, so it is signed as that text.
     */
    public static String encodeQRCode(RequestEntity entity, int payType, String userId){
        HashMap<String, Object> requestMap = new HashMap<>();
        Log.d(TAG, "encodeQRCode--entity.goodsInfos: " + entity.goodsInfos);
        // 将商品列表序列化后再解析为数组，仅用于日志输出
        JsonScanner lexer;
        JsonParser parser;
        JsonArray array = null;
        lexer = new JsonScanner(JsonCodec.toJsonString(entity.goodsInfos), JsonCodec.defaultFeatures);
        parser = new JsonParser(lexer, ParserConfig.defaultConfig);
        lexer = parser.lexer;
        // If the serialized list is the null token, array stays null and only that token is
        // consumed; any other non-empty text is parsed into a new JsonArray.
        if(lexer.token==JsonScanner.NULL) {
            lexer.nextToken();
        }else if(lexer.token!=JsonScanner.EOF) {
            array = new JsonArray();
            parser.parseArray(array, null);
            parser.resolveTasks();
        }

        parser.close();
        Log.d(TAG, "encodeQRCode--array: " + array);
        // Serialized a second time here; this string, not array, is what enters the map.
        String goodsDtoList = JsonCodec.toJsonString(entity.goodsInfos);

        Log.d(TAG, "encodeQRCode--dotlist: " + goodsDtoList);


        requestMap.put("goodsDtoList",goodsDtoList);
        requestMap.put("appSecret",entity.appSecret);
        requestMap.put("appid",entity.appId);
        requestMap.put("checkCode",entity.checkCode);
        requestMap.put("customerId",userId);
        requestMap.put("goodsType",entity.goodsType);
        requestMap.put("orderCode",entity.orderCode);
        requestMap.put("orderDescription",entity.orderDescription);
        requestMap.put("orderPreferentialAmount",entity.orderPreferentialAmount);
        requestMap.put("orderPrice",entity.orderPrice);
        requestMap.put("payType",payType);
        requestMap.put("spbillCreateIp", PayConfig.getInstance().ipAddress);

        return encode(requestMap,entity.privateKey);
    }

    public static String encodeOrderTrack(RequestEntity requestEntity) {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("appid",requestEntity.appId);
        requestMap.put("appSecret",requestEntity.appSecret);
        requestMap.put("orderCode",requestEntity.orderCode);

        return encode(requestMap, requestEntity.privateKey);
    }

    /**
     * Returns null unless the active network is connected and is mobile or Wi-Fi. Otherwise it
     * scans interfaces in enumeration order and returns the first non-loopback IPv4 address as
     * dotted-decimal text. IPv6 addresses are skipped, and null comes back if none qualify or
     * enumeration throws SocketException.
     */
    public static String getIPAddress(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE
                    || info.getType() == ConnectivityManager.TYPE_WIFI) {
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    for (; en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        for (; enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }

                } catch (SocketException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    public static Point getScreenParams(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        return outPoint;
    }

    /**
     * Checks isAvailable on the active network rather than isConnected as getIPAddress does; no
     * active network gives false.
     */
    public static boolean isNetworkOk(Context context){
        //获取系统的连接服务
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取网络的连接情况
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if(null != networkInfo)
            return networkInfo.isAvailable();
        return false;
    }

    /**
     * True only when the board value exactly equals one of the three listed strings; the fallbacks
     * unknown and default match none, so a failed lookup gives false.
     */
    public static boolean isNotchScreen(){
        String model = Utils.getProductName();
        if(model.equals("SW761")||model.equals("SW960")||model.equals("SW767")){
            return true;
        }
        return false;
    }

    /**
     * Reads ro.product.board through reflection on SystemProperties.get. An unset property yields
     * unknown, and any reflection failure is logged and yields default.
     */
    public static String getProductName() {

        try {
            @SuppressLint("PrivateApi")
            Class cls = Class.forName("android.os.SystemProperties");
            return  (String) cls.getMethod("get", new Class[]{String.class, String.class}).invoke(cls, new Object[]{"ro.product.board", "unknown"});
        } catch (Exception e) {
            Log.e(TAG, "getProductName: ", e);
            return "default";
        }
    }

}
