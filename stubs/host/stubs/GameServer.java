package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the three games' servers (not rebuilt: plain data, no game rules). It listens on
 * port 80 of 127.0.0.1, where stubs/hosts points the games' debug server names, picks the game by the Host
 * header and answers each path that the game's client calls with plain data of the shape its
 * caller reads, in the envelope {"code":"200","data":...}. Each game's paths are in its own
 * class (MonkeyServer, GourmetServer, IslandServer), its second part in MonkeyPlayServer,
 * GourmetPlayServer and IslandPlayServer. Orders answer unpaid until a test's own
 * call to setPaid.
 */
public class GameServer {
    public static final String MONKEY = "api-debug.example";
    public static final String GOURMET = "api-debug.gourmet-server.example";
    public static final String ISLAND = "api3.test-server.example";

    /** One call, as the client sent it. */
    public static class Call {
        public final String host, method, path;
        public final Map<String, String> query;
        public final JSONObject body;

        Call(String host, String method, String path, Map<String, String> query, JSONObject body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A request field, from the JSON body or the query. */
        public String param(String key) {
            if (body.has(key)) {
                return body.optString(key);
            }
            String v = query.get(key);
            return v == null ? "" : v;
        }

        public int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** Answers a path: the value for "data", or a Reply for a whole body. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** A whole response body, sent as it is (an error envelope, or a reply with no envelope). */
    public static class Reply {
        final JSONObject body;

        public Reply(JSONObject body) {
            this.body = body;
        }
    }

    private static GameServer sInstance;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Reply> overrides = new ConcurrentHashMap<>();
    private final Map<String, Boolean> paid = new ConcurrentHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once for this JVM; later calls give the same one. */
    public static synchronized GameServer start() throws IOException {
        if (sInstance == null) {
            GameServer server = new GameServer();
            MonkeyServer.routes(server);
            GourmetServer.routes(server);
            IslandServer.routes(server);
            MonkeyPlayServer.routes(server);
            GourmetPlayServer.routes(server);
            IslandPlayServer.routes(server);
            // The address that stubs/hosts gives the servers' names (127.0.0.1).
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(MONKEY), 80), 0);
            http.createContext("/", server::handle);
            http.start();
            sInstance = server;
        }
        return sInstance;
    }

    public void route(String host, String path, Route route) {
        routes.put(host + "/" + path, route);
    }

    /** Makes host/path answer body until reset (an error, a remind, an empty list). */
    public void override(String host, String path, JSONObject body) {
        overrides.put(host + "/" + path, new Reply(body));
    }

    /** Forgets the overrides, the paid orders and the calls seen. */
    public void reset() {
        overrides.clear();
        paid.clear();
        calls.clear();
    }

    /** Only a test's own call makes an order of that game paid. */
    public void setPaid(String host, boolean isPaid) {
        paid.put(host, isPaid);
    }

    public boolean isPaid(String host) {
        return Boolean.TRUE.equals(paid.get(host));
    }

    /** The calls seen so far for host/path, oldest first. */
    public List<Call> calls(String host, String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.host.equals(host) && c.path.equals(path)) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    /** What the last call of host/path sent as key, else otherwise (the stand-in keeps what the client saves). */
    public String saved(String host, String path, String key, String otherwise) {
        List<Call> found = calls(host, path);
        return found.isEmpty() ? otherwise : found.get(found.size() - 1).param(key);
    }

    public static JSONObject envelope(String code, String message, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("message", message);
            if (data != null) {
                o.put("data", data);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** A JSON object from keys and values in turn: obj("a", 1, "b", "x"). */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public static JSONArray arr(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        String text = read(ex.getRequestBody());
        JSONObject body;
        try {
            body = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
        } catch (Exception e) {
            body = new JSONObject();
        }
        Call call = new Call(host, ex.getRequestMethod(), path, query, body);
        calls.add(call);

        int status = 200;
        JSONObject reply;
        Reply override = overrides.get(host + "/" + path);
        Route route = routes.get(host + "/" + path);
        try {
            if (override != null) {
                reply = override.body;
            } else if (route == null) {
                status = 404;
                reply = envelope("404", "no such path: " + path, null);
            } else {
                Object data = route.answer(call);
                reply = data instanceof Reply ? ((Reply) data).body : envelope("200", "ok", data);
            }
        } catch (Exception e) {
            status = 500;
            reply = envelope("500", String.valueOf(e), null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
