// Stand-in for zeta.format.Format of the zeta.format layout library, which is not in the project
// and which no registry serves.
package zeta.format;

import java.io.PrintWriter;
import java.io.StringWriter;

import zeta.format.impl.FormatEmpty;
import zeta.format.impl.FormatSpace;
import zeta.format.impl.FormatStream;
import zeta.format.impl.FormatText;
import zeta.format.impl.NestedFormat;
import zeta.format.impl.TextRectangle;

/**
 * A text layout that is fitted to a width when it is printed. Widths are counted in columns from
 * the indentation that a format is printed at; a format's nesting adds to that indentation.
 */
public abstract class Format {

    /**
     * The width that toString lays a format out for.
     */
    private static final int WIDTH = 80;

    public static final Format empty = new FormatEmpty();

    public static final Format space = new FormatSpace(1);

    /**
     * An empty line between formats stacked beneath each other.
     */
    public static final Format brk = new FormatText("");

    public static Format literal(String text) {
        return new FormatText(text);
    }

    /**
     * The formats one after the other; lines after the first start at the indentation.
     */
    public static Format append(Format... formats) {
        return new Composite(Mode.APPEND, formats);
    }

    /**
     * The formats one after the other; each one's later lines start at the column it began at.
     */
    public static Format beside(Format... formats) {
        return new Composite(Mode.BESIDE, formats);
    }

    /**
     * Each format on lines of its own.
     */
    public static Format beneath(Format... formats) {
        return new Composite(Mode.BENEATH, formats);
    }

    /**
     * Fills lines with the formats as they fit and breaks where they do not.
     */
    public static Format block(Format... formats) {
        return new Composite(Mode.BLOCK, formats);
    }

    /**
     * All formats on one line when they fit, else each on lines of its own.
     */
    public static Format line(Format... formats) {
        return new Composite(Mode.LINE, formats);
    }

    /**
     * The items parted by separator, filled into lines that start after start, then end.
     */
    public static Format list(Format start, Format separator, Format end, Format[] items) {
        Format[] parted = new Format[items.length];
        for (int i = 0; i < items.length; ++i) {
            parted[i] = (i < items.length - 1) ? append(items[i], separator) : items[i];
        }
        return beside(start, block(parted), end);
    }

    public abstract int nesting();

    public abstract Format indent(int indentation);

    /**
     * The fewest lines the format can take; 0 when it prints nothing.
     */
    public abstract int minHeight();

    public abstract int minWidth();

    public abstract int maxWidth();

    public abstract int minLastWidth();

    public abstract int maxLastWidth();

    /**
     * Prints the format on the current line and returns the width it took.
     */
    public abstract int appendText(int indentation, FormatStream stream);

    /**
     * Prints the format at its nesting below the indentation.
     */
    public TextRectangle printText(int indentation, FormatStream stream, int width, int lastWidth) {
        return printTextBeside(indentation + nesting(), stream, width - nesting(), lastWidth - nesting());
    }

    /**
     * Prints the format from the current column, its later lines at the indentation, within width
     * columns and lastWidth columns on its last line.
     */
    public abstract TextRectangle printTextBeside(int indentation, FormatStream stream, int width, int lastWidth);

    public abstract void dumpText(PrintWriter writer);

    /**
     * The layout at WIDTH columns, without a line break at its end.
     */
    @Override
    public String toString() {
        StringWriter text = new StringWriter();
        FormatStream stream = new FormatStream(new PrintWriter(text), WIDTH);
        printText(0, stream, WIDTH, WIDTH);
        stream.printEndOfFormat();
        String s = text.toString();
        return s.endsWith("\n") ? s.substring(0, s.length() - 1) : s;
    }

    private enum Mode { APPEND, BESIDE, BENEATH, BLOCK, LINE }

    private static final class Composite extends NestedFormat {

        private final Mode mode;

        private final Format[] parts;

        Composite(Mode mode, Format[] parts) {
            super(0);
            this.mode = mode;
            this.parts = parts;
        }

        /** Whether every part can stay on one line. */
        private boolean flat() {
            for (Format p : parts) {
                if (p.minHeight() > 1) {
                    return false;
                }
            }
            return true;
        }

        /** Whether the parts go on lines of their own in the widest (or else the narrowest) layout. */
        private boolean stacked(boolean widest) {
            return mode == Mode.BENEATH || (mode == Mode.LINE && !(widest && flat()))
                || (mode == Mode.BLOCK && !widest);
        }

        @Override
        public int minHeight() {
            boolean stacked = stacked(true);
            int h = 0;
            for (Format p : parts) {
                int ph = p.minHeight();
                if (ph > 0) {
                    h += (stacked || h == 0) ? ph : ph - 1;
                }
            }
            return h;
        }

        private int measure(boolean widest, boolean lastLine) {
            boolean stacked = stacked(widest);
            int w = 0;
            int last = 0;
            for (Format p : parts) {
                if (p.minHeight() == 0) {
                    continue;
                }
                int pw = widest ? p.maxWidth() : p.minWidth();
                int pl = widest ? p.maxLastWidth() : p.minLastWidth();
                if (stacked) {
                    w = Math.max(w, p.nesting() + pw);
                    last = p.nesting() + pl;
                } else {
                    w = Math.max(w, last + pw);
                    last = (p.minHeight() == 1) ? last + pl : pl + (mode == Mode.BESIDE ? last : p.nesting());
                }
            }
            return lastLine ? last : w;
        }

        @Override
        public int minWidth() {
            return measure(false, false);
        }

        @Override
        public int maxWidth() {
            return measure(true, false);
        }

        @Override
        public int minLastWidth() {
            return measure(false, true);
        }

        @Override
        public int maxLastWidth() {
            return measure(true, true);
        }

        @Override
        public int appendText(int indentation, FormatStream stream) {
            int w = 0;
            for (Format p : parts) {
                w += p.appendText(indentation + p.nesting(), stream);
            }
            return w;
        }

        /** Columns left for part i's last line, keeping the one-line parts after it on that line. */
        private int lastRoom(int i, boolean stacked, int width, int lastWidth) {
            int reserved = 0;
            for (int j = i + 1; j < parts.length; ++j) {
                int h = parts[j].minHeight();
                if ((stacked && h > 0) || h > 1) {
                    return width - reserved;
                }
                reserved += parts[j].maxWidth();
            }
            return lastWidth - reserved;
        }

        @Override
        public TextRectangle printTextBeside(int indentation, FormatStream stream, int width, int lastWidth) {
            int start = stream.atLineBegin() ? indentation : stream.getColumn();
            if (mode == Mode.LINE && flat() && start + maxWidth() <= indentation + lastWidth) {
                return new TextRectangle(appendText(indentation, stream));
            }
            boolean stacked = stacked(false) && mode != Mode.BLOCK;
            TextRectangle r = new TextRectangle(0);
            r.height = 0;
            for (int i = 0; i < parts.length; ++i) {
                Format p = parts[i];
                if (p.minHeight() == 0) {
                    continue;
                }
                int room = lastRoom(i, stacked || mode == Mode.BLOCK, width, lastWidth);
                int column = stream.atLineBegin() ? indentation : stream.getColumn();
                boolean broken = r.height > 0 && !stream.atLineBegin()
                    && (stacked || (mode == Mode.BLOCK && column + p.maxWidth() > indentation + room));
                if (broken) {
                    stream.printBreaks(1);
                    column = indentation;
                }
                int shift = (mode == Mode.BESIDE) ? column - indentation : 0;
                TextRectangle pr = p.printText(indentation + shift, stream, width - shift, room - shift);
                r.height += (r.height == 0 || broken) ? pr.height : pr.height - 1;
                r.width = Math.max(r.width, column - indentation + pr.width);
            }
            r.lastWidth = stream.atLineBegin() ? 0 : stream.getColumn() - indentation;
            return r;
        }

        @Override
        public void dumpText(PrintWriter writer) {
            boolean first = true;
            for (Format p : parts) {
                if (p.minHeight() > 0) {
                    if (!first && mode == Mode.BENEATH) {
                        writer.println();
                    }
                    p.dumpText(writer);
                    first = false;
                }
            }
        }
    }
}
