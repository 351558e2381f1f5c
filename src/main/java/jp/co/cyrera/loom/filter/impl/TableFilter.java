/*
 * Turns each row match of a resource-defined pattern into a table row and groups adjacent rows
 * into one table wrapped in configured start and end tags. render splits a row's cell text with a
 * second pattern, chooses th or td for each cell, and writes through Matcher.appendReplacement so
 * text between rows is kept. toMatchResult separately reports every match of a third pattern
 * without changing the text.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.Filter;
import jp.co.cyrera.loom.filter.FilterContext;
import jp.co.cyrera.loom.util.StringUtils;

public class TableFilter extends BaseFilter implements Filter {

    /**
     * When the row's suffix group contains this letter, every cell in that row becomes a header
     * cell.
     */
    private static final String THEAD_SUFFIX = "h";

    private Pattern trPattern = Pattern.compile(getTrPattern());
    private Pattern tdPattern = Pattern.compile(getTdPattern());
    private Pattern matchPattern = Pattern.compile(getMatchPattern());

    public CharSequence render(CharSequence text, final FilterContext ctx) {
        Matcher m = trPattern.matcher(text);

        StringBuffer buf = new StringBuffer();
        int index = -1;

        boolean first = true;
        // 0 until the first row is written and 1 from then on, so it shows whether a table is
        // open.
        int currentLevel = 0;
        while (m.find()) {

            StringBuffer replace = new StringBuffer();

            // Group 4 holds the row suffix and group 2 the cell text.
            String suffix = StringUtils.defaultString(m.group(4));
            replace.append("<tr>");
            // The -1 limit keeps trailing empty cells, so a row ending in a separator gets an
            // empty last cell.
            String[] cellValues = tdPattern.split(m.group(2), -1);
            for (int i = 0; i < cellValues.length; i++) {
                String cellValue = cellValues[i];
                // a cell starting with "~" is a header cell
                if (cellValue != null && cellValue.startsWith("~")) {
                    replace.append("<th>");
                    replace.append(cellValue.substring(1));
                    replace.append("</th>");
                } else {
                    if (suffix.contains(THEAD_SUFFIX)) {
                        replace.append("<th>");
                        replace.append(cellValue);
                        replace.append("</th>");
                    } else {
                        replace.append("<td>");
                        replace.append(cellValue);
                        replace.append("</td>");
                    }
                }
            }
            replace.append("</tr>");
            // A row is part of the previous table only if it starts exactly two characters after
            // that row ended. For example, a previous end of 10 and a start of 12 continue the
            // table. The first row, or any other gap, closes the open table and starts a new one.
            if (first || m.start() != index + 2) {
                // new table
                // or previous table row group ended
                int depth = 0 - currentLevel;
                // The previous table's end tag goes into buf before appendReplacement copies the
                // gap text, so it sits right after that table's last row; on the first row
                // currentLevel is 0 and nothing is closed.
                buf.append(StringUtils.repeat("\r\n" + getEndTag(), -1 * depth));
                replace.insert(0, getStartTag()+ "\r\n");
                // quoteReplacement keeps '$' and '\' in cell text literal instead of being read as
                // group references.
                m.appendReplacement(buf, Matcher.quoteReplacement(replace.toString()));
                first = false;
            } else {
                // currentLevel is already 1 here, so depth is 0 and the row is added with no tag
                // before it.
                int depth = 1 - currentLevel;
                if (depth > 0) {
                    replace.insert(0, getStartTag()+ "\r\n");
                } else if (depth < 0) {
                    buf.append("\r\n" + getEndTag());
                }
                m.appendReplacement(buf, Matcher.quoteReplacement(replace.toString()));
            }
            currentLevel = 1;
            index = m.end();
        }
        // Closes the last table right after its final row, before appendTail copies the rest of
        // the text.
        if (!first) {
            int depth = 0 - currentLevel;
            buf.append(StringUtils.repeat("\r\n" + getEndTag(), -1 * depth));
        }
        m.appendTail(buf);
        return buf;
    }

    /**
     * Each MatchResult is an immutable snapshot that stays valid after the matcher moves on; no
     * matches give an empty array.
     */
    public MatchResult[] toMatchResult(CharSequence text, FilterContext filterContext) {
        Matcher m = matchPattern.matcher(text);
        List<MatchResult> results = new ArrayList<MatchResult>();
        while (m.find()) {
            results.add(m.toMatchResult());
        }
        return results.toArray(new MatchResult[results.size()]);
    }

    protected String getTrPattern() {
        return getResource(getClassName() + ".tr.pattern");
    }

    protected String getTdPattern() {
        return getResource(getClassName() + ".td.pattern");
    }

    protected String getStartTag() {
        return getResource(getClassName() + ".startTag");
    }

    protected String getEndTag() {
        return getResource(getClassName() + ".endTag");
    }

    protected String getMatchPattern() {
        return getResource(getClassName() + ".match.pattern");
    }
}
