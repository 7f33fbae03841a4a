package app.json.core;

import java.util.Map;

/**
 * Stand-in (see JsonCodec): a JSON object over a map.
 */
public class JsonObject {
    private final Map<String, Object> map;

    public JsonObject(Map<String, Object> map) {
        this.map = map;
    }

    public String toJsonString() {
        return JsonCodec.toJsonString(map);
    }
}
