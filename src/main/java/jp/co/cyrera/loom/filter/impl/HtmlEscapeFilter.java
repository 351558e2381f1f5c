package jp.co.cyrera.loom.filter.impl;

import jp.co.cyrera.loom.filter.Filter;
import jp.co.cyrera.loom.filter.FilterContext;

/**
 * Escapes &amp;, &lt;, &gt; and &quot; so that user text cannot inject HTML. The single quote
 * stays, since bold and italic markup use it.
 */
public class HtmlEscapeFilter implements Filter {

  public CharSequence render(CharSequence text, FilterContext ctx) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); ++i) {
      char ch = text.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(ch);
      }
    }
    return sb;
  }
}
