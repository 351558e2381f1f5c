package jp.co.cyrera.loom.util;

/**
 * String helpers used by the filters and macros.
 */
public class StringUtils {
    private static final String CRLF = "\r\n";

    /**
     * Returns the text after the last separator, or the whole text when it has none.
     */
    public static String right(String str, char separator) {
        return str.substring(str.lastIndexOf(separator) + 1);
    }

    /**
     * Turns every "\r\n", "\r" and "\n" into "\r\n".
     */
    public static String normalizeNewlines(String str) {
        return str.replaceAll("\r\n|\r|\n", CRLF);
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Returns str repeated count times; a count of 0 or less gives "".
     */
    public static String repeat(String str, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Replaces every literal occurrence of search; "$" and "\" have no special meaning.
     */
    public static String replace(String text, String search, String replacement) {
        return text.replace(search, replacement);
    }

    public static String defaultString(String str) {
        return str == null ? "" : str;
    }
}
