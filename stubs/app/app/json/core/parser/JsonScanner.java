package app.json.core.parser;

/**
 * Stand-in (see app.json.core.JsonCodec): looks at the text's first token. token is 8 for null,
 * 20 at the end of the text, 14 for '[' and 12 for '{'.
 */
public class JsonScanner {
    public static final int NULL = 8, LBRACKET = 14, LBRACE = 12, EOF = 20, OTHER = 1;

    public int token;
    final String text;
    int pos;

    public JsonScanner(String text, int features) {
        this.text = text == null ? "" : text;
        nextToken();
    }

    public void nextToken() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        if (pos >= text.length()) {
            token = EOF;
            return;
        }
        char c = text.charAt(pos);
        if (text.startsWith("null", pos)) {
            token = NULL;
            pos += 4;
        } else {
            token = c == '[' ? LBRACKET : c == '{' ? LBRACE : OTHER;
            pos++;
        }
    }
}
