/*
 * Stand-in for DTD of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** DTD: an optional text declaration and the markup declarations in the order they were read.
 */
public class DTD {
  private final String publicId;
  private final String systemId;
  private TextDecl textDecl;
  private final List<MarkupDecl> markup = new ArrayList<MarkupDecl>();

  /** @param publicId public ID of the DTD.
   * @param systemId system ID of the DTD. */
  public DTD(String publicId, String systemId) {
    this.publicId = publicId;
    this.systemId = systemId;
  }

  /** @param textDecl the text declaration. */
  public void setTextDecl(TextDecl textDecl) {
    this.textDecl = textDecl;
  }

  /** @param decl markup declaration to append. */
  public void addMarkup(MarkupDecl decl) {
    markup.add(decl);
  }

  /** @param pi processing instruction to append. */
  public void addPI(PI pi) {
    markup.add(pi);
  }

  /** @return the markup declarations in order. */
  public List<MarkupDecl> getMarkup() {
    return Collections.unmodifiableList(markup);
  }

  /** @return the DTD in DTD syntax, one declaration a line. */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    if (textDecl != null)
      buf.append(textDecl).append('\n');
    for (MarkupDecl decl : markup)
      buf.append(decl).append('\n');
    return buf.toString();
  }
}
