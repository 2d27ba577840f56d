/*
 * Stand-in for Attlist of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

import java.util.ArrayList;
import java.util.List;

/** ATTLIST declaration.
 */
public class Attlist implements MarkupDecl {
  private final String name;
  private final List<AttDef> attDefs = new ArrayList<AttDef>();

  /** @param name name of the element. */
  public Attlist(String name) {
    this.name = name;
  }

  /** @param attDef attribute definition to append. */
  public void add(AttDef attDef) {
    attDefs.add(attDef);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("<!ATTLIST ").append(name);
    for (AttDef attDef : attDefs)
      buf.append(' ').append(attDef);
    return buf.append('>').toString();
  }
}
