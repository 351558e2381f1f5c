/*
 * Single regex-replace filter: render applies replaceAll, using the <ClassName>.pattern and
 * <ClassName>.replacement bundle entries.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.util.StringUtils;

public abstract class BasicFilter extends BaseFilter {
  private Pattern pattern;

  public BasicFilter() {
    super();
    // Compiled in the constructor by calling the overridable getPattern, which runs before any
    // subclass field initializers.
    pattern = Pattern.compile(getPattern());
  }

  public CharSequence render(CharSequence text, FilterContext ctx) {
    Matcher m = pattern.matcher(text);
    // The replacement is read on every call and is not quoted, so $n group references in it are
    // resolved.
    return m.replaceAll(getReplacement());
  }

  protected String getPattern(){
    return getResource(getClassName() + ".pattern");
  }
  protected String getPattern(Class clazz){
    return getResource(StringUtils.right(clazz.getName(), '.') + ".pattern");
  }
  protected String getReplacement(){
    return getResource(getClassName() + ".replacement");
  }
  protected String getReplacement(Class clazz){
    return getResource(StringUtils.right(clazz.getName(), '.') + ".replacement");
  }
}
