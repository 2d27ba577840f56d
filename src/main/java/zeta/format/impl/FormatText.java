/*
 * A single line of literal text. Every width measure equals the text's length and the height is
 * one, so it never wraps.
 */
package zeta.format.impl;

import java.io.PrintWriter;

public class FormatText extends NestedFormat {

    public String text;

    @Override
    public int minHeight() {
        return 1;
    }

    @Override
    public int minWidth() {
        return text.length();
    }

    @Override
    public int maxWidth() {
        return text.length();
    }

    @Override
    public int minLastWidth() {
        return text.length();
    }

    @Override
    public int maxLastWidth() {
        return text.length();
    }

    public FormatText(int indentation, String text) {
        super(indentation);
        this.text = text;
    }

    public FormatText(String text) {
        this(0, text);
    }

    @Override
    public void setNesting(int indent) {
        super.setNesting(indent);
    }

    @Override
    public int appendText(int indentation, FormatStream stream) {
        // Prints the text at the given indentation and returns its length as the width used.
        stream.printText(indentation, text);
        return text.length();
    }

    @Override
    public TextRectangle printTextBeside(int indentation, FormatStream stream, int width, int lastWidth) {
        // Ignores the width limits, so the text stays on one line even when it is longer than
        // width.
        return new TextRectangle(appendText(indentation, stream));
    }

    @Override
    public void dumpText(PrintWriter writer) {
        writer.write(text);
    }
}
