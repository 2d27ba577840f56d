// Stand-in for zeta.format.impl.FormatSpace of the zeta.format layout library, which is not in
// the project and which no registry serves.
package zeta.format.impl;

import java.io.PrintWriter;

/**
 * A run of blanks on one line. With a count of zero it prints nothing and takes no line.
 */
public class FormatSpace extends NestedFormat {

    public final int count;

    public FormatSpace(int count) {
        super(0);
        this.count = count;
    }

    @Override
    public int minHeight() {
        return count > 0 ? 1 : 0;
    }

    @Override
    public int minWidth() {
        return count;
    }

    @Override
    public int maxWidth() {
        return count;
    }

    @Override
    public int minLastWidth() {
        return count;
    }

    @Override
    public int maxLastWidth() {
        return count;
    }

    @Override
    public int appendText(int indentation, FormatStream stream) {
        if (count > 0) {
            stream.printText(indentation, FormatStream.getSpaces(count));
        }
        return count;
    }

    @Override
    public TextRectangle printTextBeside(int indentation, FormatStream stream, int width, int lastWidth) {
        TextRectangle r = new TextRectangle(appendText(indentation, stream));
        r.height = minHeight();
        return r;
    }

    @Override
    public void dumpText(PrintWriter writer) {
        writer.write(FormatStream.getSpaces(count));
    }
}
