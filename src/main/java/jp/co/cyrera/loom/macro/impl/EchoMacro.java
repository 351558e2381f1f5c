/*
 * Echoes its input so it can be inspected. The params are shown in key order inside an [echo:...]
 * header, followed by the text and a closing [/echo], with CRLF between the parts.
 */
package jp.co.cyrera.loom.macro.impl;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.macro.Macro;

public class EchoMacro implements Macro {
    public CharSequence render(CharSequence text, FilterContext ctx, Map<String, String> params) {
        return "[echo:"+ getSortedParams(params) + "]\r\n" + text + "\r\n[/echo]";
    }
    
    public String getName() {
        return "echo";
    }
    
    private final Map<String, String> getSortedParams(Map<String, String> params) {
        // A SortedMap keeps its own ordering; any other map is copied into a TreeMap.
        if(params instanceof SortedMap) {
            return params;
        }
        return new TreeMap<String, String>(params);
    }
}
