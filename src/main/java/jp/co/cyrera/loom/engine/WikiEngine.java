/*
 * Contract for turning wiki markup, together with a filter context, into rendered output text.
 */
package jp.co.cyrera.loom.engine;

import jp.co.cyrera.loom.filter.FilterContext;

public interface WikiEngine {
  public String render(String input, FilterContext filterContext);
}
