/*
 * Wraps each non-empty line of a matched region in start and end tags from the bundle, so a style
 * that spans line breaks is applied line by line. Open tags at the start of a line and close tags
 * at its end stay outside the new tags. Matches are rebuilt with appendReplacement, and the pieces
 * are joined with RET.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.FilterContext;

public class BasicMultiLineFilter extends BasicFilter {

  /**
   * Compiled separately from the superclass's private pattern; group 1 of the bundle pattern must
   * hold the region to split.
   */
  private final Pattern pattern = Pattern.compile(getPattern());

  @Override
  public CharSequence render(CharSequence text, FilterContext ctx) {
    Matcher m = pattern.matcher(text);
    StringBuffer buf = new StringBuffer();
    while (m.find()) {
      // String.split drops trailing empty strings, so an empty piece can only appear at the start
      // or in the middle.
      String[] lines = m.group(1).split("\r\n|\n|\r");
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (String line : lines) {
        if (line != null && line.length() > 0) {
          sb.append(enclose(getStartTag(), line, getEndTag()));
          sb.append(RET);
        }else if(first){
          int start = m.start();
          if(start > 0){
            String before = text.subSequence(0, start).toString();
            if(!endsWithNewLine(before)){
              sb.append(RET);
            }
          }
        }
        first = false;
      }
      // Removes the final two-character RET, e.g. "a\nb" becomes "<S>a<E>\r\n<S>b<E>".
      if (sb.length() > 2) sb.setLength(sb.length() - 2);
      // quoteReplacement keeps $ and \ in the content literal.
      m.appendReplacement(buf, Matcher.quoteReplacement(sb.toString()));
    }
    m.appendTail(buf);

    return buf;
  }

  private boolean endsWithNewLine(String text) {
    return (text.endsWith(RET) || text.endsWith("\r") || text.endsWith("\n"));
  }

  /**
   * Tag names have one or two characters; the * lets both patterns match an empty string.
   */
  private static final Pattern PATTERN_START_TAG = Pattern.compile("^((<[a-zA-Z][a-zA-Z0-9]?>)*)");
  private static final Pattern PATTERN_END_TAG = Pattern.compile("((</[a-zA-Z][a-zA-Z0-9]?>)*)$");

  /**
   * Example: "<p>text</p>" becomes "<p>" + startTag + "text" + endTag + "</p>", while a line made
   * only of tags such as "<p></p>" is returned without the new tags.
   */
  protected String enclose(String startTag, String line, String endTag) {
    String pretag;
    String posttag;
    Matcher matcher = PATTERN_START_TAG.matcher(line);
    if (matcher.find()) {
      pretag = matcher.group(1);
      line = line.substring(matcher.end());
    } else {
      pretag = "";
    }
    matcher = PATTERN_END_TAG.matcher(line);
    if (matcher.find()) {
      posttag = matcher.group(1);
      line = line.substring(0, matcher.start());
    } else {
      posttag = "";
    }
    if (line.length() > 0) {
      return pretag + startTag + line + endTag + posttag;
    } else {
      return pretag + posttag;
    }
  }

  protected String getStartTag() {
    return getResource(getClassName() + ".startTag");
  }

  protected String getEndTag() {
    return getResource(getClassName() + ".endTag");
  }
}
