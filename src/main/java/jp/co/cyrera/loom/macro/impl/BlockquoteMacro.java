/*
 * Wraps the macro text between a start tag and an end tag, joined with CRLF. The tags come from
 * the loom-filter bundle under keys prefixed by getClassName; params and ctx are ignored.
 */
package jp.co.cyrera.loom.macro.impl;

import java.util.Map;
import java.util.ResourceBundle;

import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.macro.Macro;
import jp.co.cyrera.loom.util.StringUtils;

public class BlockquoteMacro implements Macro {
    
    /** 改行 */
    protected static final String RET = "\r\n"; //$NON-NLS-1$
    
    public CharSequence render(CharSequence text, FilterContext ctx, Map<String, String> params) {
        return getResource(getClassName() + ".startTag") + RET
               + text + RET
               + getResource(getClassName() + ".endTag");
    }
    
    public String getName() {
        return "quote";
    }

    /**
     * クラス名の取得
     */
    protected String getClassName() {
        return StringUtils.right(getClass().getName(), '.');
    }

    /** リソースの取得 */
    protected String getResource(String key) {
        // The bundle is fetched on each lookup rather than held in a field. A missing key throws
        // MissingResourceException, which render does not catch.
        ResourceBundle resource = ResourceBundle.getBundle("loom-filter");
        return resource.getString(key);
    }
}
