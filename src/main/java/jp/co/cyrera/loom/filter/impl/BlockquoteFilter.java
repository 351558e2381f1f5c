/*
 * Groups consecutive quote lines matched by the bundle pattern into blocks. It trims each line's
 * captured text, opens a block with startTag and closes it with endTag.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.Filter;
import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.util.StringUtils;

public class BlockquoteFilter extends BaseFilter implements Filter {
  private final Pattern pattern = Pattern.compile(getPattern());

  public CharSequence render(CharSequence text, FilterContext ctx) {
    Matcher m = pattern.matcher(text);
    StringBuffer buf = new StringBuffer();
    // End offset of the previous match, or -1 before the first match.
    int index = -1;
    boolean isInBlock = false;
    while (m.find()) {
      StringBuffer content = new StringBuffer(StringUtils.trim(m.group(1)));
      if (!isInBlock) {
        content.insert(0, getStartTag() + RET);
        m.appendReplacement(buf, Matcher.quoteReplacement(content.toString()));
        isInBlock = true;
      } else if (m.start() != index + 2) {
        // The end tag is appended before appendReplacement copies the gap text, so it follows the
        // previous quote line directly.
        buf.append(RET + getEndTag());
        content.insert(0, getStartTag() + RET);
        m.appendReplacement(buf, Matcher.quoteReplacement(content.toString()));
      } else {
        m.appendReplacement(buf, Matcher.quoteReplacement(content.toString()));
      }
      index = m.end();
    }
    // Closes the last open block before the remaining text is appended.
    if (isInBlock) buf.append(RET + getEndTag());
    m.appendTail(buf);

    return buf;
  }

  protected String getPattern() {
    return getResource(getClassName() + ".pattern");
  }

  protected String getStartTag() {
    return getResource(getClassName() + ".startTag");
  }

  protected String getEndTag() {
    return getResource(getClassName() + ".endTag");
  }
}
