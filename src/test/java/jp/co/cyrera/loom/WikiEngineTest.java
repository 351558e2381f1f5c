/*
 * Renders sample markup through a BasicWikiEngine and compares whole HTML strings built with
 * lines(), so expected lines end in "\r\n" even though inputs use "\n". Tests of optional output
 * set params on their own context; the last tests call TableFilter and HeaderFilter directly or
 * assemble their own DefaultWikiEngine.
 */
package jp.co.cyrera.loom;

import static org.junit.Assert.assertEquals;

import java.util.regex.MatchResult;

import jp.co.cyrera.loom.engine.impl.BasicWikiEngine;
import jp.co.cyrera.loom.engine.impl.DefaultWikiEngine;
import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.filter.impl.BoldFilter;
import jp.co.cyrera.loom.filter.impl.HeaderFilter;
import jp.co.cyrera.loom.filter.impl.HtmlEscapeFilter;
import jp.co.cyrera.loom.filter.impl.ListFilter;
import jp.co.cyrera.loom.filter.impl.TableFilter;
import jp.co.cyrera.loom.macro.impl.EchoMacro;

import org.junit.Test;

/**
 * Renders markup as a caller does, through the engines and the resource bundles.
 */
public class WikiEngineTest {
  /**
   * JUnit 4 builds a fresh test instance per test method, so no engine state carries between
   * tests.
   */
  private final BasicWikiEngine engine = new BasicWikiEngine();

  /**
   * Joins with "\r\n", e.g. lines("a", "b") gives "a\r\nb" with no trailing line end.
   */
  private static String lines(String... lines) {
    return String.join("\r\n", lines);
  }

  private String render(String text) {
    return engine.render(text, new FilterContext());
  }

  @Test
  public void rendersBlockMarkup() {
    // Seven stars are not a header, so "******* seven" stays paragraph text; a trailing "h" makes
    // every cell of its row a th, while "~" marks one cell.
    String html = render("* Title\n- a\n-- b\n\n+ one\n|a|~b|\n|c|d|h\n> q1\n> q2\np1\nstill p1\n\np2\n******* seven");
    assertEquals(lines("<h1>Title</h1>",
        "<ul>", "<li>a", "<ul>", "<li>b</li>", "</ul>", "</li>", "</ul>",
        "<br />",
        "<ol>", "<li>one</li>", "</ol>",
        "<table>", "<tr><td>a</td><th>b</th></tr>", "<tr><th>c</th><th>d</th></tr>", "</table>",
        "<blockquote>", "<p>q1<br />", "q2</p>", "</blockquote>",
        "<p>p1<br />", "still p1</p>",
        "<p>p2<br />", "******* seven</p>"), html);
    // The leading "\n" outside the table is kept, while rows split on either line end come back
    // joined with "\r\n".
    assertEquals("\n" + lines("<table>", "<tr><td>a</td></tr>", "<tr><td>b</td></tr>", "</table>"),
        new TableFilter().render("\n|a|\r\n|b|", new FilterContext()).toString());
  }

  @Test
  public void rendersInlineMarkup() {
    // With &Color the expected span keeps only the background; "&" in the bare URL becomes &amp;
    // in both href and link text.
    String html = render("''b'' '''i''' %%s%% &color(red,#ff0){c}; &Color(evil,#FFF){e}; x&br;y"
        + " http://e.com/a?b=1&c=2 [[L>https://e.com]]");
    assertEquals("<p><strong>b</strong> <em>i</em> <del>s</del>"
        + " <span style=\"color: red;background-color: #ff0;\">c</span>"
        + " <span style=\"background-color: #FFF;\">e</span> x<br />y"
        + " <a href=\"http://e.com/a?b=1&amp;c=2\">http://e.com/a?b=1&amp;c=2</a>"
        + " <a href=\"https://e.com\">L</a></p>", html);
  }

  @Test
  public void boldSpansLinesButNotParagraphs() {
    // A bold span across one newline is closed and reopened around the <br />; across a blank line
    // the paragraphs split and the quotes stay literal.
    assertEquals(lines("<p><strong>a</strong><br />", "<strong>b</strong></p>"), render("''a\nb''"));
    assertEquals(lines("<p>''a</p>", "<p>b''</p>"), render("''a\n\nb''"));
  }

  @Test
  public void escapesUserHtml() {
    assertEquals("<p>&lt;b&gt;x&lt;/b&gt; &amp; y</p>", render("<b>x</b> & y"));
  }

  @Test
  public void rendersTableOfContentsAndH1Divs() {
    FilterContext ctx = new FilterContext();
    ctx.setParam(HeaderFilter.KEY_ENABLE_H1_BLOCK_DIV, "true");
    // Header ids count 0, 1, 2 across all levels, while div ids count only h1 headers.
    assertEquals(lines("<br />",
        "<ul>", "<li><a href=\"#loom-header-0\">A</a>",
        "<ul>", "<li><a href=\"#loom-header-1\">B</a></li>", "</ul>", "</li>",
        "<li><a href=\"#loom-header-2\">C</a></li>", "</ul>",
        "<br />",
        "<div id=\"loom-h1-0\">", "<h1 id=\"loom-header-0\">A</h1>", "<h2 id=\"loom-header-1\">B</h2>",
        "</div>", "<div id=\"loom-h1-1\">", "<h1 id=\"loom-header-2\">C</h1></div>"),
        engine.render("#contents\n* A\n** B\n* C", ctx));
  }

  @Test
  public void rendersChecklistOnlyWithParam() {
    FilterContext ctx = new FilterContext();
    ctx.setParam(ListFilter.PARAM_CHECKLIST_ENABLE, Boolean.TRUE);
    String item = "<div class=\"checklist-content\"><input type=\"checkbox\" class=\"checklist-item\" ";
    // data-index counts items from 0; [x] adds checked and [ ] leaves it off.
    assertEquals(lines("<ul>",
        "<li class=\"checklist checklist-checked\">" + item
            + "data-index=\"0\" disabled=\"disabled\" checked=\"checked\" />done</div></li>",
        "<li class=\"checklist checklist-unchecked\">" + item
            + "data-index=\"1\" disabled=\"disabled\" />todo</div></li>",
        "</ul>"), engine.render("- [x] done\n- [ ] todo", ctx));
    // Without the param the brackets stay plain text.
    assertEquals(lines("<ul>", "<li>[x] done</li>", "</ul>"), render("- [x] done"));
  }

  @Test
  public void rendersCodeBlocksAsText() {
    // Code bodies skip wiki markup and only get HTML escaping, so "&br;" becomes "&amp;br;"; the
    // cobol block comes back as its bare body with no pre.
    assertEquals(lines("<pre class=\"code\">", "* a", "- b", "''c'' %%d%% http://e.com &amp;br;", "</pre>",
        "<pre class=\"code\">",
        "<span class=\"keyword\">int</span> x; <span class=\"comment\">// &lt;y&gt;</span>", "</pre>",
        "A"),
        render("[code]\n* a\n- b\n''c'' %%d%% http://e.com &br;\n[/code]\n"
            + "[code:java]\nint x; // <y>\n[/code]\n[code:cobol]\nA\n[/code]"));
  }

  @Test
  public void rendersQuoteMacroAndLeavesOtherTags() {
    // The unknown [other] tags are dropped with their body kept, while the unclosed [quote] and
    // [x] stay text.
    assertEquals(lines("<blockquote>", "<p><strong>q</strong></p>", "</blockquote>",
        "<p>body<br />", "[quote] [x]</p>"),
        render("[quote]\n''q''\n[/quote]\n[other]body[/other]\n[quote] [x]"));
  }

  @Test
  public void callerBuildsOwnEngineWithMacro() {
    // Filters are added escaping first, then the inherited macroFilter, then bold; the expected
    // output still has bold inside the echo body.
    DefaultWikiEngine custom = new DefaultWikiEngine() {
      {
        addMacro(new EchoMacro());
        addFilter(new HtmlEscapeFilter());
        addFilter(macroFilter);
        addFilter(new BoldFilter());
      }
    };
    // Params given as b=2,a=1 are expected back as {a=1, b=2}.
    assertEquals(lines("[echo:{a=1, b=2}]", "<strong>x</strong>", "[/echo]"),
        custom.render("[echo:b=2,a=1]\n''x''\n[/echo]", new FilterContext()));
    assertEquals("echo", custom.getMacros().get(0).getName());
  }

  @Test
  public void findsHeaderSectionsAndTableRows() {
    MatchResult[] sections =
        new HeaderFilter().toMatchResult("* A\r\ntext\r\n******* no\r\n** B\r\nmore", new FilterContext());
    assertEquals(2, sections.length);
    // The seven-star line is no header, so the first section runs to just before "** B", its line
    // end included.
    assertEquals("* A\r\ntext\r\n******* no\r\n", sections[0].group());
    assertEquals("** B\r\nmore", sections[1].group());

    MatchResult[] rows = new TableFilter().toMatchResult("x\r\n|a|b|\r\n|c|d|h", new FilterContext());
    assertEquals(2, rows.length);
    assertEquals("|c|d|h", rows[1].group());
    // The first row starts at 3, after the three characters of "x\r\n".
    assertEquals(3, rows[0].start());
  }
}
