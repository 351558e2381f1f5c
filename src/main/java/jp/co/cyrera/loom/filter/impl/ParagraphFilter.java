/*
 * Wraps runs of consecutive lines that match a start pattern in paragraph start and end tags and
 * turns the line breaks inside them into break tags. render splits the text into lines and feeds
 * each through a state object: preProcessLine may emit tags and return the next state, then
 * processLine and postProcessLine run on that returned state, and postProcess closes a paragraph
 * still open at the end. Both states write to the single StringBuilder that becomes the result.
 */
package jp.co.cyrera.loom.filter.impl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

import jp.co.cyrera.loom.filter.FilterContext;

public class ParagraphFilter extends BasicMultiLineFilter {

    private final Pattern startPattern = Pattern.compile(getPattern());
    /**
     * The break tag is the replacement configured for BrFilter, so both filters emit the same
     * markup.
     */
    private final String brTag = getReplacement(BrFilter.class);

    private final static String CR_LF = "\r\n";

    @Override
    public CharSequence render(CharSequence text, final FilterContext ctx) {
        // \r\n is tried first so it counts as one break, and the limit of -1 keeps trailing empty
        // lines.
        String[] lines = text.toString().split(CR_LF + "|\n|\r", -1);

        StringBuilder sb = new StringBuilder();

        ParagraphState p = new OutParagraphState(sb);
        for (Iterator<String> i = Arrays.asList(lines).iterator(); i.hasNext();) {
            String s = i.next();
            p = p.preProcessLine(s);
            // Runs on the state returned above, so the line that opens a paragraph is already
            // handled by the in-paragraph state and gets its break tag.
            p.processLine(s);
            p.postProcessLine(s, i.hasNext());
        }
        p.postProcess();
        return sb;
    }

    abstract class ParagraphState {

        protected final StringBuilder sb;

        protected ParagraphState(StringBuilder sb) {
            this.sb = sb;
        }

        protected abstract ParagraphState preProcessLine(String line);

        protected void processLine(String line) {
            if (!line.isEmpty()) {
                sb.append(line);
            }
        }

        protected void postProcessLine(String line, boolean hasNext) {
            if (hasNext) {
                sb.append(CR_LF);
            }
        }

        protected void postProcess() {

        }

        protected ParagraphState switchState() {
            if (this instanceof OutParagraphState) {
                return new InParagraphState(sb);
            } else {
                return new OutParagraphState(sb);
            }
        }

        protected boolean matchStartPattern(String line) {
            return startPattern.matcher(line).find();
        }

        /**
         * A break tag left at the very end, with or without a following \r\n, is removed first so
         * the end tag follows the last line's text directly.
         */
        protected void addEndTag(StringBuilder sb) {
            if (sb.toString().endsWith(brTag + CR_LF)) {
                sb.delete(sb.length() - (brTag + CR_LF).length(), sb.length());
            } else if (sb.toString().endsWith(brTag)) {
                sb.delete(sb.length() - brTag.length(), sb.length());
            }
            sb.append(getEndTag());
        }
    }

    /**
     * Out of paragraph scope
     */
    protected class OutParagraphState extends ParagraphState {

        protected OutParagraphState(StringBuilder sb) {
            super(sb);
        }

        @Override
        protected ParagraphState preProcessLine(String line) {
            if (matchStartPattern(line)) {
                sb.append(getStartTag());
                return switchState();
            }
            if (line.isEmpty()) {
                sb.append(brTag);
            }
            return this;
        }
    }

    /**
     * In paragraph scope
     */
    protected class InParagraphState extends ParagraphState {

        protected InParagraphState(StringBuilder sb) {
            super(sb);
        }

        @Override
        protected ParagraphState preProcessLine(String line) {
            // Trace: for lines "a" and "b" that match and "c" that does not, the buffer after "b"
            // ends with a break tag and \r\n, which addEndTag removes before closing; "c" then
            // starts on a new line outside the paragraph.
            if (!matchStartPattern(line)) {
                addEndTag(sb);
                if (!line.isEmpty()) {
                    sb.append(CR_LF);
                }
                return switchState();
            }
            if (line.isEmpty()) {
                sb.append(brTag);
            }
            return this;
        }

        @Override
        protected void postProcessLine(String line, boolean hasNext) {
            if (hasNext) {
                sb.append(brTag);
            }
            super.postProcessLine(line, hasNext);
        }

        @Override
        protected void postProcess() {
            addEndTag(sb);
        }

    }

}
