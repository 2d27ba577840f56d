package zeta.format.impl;

import java.io.PrintWriter;

import zeta.format.Format;

public class FormatComment extends NestedFormat {

    public Format comment;

    @Override
    public int minHeight() {
        // The opening and closing delimiter lines add two rows.
        return comment.minHeight() + 2;
    }

    @Override
    public int minWidth() {
        return comment.minWidth() + comment.nesting() + 4;
    }

    @Override
    public int maxWidth() {
        return comment.maxWidth() + comment.nesting() + 4;
    }

    @Override
    public int minLastWidth() {
        return 0;
    }

    @Override
    public int maxLastWidth() {
        return 0;
    }

    public FormatComment(int indentation, Format comment) {
        super(indentation);
        this.comment = comment;
    }

    public FormatComment(Format comment) {
        this(0, comment);
    }

    //////////////////////////////// TEXT OUTPUT

    @Override
    public int appendText(int indentation, FormatStream stream) {
        throw new RuntimeException("comments never fit into one line");
    }

    @Override
    public TextRectangle printTextBeside(int indentation, FormatStream stream, int width, int lastWidth) {
        stream.getWriter();
        // The opening delimiter must start its own line.
        if (!stream.atLineBegin()) {
            stream.printBreaks(1);
        }
        stream.printText(indentation, "/**");
        stream.printBreaks(1);
        int n = indentation + 3;
        final String prefix = FormatStream.getSpaces(n - 2) + "* ";
        // stream that starts every line of the comment body with the "* " margin
        FormatStream s = new FormatStream(stream.getWriter(), stream.getWidth() - n) {
            @Override
            public void printBreaks(int lines) {
                // The margin follows every break except the last, so blank body lines keep it. The
                // final line gets its margin from printText, and only if text follows.
                while (lines-- > 0) {
                    super.printBreaks(1);
                    if (lines > 0) {
                        output.print(prefix);
                    }
                }
            }

            @Override
            public void printText(int indent, String text) {
                if (atLineBegin()) {
                    output.print(prefix);
                }
                super.printText(indent, text);
            }
        };
        TextRectangle r = comment.printText(1, s, width - 4, lastWidth - 4);
        s.printEndOfFormat();
        stream.printText(n - 2, "**/");
        stream.printBreaks(1);
        // The two delimiter lines and the margin width are added to the body's measured rectangle.
        r.height += 2;
        r.width += n;
        r.lastWidth += n;
        return r;
    }

    @Override
    public void dumpText(PrintWriter writer) {
        writer.println("/**");
        comment.dumpText(writer);
        writer.println("*/");
    }
}
