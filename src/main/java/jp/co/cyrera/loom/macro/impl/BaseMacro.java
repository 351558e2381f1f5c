/*
 * Base class for macros that loads one resource bundle per instance, named by getResourceName. It
 * offers string and string-array lookups from that bundle and a helper that prefixes every line of
 * text with Macro.ESCAPE_CHAR. A lookup of an absent key makes getString throw
 * MissingResourceException.
 */
package jp.co.cyrera.loom.macro.impl;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.macro.Macro;
import jp.co.cyrera.loom.util.StringUtils;

public abstract class BaseMacro implements Macro {
    
    /** 改行 */
    protected static final String RET = "\r\n"; //$NON-NLS-1$
    
    private Pattern lineHeadPattern = Pattern.compile("(?m)^(.*)$");
    /**
     * This initializer calls the overridable getResourceName, so a subclass override such as
     * CodeMacro's picks the bundle. That override runs before the subclass's own fields are
     * initialized.
     */
    private ResourceBundle resourceBundle = ResourceBundle.getBundle(getResourceName());
    
    /** リソースの取得 */
    protected String getResource(String key) {
        return getResourceBundle().getString(key);
    }
    
    protected ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
    
    /** リソースの取得 */
    protected String[] getResourceArray(String key) {
        return getResourceBundle().getStringArray(key);
    }
    
    /**
     * リソースファイル名を返します。
     * サブクラスではオーバーライド可能です。
     */
    protected String getResourceName() {
        return "loom-macro";
    }
    
    /**
     * クラス名の取得
     */
    protected String getClassName() {
        return StringUtils.right(getClass().getName(), '.');
    }

    /**
     * マクロ間を跨ぐILoomTagが入れ子にならないようにエスケープ文字を行頭に追加
     * @param content マクロ内のテキスト
     * @return 処理後のテキスト
     */
    protected CharSequence appendMacroEscapeToLineHead(CharSequence content) {
        // (?m) makes ^ and $ match at each line, so every line, empty ones included, gets the
        // escape char in front, e.g. "a\nb" becomes ESC+"a\n"+ESC+"b".
        return lineHeadPattern.matcher(content).replaceAll(Macro.ESCAPE_CHAR + "$1");
    }
}
