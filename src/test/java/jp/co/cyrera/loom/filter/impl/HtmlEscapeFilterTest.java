/*
 * Checks that HtmlEscapeFilter escapes the four markup characters and leaves single quotes, so
 * 'Jerry' passes through unchanged.
 */
package jp.co.cyrera.loom.filter.impl;

import static org.junit.Assert.assertEquals;

import jp.co.cyrera.loom.filter.FilterContext;

import org.junit.Test;

public class HtmlEscapeFilterTest {

  @Test
  public void escapesMarkupCharactersOnly() {
    CharSequence html =
        new HtmlEscapeFilter().render("<a href=\"x\">Tom & 'Jerry'</a>", new FilterContext());
    assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; 'Jerry'&lt;/a&gt;", html.toString());
  }
}
