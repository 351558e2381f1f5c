/*
 * Preconfigured engine that registers two macros and a fixed chain of filters when it is
 * constructed. DefaultWikiEngine.render runs the filters in the order they are added here, so
 * moving a line changes which filter sees which output.
 */
package jp.co.cyrera.loom.engine.impl;

import jp.co.cyrera.loom.filter.impl.BlockquoteFilter;
import jp.co.cyrera.loom.filter.impl.BoldFilter;
import jp.co.cyrera.loom.filter.impl.BrFilter2;
import jp.co.cyrera.loom.filter.impl.ColorFilter;
import jp.co.cyrera.loom.filter.impl.HeaderFilter;
import jp.co.cyrera.loom.filter.impl.HtmlEscapeFilter;
import jp.co.cyrera.loom.filter.impl.ItalicFilter;
import jp.co.cyrera.loom.filter.impl.ListFilter;
import jp.co.cyrera.loom.filter.impl.ParagraphFilter;
import jp.co.cyrera.loom.filter.impl.RemoveMacroEscapeFilter;
import jp.co.cyrera.loom.filter.impl.StrikeFilter;
import jp.co.cyrera.loom.filter.impl.TableFilter;
import jp.co.cyrera.loom.filter.impl.UrlFilter;
import jp.co.cyrera.loom.macro.impl.BlockquoteMacro;
import jp.co.cyrera.loom.macro.impl.CodeMacro;

public class BasicWikiEngine extends DefaultWikiEngine {

  public BasicWikiEngine() {
    // DefaultWikiEngine's constructor has already created macroFilter by the time this runs, so
    // addMacro does not meet a null filter.
    init();
  }

  private void init() {
    addMacro(new CodeMacro());
    addMacro(new BlockquoteMacro());

    addFilter(new HtmlEscapeFilter());
    // This is the superclass's own MacroFilter, which already holds the two macros registered
    // above; adding it here makes it run second in the chain.
    addFilter(macroFilter);
    addFilter(new ListFilter());
    addFilter(new TableFilter());
    addFilter(new BlockquoteFilter());
    addFilter(new ItalicFilter());
    addFilter(new BoldFilter());
    addFilter(new HeaderFilter());
    addFilter(new BrFilter2());
    addFilter(new ColorFilter());
    addFilter(new ParagraphFilter());
    addFilter(new StrikeFilter());
    addFilter(new UrlFilter());
    addFilter(new RemoveMacroEscapeFilter());
  }
}
