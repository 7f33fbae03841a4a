package app.json.core.parser;

/**
 * Stand-in (see app.json.core.JsonCodec): the parser's settings; there are none to set.
 */
public class ParserConfig {
    public static ParserConfig defaultConfig = new ParserConfig();
}
