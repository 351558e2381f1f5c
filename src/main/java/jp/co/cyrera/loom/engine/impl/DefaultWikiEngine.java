/*
 * Runs text through an ordered list of filters, passing each one the previous filter's output. One
 * MacroFilter is owned by the engine, and addMacro registers macros on it. render only walks the
 * filter list, so that MacroFilter takes part only if a subclass also adds it with addFilter.
 */
package jp.co.cyrera.loom.engine.impl;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyrera.loom.engine.WikiEngine;
import jp.co.cyrera.loom.filter.Filter;
import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.filter.impl.MacroFilter;
import jp.co.cyrera.loom.macro.Macro;
import jp.co.cyrera.loom.util.StringUtils;

public class DefaultWikiEngine implements WikiEngine {
  private List<Filter> lineRenderers = new ArrayList<Filter>();
  protected MacroFilter macroFilter;

  public DefaultWikiEngine(){
    this.macroFilter = new MacroFilter();
  }

  public void addFilter(Filter renderer) {
    lineRenderers.add(renderer);
  }

  public void addMacro(Macro macro) {
    macroFilter.addMacro(macro);
  }

  public String render(String str, FilterContext ctx) {
    // Null or empty input is returned as is, and no filter runs.
    if (str == null || str.length() == 0) return str;

    // Line breaks are normalized once, before the first filter, so every filter receives input in
    // the same form.
    CharSequence text = StringUtils.normalizeNewlines(str);
    for(Filter renderer: lineRenderers){
      text = renderer.render(text, ctx);
    }
    return text.toString();
  }

  /**
   * Returns the live list, so changing it alters every later render.
   */
  public List<Filter> getFilters() {
    return lineRenderers;
  }

  public List<Macro> getMacros() {
    return macroFilter.getMacros();
  }
}
