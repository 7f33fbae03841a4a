package app.json.core;

import java.util.ArrayList;

/**
 * Stand-in (see JsonCodec): a JSON array is a list of its values.
 */
public class JsonArray extends ArrayList<Object> {
}
