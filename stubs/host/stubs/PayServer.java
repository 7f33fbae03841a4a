package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the pay SDK's three servers (not rebuilt: plain data, no pay rules). It listens
 * with HTTPS on port 443 of the address where stubs/hosts points pay-gateway.example, paygw.example
 * and payments.example, with the certificate scripts/android-res.sh makes beside the test JVM's trust
 * store. It answers the pay-type list, an order's QR content for the order it was sent, and the
 * help-buy result, each as {"code":"0000","data":...}, after 100 ms as a remote server would (the
 * pay screen lays out before its QR code comes). A test may set the pay types, make a path answer
 * another code, or make it fail (the connection closed with no answer).
 */
public class PayServer {
    public static final String PAY_TYPES = "sys/queryAllPayType";
    public static final String QR_ORDER = "order/createNativeScanOrder";
    public static final String HELP_BUY = "order/sendPayMsg";

    private static PayServer sInstance;

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<String> failing = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> calls = Collections.synchronizedList(new ArrayList<>());
    private volatile int[] payTypes = {1, 2};

    /** Starts the server once for this JVM; later calls give the same one. */
    public static synchronized PayServer start() throws Exception {
        if (sInstance == null) {
            File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "pay-server.p12"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The address that stubs/hosts gives the servers' names (127.0.0.1).
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("pay-gateway.example"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            PayServer server = new PayServer();
            https.createContext("/", server::handle);
            https.start();
            sInstance = server;
        }
        return sInstance;
    }

    /** Back to the defaults: pay types 1 and 2, code "0000" everywhere, no calls seen. */
    public void reset() {
        payTypes = new int[]{1, 2};
        codes.clear();
        failing.clear();
        calls.clear();
    }

    public void setPayTypes(int... types) {
        payTypes = types;
    }

    /** Makes path answer {"code":code} with no data. */
    public void setCode(String path, String code) {
        codes.put(path, code);
    }

    /** Makes path close the connection without an answer. */
    public void fail(String path) {
        failing.add(path);
    }

    /** The JSON bodies sent to path so far, oldest first. */
    public List<JSONObject> bodies(String path) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (calls) {
            for (String[] c : calls) {
                if (c[0].equals(path)) {
                    try {
                        found.add(new JSONObject(c[1]));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return found;
    }

    /** The QR content this server gives for an order. */
    public static String qrContent(String orderCode, int payType) {
        return "https://paygw.example/qr/" + orderCode + "?payType=" + payType;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        calls.add(new String[]{path, text.trim().startsWith("{") ? text : "{}"});
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failing.contains(path)) {
            ex.close();
            return;
        }
        JSONObject reply;
        try {
            reply = answer(path, text);
        } catch (Exception e) {
            reply = GameServer.obj("code", "500", "msg", String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, String text) throws Exception {
        String code = codes.get(path);
        if (code != null) {
            return GameServer.obj("code", code, "msg", "refused");
        } else if (path.equals(PAY_TYPES)) {
            JSONArray data = new JSONArray();
            for (int t : payTypes) {
                data.put(GameServer.obj("payType", t));
            }
            return GameServer.obj("code", "0000", "data", data);
        } else if (path.equals(QR_ORDER)) {
            JSONObject order = new JSONObject(text);
            return GameServer.obj("code", "0000", "data", qrContent(order.getString("orderCode"), order.getInt("payType")));
        } else if (path.equals(HELP_BUY)) {
            return GameServer.obj("code", "0000", "msg", "success");
        }
        return GameServer.obj("code", "404", "msg", "no such path: " + path);
    }
}
