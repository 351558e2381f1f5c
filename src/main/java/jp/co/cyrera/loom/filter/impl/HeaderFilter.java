/*
 * Replaces header markup with h1 to h6 tags from the bundle, chosen by the number of markers. When
 * the text contains the table-of-contents marker, it also builds a nested list of entries and puts
 * that list in place of every marker. A context flag can wrap each h1 section in a numbered div.
 * toMatchResult separately splits text into sections, each running from one header match to just
 * before the next.
 */
package jp.co.cyrera.loom.filter.impl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.util.StringUtils;

public class HeaderFilter extends BaseFilter {
  /**
   * A match with seven or more markers gets no appendReplacement call, so its text is copied
   * unchanged.
   */
  public static final int MAX_HEADER_DEPTH = 7;

  /**
   * The value is read through toString, so both Boolean.TRUE and the string "true" enable it.
   */
  public static final String KEY_ENABLE_H1_BLOCK_DIV = "HeaderFilter.enable.h1.block.div";

  private final Pattern TABLE_OF_CONTENT_ENABLER;

  private Pattern pattern;

  /**
   * Used only by toMatchResult, not by render.
   */
  private Pattern matchPattern;

  public HeaderFilter() {
    super();
    TABLE_OF_CONTENT_ENABLER = Pattern.compile(getContentEnabler());
    pattern = Pattern.compile(getPattern());
    matchPattern = Pattern.compile(getMatchPattern());
  }

  public CharSequence render(CharSequence text, FilterContext ctx) {
    Matcher tableOfContentMatcher = TABLE_OF_CONTENT_ENABLER.matcher(text);
    // The marker is looked for once, in the input text.
    boolean useTableOfContent = tableOfContentMatcher.find();
    boolean enableH1BlockDiv = getEnableH1BlockDiv(ctx);
    Matcher m = pattern.matcher(text);
    StringBuffer buf = new StringBuffer();
    // counter numbers headers for ids and entries, level holds the previous header's depth, and
    // index counts h1 divs.
    int counter = 0;
    int level = 0;
    StringBuilder content = new StringBuilder();
    int index = 0;
    while (m.find()) {
      int length = m.group(1).length();
      if (length < MAX_HEADER_DEPTH) {
        String headerText = m.group(2);
        if (useTableOfContent) {
          // Opens or closes list levels between the previous depth and this one before adding the
          // entry.
          appendTableOfContentULTag(content, level, length);
        }
        content.append(getContentReplacement(counter, headerText));
        String replacement = getReplacement(length, counter, useTableOfContent);
        // For three h1 headers this yields divs loom-h1-0, 1 and 2; each div after the first first
        // closes the one before it, and the last is closed after the tail.
        if (enableH1BlockDiv && length == 1) {
          replacement =
              new StringBuilder().append("<div id=\"loom-h1-").append(index)
                  .append("\">").append("\r\n").append(replacement).toString();
          if (index > 0) {
            replacement = "</div>\r\n" + replacement;
          }
          ++index;
        }
        // Not quoted, so the bundle replacement may use $ group references.
        m.appendReplacement(buf, replacement);
        level = length;
        ++counter;
      }
    }
    m.appendTail(buf);
    // add </div> tag
    if (enableH1BlockDiv) {
      if (index > 0) {
        buf.append("</div>");
      }
    }
    if (useTableOfContent) {
      if (level > 0) {
        // Closes every open list level back to depth zero.
        appendTableOfContentULTag(content, level, 0);
      }
      // The marker is searched again in the rendered buffer, and every occurrence is replaced with
      // the list.
      tableOfContentMatcher = TABLE_OF_CONTENT_ENABLER.matcher(buf.toString());
      return tableOfContentMatcher.replaceAll(Matcher.quoteReplacement(content
          .toString()));
    } else {
      return buf;
    }
  }

  private boolean getEnableH1BlockDiv(FilterContext ctx) {
    // ctx must be non-null.
    Object value = ctx.getParam(KEY_ENABLE_H1_BLOCK_DIV);
    if (value == null) {
      return false;
    }
    return Boolean.parseBoolean(value.toString());
  }

  /**
   * Each section ends one character before the next match starts, and the last one ends at the
   * final character; headers at 0 and 15 in a 30-character text give [0,14] and [15,29]. With no
   * match the array is empty.
   */
  public MatchResult[] toMatchResult(CharSequence text, FilterContext filterContext) {
    Matcher m = matchPattern.matcher(text);
    List<MatchResult> origResults = new ArrayList<MatchResult>();
    while (m.find()) {
      origResults.add(m.toMatchResult());
    }
    MatchResult[] results = new MatchResult[origResults.size()];
    for (int i = 0; i < origResults.size(); ++i) {
      MatchResult result = origResults.get(i);
      int start = result.start();
      int end = 0;
      if (i < origResults.size() - 1) {
        end = origResults.get(i + 1).start() - 1;
      } else {
        end = text.length() - 1;
      }
      results[i] = new HeaderMatchResult(start, end, text);
    }
    return results;
  }

  /**
   * Deeper: opens a nested list for each level skipped, e.g. going from 1 to 3 appends RET,
   * startTag, RET, li start, RET, startTag, RET. Shallower: closes one entry and list per level,
   * then the enclosing entry unless returning to zero. Same level: closes the previous entry.
   */
  private void appendTableOfContentULTag(StringBuilder content,
      int currentLevel, int nextLevel) {
    if (currentLevel < nextLevel) {
      content.append(RET);
      String repeated = getContentStartTag() + RET;
      int depth = nextLevel - currentLevel;
      if (depth > 1) {
        repeated = repeated + getListStartTag() + RET;
        content.append(StringUtils.repeat(repeated, depth - 1));
        content.append(getContentStartTag() + RET);
      } else {
        content.append(repeated);
      }
    } else if (currentLevel > nextLevel) {
      content.append(StringUtils.repeat(getListEndTag() + RET
          + getContentEndTag() + RET, currentLevel - nextLevel));
      if (nextLevel > 0) {
        content.append(getListEndTag() + RET);
      }
    } else {
      content.append(getListEndTag() + RET);
    }
  }

  protected String getReplacement(int length, int counter,
      boolean useTableOfContent) {
    // The key has the form HeaderFilter.h2.replacement.
    String key = getClassName() + ".h" + length + ".replacement";
    String replacement = getResource(key);
    // Counter 3 gives id="loom-header-3"; without a table of contents ${id} becomes empty.
    String id =
        useTableOfContent ? " id=\"loom-header-" + counter + "\"" : "";
    replacement = StringUtils.replace(replacement, "${id}", id);
    return replacement;
  }

  protected String getContentReplacement(int counter, String headerText) {
    String replacement = getResource(getClassName() + ".content.replacement");
    replacement =
        StringUtils.replace(replacement, "${count}", String.valueOf(counter));
    // If group 2 did not take part in the match, String.valueOf yields the text "null".
    replacement =
        StringUtils.replace(replacement, "${text}", String.valueOf(headerText));
    return replacement;
  }

  protected String getContentStartTag() {
    return getResource(getClassName() + ".content.startTag");
  }

  protected String getContentEndTag() {
    return getResource(getClassName() + ".content.endTag");
  }

  protected String getContentEnabler() {
    return getResource(getClassName() + ".content.enabler");
  }

  protected String getPattern() {
    return getResource(getClassName() + ".pattern");
  }

  protected String getMatchPattern() {
    return getResource(getClassName() + ".match.pattern");
  }

  protected String getListStartTag() {
    return getResource(getClassName() + ".content.li.startTag");
  }

  protected String getListEndTag() {
    return getResource(getClassName() + ".content.li.endTag");
  }

  /**
   * Section result that supports only whole-match start, end and group; the group-indexed
   * accessors and groupCount throw UnsupportedOperationException.
   */
  static class HeaderMatchResult implements MatchResult {
    private final int start;
    private final int end;
    private final CharSequence text;

    public HeaderMatchResult(int start, int end, CharSequence text) {
      this.start = start;
      this.end = end;
      this.text = text;
    }

    public int end() {
      return end;
    }

    public int end(int group) {
      throw new UnsupportedOperationException();
    }

    public String group() {
      // end is inclusive, so the section text runs to end + 1.
      return text.subSequence(start(), end() + 1).toString();
    }

    public String group(int group) {
      throw new UnsupportedOperationException();
    }

    public int groupCount() {
      throw new UnsupportedOperationException();
    }

    public int start() {
      return start;
    }

    public int start(int group) {
      throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
      // The output includes the whole section text.
      return MessageFormat.format("[start={0},end={1},text={2}]", start(),
          end(), group());
    }
  }
}
