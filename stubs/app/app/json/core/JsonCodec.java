package app.json.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Stand-in for the relocated JSON library that the pay SDK's Utils calls: the members it uses,
 * handing on to Gson (nulls left out, no HTML escaping, so a Base64 sign keeps its '=' and '+').
 */
public class JsonCodec {
    public static int defaultFeatures = 0;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
