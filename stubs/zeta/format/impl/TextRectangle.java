// Stand-in for zeta.format.impl.TextRectangle of the zeta.format layout library, which is not in
// the project and which no registry serves.
package zeta.format.impl;

/**
 * The area that a printed format took: its lines and the widths of its widest and last line.
 */
public class TextRectangle {

    public int height;

    public int width;

    public int lastWidth;

    /**
     * A single line of the given width.
     */
    public TextRectangle(int width) {
        this.height = 1;
        this.width = width;
        this.lastWidth = width;
    }
}
