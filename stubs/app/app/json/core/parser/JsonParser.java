/*
 * Adds the text's Gson array elements, then moves the scanner to its end.
 */
package app.json.core.parser;

import com.google.gson.JsonElement;

import java.util.Collection;

/**
 * Stand-in (see app.json.core.JsonCodec): parses the scanner's text as an array with Gson.
 */
public class JsonParser {
    public JsonScanner lexer;

    public JsonParser(JsonScanner lexer, ParserConfig config) {
        this.lexer = lexer;
    }

    public void parseArray(Collection array, Object fieldName) {
        for (JsonElement e : com.google.gson.JsonParser.parseString(lexer.text).getAsJsonArray()) {
            array.add(e);
        }
        lexer.pos = lexer.text.length();
        lexer.nextToken();
    }

    public void resolveTasks() {
    }

    public void close() {
    }
}
