/*
 * Turns color markup into a span with inline color and background-color styles. A color is kept
 * only if it is one of sixteen names or a 3- or 6-digit hex code, and a rejected color is dropped
 * while the text is still wrapped.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.FilterContext;

public class ColorFilter extends BasicFilter {

  private Pattern pattern;
  private Pattern colorPattern;

  public ColorFilter(){
    pattern = Pattern.compile(getPattern(), Pattern.CASE_INSENSITIVE);
    // The check runs on lowercased input, so a-f is enough: "#FFF" passes as "#fff", but "#ffff"
    // fails.
    colorPattern = Pattern.compile("^#(?:[a-f0-9]{3}|[a-f0-9]{6})$");
  }

  @Override
  public CharSequence render(CharSequence text, FilterContext ctx) {
    Matcher m = pattern.matcher(text);
    StringBuffer sb = new StringBuffer();

    while(m.find()){
      StringBuffer html = new StringBuffer("<span style=\"");
      // Group 1 is the foreground, group 2 the background and group 3 the text; either color group
      // may be absent.
      if(m.groupCount() == 3){
        String foreground = m.group(1);
        if(foreground != null && isAllowedColor(foreground)){
          html.append("color: " + foreground.trim() + ';');
        }
        String background = m.group(2);
        if(background != null && isAllowedColor(background)){
          html.append("background-color: " + background.trim() + ';');
        }
        html.append("\">");
        html.append(m.group(3) + "</span>");
      }
      // quoteReplacement keeps $ and \ in the generated HTML literal.
      m.appendReplacement(sb, Matcher.quoteReplacement(html.toString()));
    }
    return m.appendTail(sb);
  }


  private static String[] allowColorNames = new String[]{
    "black","gray","silver","white",
    "maroon","red","olive","yellow",
    "green","lime","teal","aqua",
    "navy","blue","purple","fuchsia"
  };
  /**
   * The caller guarantees a non-null color; the value is trimmed and lowercased before both
   * checks.
   */
  protected boolean isAllowedColor(String color){
    color = color.toLowerCase().trim();
    for(String colorName: allowColorNames){
      if(colorName.equals(color)) return true;
    }
    return colorPattern.matcher(color).find();
  }
}
