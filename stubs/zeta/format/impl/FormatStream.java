// Stand-in for zeta.format.impl.FormatStream of the zeta.format layout library, which is not in
// the project and which no registry serves.
package zeta.format.impl;

import java.io.PrintWriter;

/**
 * Line-by-line text output of a given width. The current line is held back until it ends, so
 * that blanks at its end are dropped.
 */
public class FormatStream {

    protected PrintWriter output;

    private final int width;

    private final StringBuilder line = new StringBuilder();

    private boolean lineBegin = true;

    public FormatStream(PrintWriter output, int width) {
        this.output = output;
        this.width = width;
    }

    public PrintWriter getWriter() {
        return output;
    }

    public int getWidth() {
        return width;
    }

    public boolean atLineBegin() {
        return lineBegin;
    }

    /**
     * The column after the text of the current line.
     */
    public int getColumn() {
        return line.length();
    }

    /**
     * Ends the current line, then adds lines - 1 empty lines.
     */
    public void printBreaks(int lines) {
        while (lines-- > 0) {
            int end = line.length();
            while (end > 0 && line.charAt(end - 1) == ' ') {
                --end;
            }
            output.write(line.toString(), 0, end);
            output.write('\n');
            line.setLength(0);
            lineBegin = true;
        }
    }

    /**
     * Prints text on the current line; text that starts a line is indented by indent blanks.
     */
    public void printText(int indent, String text) {
        if (lineBegin) {
            line.append(getSpaces(indent));
            lineBegin = false;
        }
        line.append(text);
    }

    /**
     * Ends a line that holds text and flushes the output.
     */
    public void printEndOfFormat() {
        if (!lineBegin) {
            printBreaks(1);
        }
        output.flush();
    }

    public static String getSpaces(int count) {
        return " ".repeat(Math.max(0, count));
    }
}
