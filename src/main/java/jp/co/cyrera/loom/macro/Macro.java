package jp.co.cyrera.loom.macro;

import java.util.Map;

import jp.co.cyrera.loom.filter.FilterContext;

/**
 * マクロのIF
 *
 */
public interface Macro {
    /** エスケープ文字 */
    public final static char ESCAPE_CHAR = 0xb; /* 垂直タブ */
    /**
     * Parameter key for the macro's main value; CodeMacro reads it as the code block type.
     */
    String PARAM_VALUE = "value";
    
    /**
     * マクロの表示実装メソッド
     * @param text マクロの内容（何も指定されていない場合は、空文字列）
     * @param ctx Loomコンテキスト
     * @param params key valueとなるパラメータ
     * @return 変換後のテキスト
     */
    CharSequence render(CharSequence text, FilterContext ctx, Map<String, String> params);
    
    /**
     * マクロ識別名を戻します。
     */
    String getName();
}
