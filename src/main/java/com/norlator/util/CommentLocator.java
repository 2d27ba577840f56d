/*
 * Carries a comment's location, passing ids, begin and end positions and detail text to
 * TextLocator and keeping the line and column of the last token itself, readable and replaceable
 * through plain getters and setters.
 */
package com.norlator.util;

public class CommentLocator extends TextLocator {

  /**
   * Both last-token fields start at -1, but the only constructor overwrites them with its
   * arguments.
   */
  protected int lastTokenLine = -1;

  protected int lastTokenColumn = -1;

  /**
   * Location of a comment, extended by the position of the last token
   */
  public CommentLocator(String publicId, String systemId, int beginLine,
      int beginColumn, int endLine, int endColumn, String detailText,
      int lastTokenLine, int lastTokenColumn) {

    super(publicId, systemId, beginLine, beginColumn, endLine, endColumn, detailText);

    this.lastTokenLine = lastTokenLine;
    this.lastTokenColumn = lastTokenColumn;

  }

  public int getLastTokenColumn() {
    return lastTokenColumn;
  }

  public void setLastTokenColumn(int lastTokenColumn) {
    this.lastTokenColumn = lastTokenColumn;
  }

  public int getLastTokenLine() {
    return lastTokenLine;
  }

  public void setLastTokenLine(int lastTokenLine) {
    this.lastTokenLine = lastTokenLine;
  }

}
