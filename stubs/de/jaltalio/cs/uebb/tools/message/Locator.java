/*
 * Stand-in for the message locator of the typed-DOM toolkit (de.jaltalio.cs.uebb.tools.message),
 * which no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.message;

import java.io.Serializable;

/**
 * A region of a source document: ids of the document and the begin and end positions. -1 means
 * that a line or column is unknown, as in SAX.
 */
public class Locator implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String publicId;

    private final String systemId;

    private final int beginLine;

    private final int beginColumn;

    private int endLine;

    private int endColumn;

    /**
     * A whole document, with no position.
     */
    public Locator(final String systemId) {
        this(null, systemId, -1, -1);
    }

    /**
     * A single point: the end is the begin.
     */
    public Locator(final String publicId, final String systemId, final int line, final int column) {
        this.publicId = publicId;
        this.systemId = systemId;
        this.beginLine = line;
        this.beginColumn = column;
        this.endLine = line;
        this.endColumn = column;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getSystemId() {
        return systemId;
    }

    public int getBeginLine() {
        return beginLine;
    }

    public int getBeginColumn() {
        return beginColumn;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    /**
     * Moves the end of this region.
     *
     * @return this locator
     */
    public Locator setEnd(final int line, final int column) {
        this.endLine = line;
        this.endColumn = column;
        return this;
    }

    /**
     * @return the point just before the begin of locator
     */
    public static Locator before(final Locator locator) {
        return new Locator(locator.publicId, locator.systemId, locator.beginLine,
            locator.beginColumn - 1);
    }

    /**
     * @return the point just after the end of locator
     */
    public static Locator after(final Locator locator) {
        return new Locator(locator.publicId, locator.systemId, locator.endLine,
            locator.endColumn + 1);
    }

    /**
     * In the compiler style "id:line:column" (the system id, else the public id), or the id alone
     * when the line is unknown.
     */
    @Override
    public String toString() {
        final String id = systemId != null ? systemId : publicId;
        return beginLine < 0 ? id : id + ":" + beginLine + ":" + beginColumn;
    }
}
