/*
 * Rewrites every match of a resource-defined pattern with one of two configured replacement
 * strings, choosing by whether the pattern's second group took part in the match.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.FilterContext;

public class UrlFilter extends BaseFilter {

    private Pattern pattern = Pattern.compile(getPattern());
    private String replacement1 = getReplacement(1);
    private String replacement2 = getReplacement(2);

    public CharSequence render(CharSequence text, final FilterContext ctx) {
        Matcher m = pattern.matcher(text);

        StringBuffer buf = new StringBuffer();
        while (m.find()) {
            if (m.group(2) == null) {
                // The replacements are not quoted, so group references such as $1 in them are
                // expanded by appendReplacement.
                m.appendReplacement(buf, replacement1);
            } else {
                m.appendReplacement(buf, replacement2);
            }
        }
        m.appendTail(buf);
        return buf;
    }

    protected String getReplacement(int type) {
        String key = getClassName() + ".replacement" + type;
        return getResource(key);
    }

    protected String getPattern() {
        return getResource(getClassName() + ".pattern");
    }
}
