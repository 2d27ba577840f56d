package com.norlator.util;

import de.jaltalio.cs.uebb.tools.message.Locator;

/**
 * A source region that carries a detail text, such as the text of a comment.
 */
public class TextLocator extends Locator {

  private static final long serialVersionUID = 1L;

  protected String detailText;

  public TextLocator(String publicId, String systemId, int beginLine,
      int beginColumn, int endLine, int endColumn, String detailText) {

    super(publicId, systemId, beginLine, beginColumn);
    setEnd(endLine, endColumn);

    this.detailText = detailText;
  }

  public String getDetailText() {
    return detailText;
  }

}
