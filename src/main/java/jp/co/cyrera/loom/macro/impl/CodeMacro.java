/*
 * Renders a code block. The value parameter picks a type, or generic when it is absent or empty,
 * and that type's regex replacements from the loom-macro-code bundle are applied in order. Each
 * line is then prefixed with the escape char, and the result is wrapped in the type's start and
 * end tags. getPatterns builds pattern lists lazily through makePatternList and caches them per
 * type in patternsByType.
 */
package jp.co.cyrera.loom.macro.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.FilterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CodeMacro extends BaseMacro {
    
    private static final Log LOG =
            LogFactory.getLog(CodeMacro.class);
    
    /**
     * Only non-empty lists are cached, so a type without patterns is looked up in the bundle again
     * on every render.
     */
    private Map<String,List<PatternPair>> patternsByType =
        new HashMap<String, List<PatternPair>>();
    
    public CharSequence render(CharSequence text, FilterContext ctx, Map<String, String> params) {
        String type = params.get(PARAM_VALUE);
        if (type == null || type.length() == 0) {
            type = "generic";
        }
        
        List<PatternPair> patterns = getPatterns(type);
        
        if (patterns != null) {
            for (PatternPair p : patterns) {
                Matcher m = p.pattern.matcher(text);
                // Each replacement runs on the output of the previous one, so the order in
                // patternKeys matters.
                text = m.replaceAll(p.replacement);
            }
        }

        try {
            text = appendMacroEscapeToLineHead(text);
            return getResource(type + ".startTag") //$NON-NLS-1$
                   + RET
                   + text
                   + RET
                   + getResource(type + ".endTag"); //$NON-NLS-1$
        } catch (MissingResourceException e) {
            // If either tag key is missing, the escaped text is returned without tags.
            LOG.warn(e, e);
            return text;
        }
    }
    
    private List<PatternPair> getPatterns(String type) {
        List<PatternPair> patterns = patternsByType.get(type);
        
        if (patterns == null) {
            // A missing patternKeys entry leaves patterns null, so render applies no replacements.
            try {
                patterns = makePatternList(type);
                if ((patterns != null) && (patterns.size() != 0)) {
                    patternsByType.put(type, patterns);
                }
            } catch (MissingResourceException e) {
                // ignore
            }
        }
        
        return patterns;
    }
    
    /**
     * リソースから置換パターンリストを得る。
     * @param type コードブロックタイプ
     * @return パターンリスト
     */
    private List<PatternPair> makePatternList(String type) {
        List<PatternPair> patterns = new ArrayList<PatternPair>();
        String patternKeysString = getResource(type + ".patternKeys");
        
        if ((patternKeysString == null) || (patternKeysString.length() == 0)) {
            return null;
        }
        
        // patternKeys is a comma-separated list whose entries are not trimmed, e.g. type java with
        // "kw,str" reads the regex java.kw and its replacement java.kw.replacement, then does the
        // same for java.str.
        String[] patternKeys = patternKeysString.split(",");
        
        for (String patternkey : patternKeys) {
            String key = type + "." + patternkey;
            try {
                if (key.startsWith(type)) {
                    String replacementKey = key + ".replacement";
                    String replacement = getResource(replacementKey);
                
                    if (replacement != null) {
                        PatternPair patternPair = new PatternPair();
                        patternPair.pattern = Pattern.compile(getResource(key));
                        patternPair.replacement = replacement;
                        patterns.add(patternPair);
                    }
                }
            } catch (MissingResourceException ex) {
                // A missing regex or replacement key drops only that entry; the rest of the list
                // is still built.
                LOG.warn(ex, ex);
            }
        }
        
        return patterns;
    }

    public String getName() {
        return "code";
    }

    @Override
    protected String getResourceName() {
        return "loom-macro-code";
    }
    
    /**
     * Holds one compiled regex and its replacement, which replaceAll treats as a template where $n
     * refers to a captured group.
     */
    class PatternPair {
        Pattern pattern;
        String replacement;
    }
}
