/*
 * Converts runs of list-item lines into nested lists. The first marker character picks the list
 * type ("-" maps to the ul keys, "+" to the ol keys), and the marker count gives the depth. An
 * item directly after the previous one, with a two-character gap, stays in the same list; anything
 * else closes all open levels and starts a new list. A stack mirrors the open levels so each one
 * is closed with its own type's end tag.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.Filter;
import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.util.StringUtils;

public class ListFilter extends BaseFilter implements Filter {
  /**
   * Compared with ==, so only the Boolean.TRUE instance enables checklists; the string "true" does
   * not.
   */
  public static final String PARAM_CHECKLIST_ENABLE = "ListFilter.checklistEnabled";

  private Pattern pattern;

  public ListFilter() {
    super();
    pattern = Pattern.compile(getPattern());
  }

  public CharSequence render(CharSequence text, FilterContext ctx) {
    Matcher m = pattern.matcher(text);
    StringBuffer buf = new StringBuffer();
    int index = -1;
    boolean first = true;
    int currentLevel = 0;
    int currentChecklistIndex = 0;
    // One entry per open level; its size equals currentLevel after each item.
    Stack<String> typeStack = new Stack<String>();

    while (m.find()) {
      // Group 2 is the checkbox part of the item.
      boolean withCheckbox =
          (m.group(2) != null && ctx.getParam(PARAM_CHECKLIST_ENABLE) == Boolean.TRUE);

      StringBuilder replace = new StringBuilder();
      // li
      if (withCheckbox) {
        String checkmark = m.group(2).trim();
        replace.append(getReplacementWithCheckbox(checkmark,
            currentChecklistIndex));
        ++currentChecklistIndex;
      } else {
        replace.append(getReplacement());
      }
      // The marker run in group 1 gives the depth, e.g. "--" is 2, and its first character gives
      // the type.
      int level = m.group(1).length();
      // The first item, or one not directly after the previous item (one RET gap), so every open
      // level is closed and a new list starts.
      if (first || m.start() != index + 2) {
        int depth = (0 - currentLevel);
        for (int i = 0; i < -depth; ++i) {
          buf.append(getListEndTag() + RET + getEndTag(typeStack.pop()));
          if (i != -depth - 1) buf.append(RET);
        }

        String type = m.group(1).substring(0, 1);
        typeStack.push(type);
        String insert = getStartTag(typeStack.peek()) + RET;

        // Starting deeper than 1 opens each intermediate level with a list item, all of the same
        // type; "---" pushes three entries.
        if (level > 1) {
          insert +=
              StringUtils.repeat(getListStartTag() + RET
                  + getStartTag(typeStack.peek()) + RET, level - 1);
          for (int i = 0; i < level - 1; ++i) typeStack.push(type);
        }

        // Only the inserted tags are quoted; the item replacement carries $ group references.
        replace.insert(0, Matcher.quoteReplacement(insert));
        m.appendReplacement(buf, replace.toString());
        first = false;
      } else {
        // Positive depth opens nested levels, negative depth closes levels, and zero only closes
        // the previous item.
        int depth = (level - currentLevel);
        if (depth > 0) {
          String type = m.group(1).substring(0, 1);
          typeStack.push(type);
          String startTag = getStartTag(typeStack.peek()) + RET;
          if (depth > 1) {
            String repeated = startTag + getListStartTag() + RET;
            replace.insert(0, StringUtils.repeat(repeated, depth - 1)
                + startTag);
          } else {
            replace.insert(0, startTag);
          }
          for (int i = 0; i < depth - 1; ++i) typeStack.push(type);
        } else if (depth < 0) {
          // Going from 3 to 1 appends li end, RET, end tag, RET twice, then li end to close the
          // level-1 item.
          for (int i = 0; i < -depth; ++i) {
            buf.append(getListEndTag() + RET + getEndTag(typeStack.pop()) + RET);
            if (i == -depth - 1) buf.append(getListEndTag());
          }
        } else {
          buf.append(getListEndTag());
        }
        m.appendReplacement(buf, replace.toString());
      }
      currentLevel = level;
      index = m.end();
    }
    // After the last item, every open level is closed and the trailing RET is removed.
    if (!first) {
      int depth = (0 - currentLevel);
      for (int i = 0; i < -depth; ++i)
        buf.append(getListEndTag() + RET + getEndTag(typeStack.pop()) + RET);
      buf.delete(buf.lastIndexOf(RET), buf.length());
    }
    m.appendTail(buf);

    return buf;
  }

  private StringBuilder getReplacementWithCheckbox(String checkmark,
      int currentChecklistIndex) {
    // Only the exact lowercase "[x]" counts as checked; any other mark is unchecked.
    boolean checked = checkmark.equals("[x]");
    // only the item text ($3) is taken over from the match
    String className = "checklist-" + (checked ? "checked" : "unchecked");
    StringBuilder tag = new StringBuilder();
    tag.append("<li class=\"checklist " + className + "\">");
    tag.append("<div class=\"checklist-content\">");
    tag.append("<input type=\"checkbox\" "
        + "class=\"checklist-item\" "
        + "data-index=\"" + currentChecklistIndex + "\" "
        + "disabled=\"disabled\" ");
    if (checked) tag.append("checked=\"checked\" ");
    tag.append("/>$3</div>");
    return tag;
  }

  protected String getPattern() {
    return getResource(getClassName() + ".li.pattern");
  }

  protected String getReplacement() {
    return getResource(getClassName() + ".li.replacement");
  }

  protected String getListStartTag() {
    return getResource(getClassName() + ".li.startTag");
  }

  protected String getListEndTag() {
    return getResource(getClassName() + ".li.endTag");
  }

  protected String getStartTag(String type) {
    return getResource(getClassName() + "." + getTypeName(type) + ".startTag");
  }

  protected String getEndTag(String type) {
    return getResource(getClassName() + "." + getTypeName(type) + ".endTag");
  }

  private String getTypeName(String type) {
    if (type.equals("-")) return "ul";
    if (type.equals("+")) return "ol";
    // Any marker character other than - or + throws IllegalArgumentException.
    throw new IllegalArgumentException("type=" + type);
  }
}
