/*
 * Finds paired start and end tags in text with a regular expression loaded as a resource, and
 * replaces each complete pair with the output of a registered Macro chosen by the name inside the
 * start tag. renderMacro walks the matches once, remembering the open start tag and its offset,
 * copying unrelated text through and handing the tag body, stripped of one leading and one
 * trailing line break, to startMacro. startMacro splits the tag text into a name and
 * comma-separated parameters and looks the name up in the map filled by addMacro. Text with no
 * match at all is returned as the same object.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.Filter;
import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.macro.Macro;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MacroFilter extends BaseFilter implements Filter {
    private final static Log LOG = LogFactory.getLog(MacroFilter.class);

    /**
     * Keyed by macro name with insertion order kept, so getMacros lists macros in the order they
     * were first added.
     */
    private Map<String, Macro> macros = new LinkedHashMap<String, Macro>();

    /**
     * A later macro with the same name replaces the earlier one but keeps its place in the
     * iteration order.
     */
    public void addMacro(Macro macro) {
        this.macros.put(macro.getName(), macro);
    }

    /**
     * Compiled once per instance during construction, from the resource key built in getPattern.
     */
    private Pattern pattern = Pattern.compile(getPattern());

    /**
     * Any exception from parsing or from a macro is logged and the input is returned untouched.
     */
    public CharSequence render(CharSequence text, final FilterContext ctx) {
        try {
            return renderMacro(text, ctx);
        } catch (Exception ex) {
            LOG.error(ex, ex);
            return text;
        }
    }

    /**
     * Loop state: startTag is the open tag or null, begin is its start offset, and end is the
     * offset just past the last consumed match or -1 before any; text between consumed regions is
     * copied into sb as the loop goes.
     */
    private CharSequence renderMacro(CharSequence text, final FilterContext ctx) {
        Matcher m = pattern.matcher(text);

        String startTag = null;
        int begin = 0;
        int end = -1;
        String endTag = null;

        StringBuffer sb = new StringBuffer();

        boolean first = true;
        while (m.find()) {
            first = false;
            if (startTag == null) {
                if (isStartTag(m.group())) {
                    startTag = m.group();
                    begin = m.start();
                    endTag = null;
                    // Before anything is consumed the copy starts at offset 0; otherwise it
                    // resumes after the last consumed match.
                    if (end == -1) {
                        sb.append(text.subSequence(0, begin));
                    } else {
                        sb.append(text.subSequence(end, begin));
                    }
                } else {
                    // not match. ignore current pattern
                    sb.append(text.subSequence(end == -1 ? 0 : end, m.end()));
                    end = m.end();
                }
            } else {
                endTag = m.group();
                end = m.end();
                if (isMatchTags(startTag, endTag)) {
                    // find complete macro
                    CharSequence macroText = text.subSequence(begin + startTag.length(), end - endTag.length());
                    // The body lies between the two tags: for a start tag "{code:a=1}" it begins
                    // 10 characters after begin and ends endTag.length() characters before end.
                    String trimmedStr = trimCRLF(macroText.toString());
                    // The first and last characters of the start tag are dropped before the name
                    // and parameters are parsed, so "{code:a=1}" becomes "code:a=1".
                    sb.append(startMacro(startTag.substring(1, startTag.length() - 1), trimmedStr, ctx));
                    startTag = null;
                    endTag = null;
                } else {
                    // A second start tag while one is open abandons the first: that tag and its
                    // body are copied verbatim and scanning continues from the new tag.
                    if (isStartTag(endTag)) {
                        // not match. use this tag as the new start tag
                        sb.append(text.subSequence(begin, m.start()));
                        startTag = endTag;
                        begin = m.start();
                        endTag = null;
                    } else {
                        // not match. ignore current pattern and startTag
                        sb.append(text.subSequence(begin, end));
                        // An end tag that does not close the open tag is copied along with
                        // everything since begin, and no tag stays open.
                        startTag = null;
                        endTag = null;
                    }
                }
            }
        }

        // No match was found anywhere, so the original object is returned rather than a copy.
        if (first) {
            // not match pattern. return original text
            return text;
        }

        // Either everything past the last consumed match is copied, or, when a start tag is still
        // open, the text from that tag onward is copied unchanged.
        if (end != -1 && startTag == null) {
            sb.append(text.subSequence(end, text.length()));
        } else {
            sb.append(text.subSequence(begin, text.length()));
        }

        if(LOG.isDebugEnabled()){
            LOG.debug("--------");
            LOG.debug("before :" + sb);
            LOG.debug("--------");
        }
        return sb;
    }


    private CharSequence startMacro(String startTag, CharSequence text, final FilterContext ctx) {

        String macroName = getMacroName(startTag);

        Map<String, String> macroParams = getMacroParams(startTag);

        if(LOG.isDebugEnabled()){
            LOG.debug("macroName=" + macroName);
            LOG.debug("macroParams=" + macroParams);
        }

        Macro m = macros.get(macroName);
        // An unregistered name yields the body alone, so the tags disappear but the content stays.
        if (m != null) {
            return m.render(text, ctx, macroParams);
        } else {
            return text;
        }
    }

    /**
     * Everything before the first colon, or the whole tag text when there is none; "code:a=1"
     * gives "code".
     */
    private String getMacroName(String startTag) {
        int splitPos = startTag.indexOf(':');
        if (splitPos != -1) {
            return startTag.substring(0, splitPos);
        } else {
            return startTag;
        }
    }

    /**
     * Parameters follow the first colon and are separated by commas; "code:a=1,java" gives {a=1,
     * value=java}, and with no colon the map is empty.
     */
    private Map<String, String> getMacroParams(String startTag) {
        Map<String, String> macroParams = new HashMap<String, String>();
        int splitPos = startTag.indexOf(':');
        if (splitPos != -1) {
            String paramString = startTag.substring(splitPos + 1);
            String[] params = paramString.split(",");
            if (params.length == 1) {
                addParam(macroParams, params[0]);
            } else {
                for (String param : params) {
                    addParam(macroParams, param);
                }
            }
        }

        return macroParams;
    }

    /**
     * A bare parameter goes under the key "value", so a later bare one overwrites an earlier one;
     * only the first '=' splits, so "a=b=c" stores a -> "b=c".
     */
    private void addParam(Map<String, String> macroParams, String param) {
        int pairPos = param.indexOf('=');
        if (pairPos == -1) {
            macroParams.put("value", param);
        } else {
            macroParams.put(param.substring(0, pairPos), param.substring(pairPos + 1));
        }
    }

    /**
     * A slash as the second character marks an end tag, for example "{/code}".
     */
    private boolean isStartTag(String tag) {
        return tag.charAt(1) != '/';
    }

    /**
     * Rebuilds the opening form of the end tag by removing its slash and last character, then
     * tests it as a prefix: "{/code}" becomes "{code", which "{code:a=1}" starts with.
     */
    private boolean isMatchTags(String startTag, String endTag) {
        String endTagStr = endTag.substring(0, 1) + endTag.substring(2, endTag.length() - 1);
        return startTag.startsWith(endTagStr);
    }

    protected String getPattern() {
        return getResource(getClassName() + ".pattern");
    }

    /**
     * Returns a new list, so changes to it do not alter the registered macros.
     */
    public List<Macro> getMacros() {
        return new ArrayList<Macro>(macros.values());
    }

    /**
     * Removes at most one trailing line break (\r\n, \n or \r), then at most one leading one;
     * "\r\nabc\n" becomes "abc", and a lone "\r" or "\n" becomes an empty string.
     */
    private String trimCRLF(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        if (str.length() == 1) {
            char ch = str.charAt(0);
            return (ch == '\r' || ch == '\n') ? "" : str;
        }
        int lastIdx = str.length() - 1;
        char last = str.charAt(lastIdx);
        if (last == '\n') {
            if (str.charAt(lastIdx - 1) == '\r') {
                lastIdx--;
            }
        } else {
            // With no trailing break, lastIdx moves to the full length so the substring keeps
            // every character.
            if (last != '\r') {
                lastIdx++;
            }
        }

        String chomped = str.substring(0, lastIdx);
        if (chomped == null || chomped.length() == 0) {
            return chomped;
        }
        if (chomped.length() == 1) {
            char ch = chomped.charAt(0);
            return (ch == '\r' || ch == '\n') ? "" : chomped;
        }
        int firstIdx = 0;
        char first = chomped.charAt(0);
        if (first == '\r') {
            firstIdx++;
            if (chomped.charAt(1) == '\n') {
                firstIdx++;
            }
        } else {
            if (first == '\n') {
                firstIdx++;
            }
        }

        return chomped.substring(firstIdx);
    }
}
