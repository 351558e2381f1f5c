/*
 * One step of the rendering chain: it takes text and a context and returns the transformed text.
 */
package jp.co.cyrera.loom.filter;

public interface Filter {
  public CharSequence render(CharSequence text, FilterContext ctx);
}
