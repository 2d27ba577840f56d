/*
 * Stand-in for AttDef of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

import java.util.Arrays;
import java.util.stream.Collectors;

/** Attribute definition of an ATTLIST declaration.
 */
public class AttDef {
  private final String name;
  private final AttType type;
  private final DefaultDecl defaultDecl;

  /** @param name attribute name.
   * @param type attribute type.
   * @param defaultDecl default declaration. */
  public AttDef(String name, AttType type, DefaultDecl defaultDecl) {
    this.name = name;
    this.type = type;
    this.defaultDecl = defaultDecl;
  }

  public String toString() {
    return name + " " + type + " " + defaultDecl;
  }

  /** Attribute type.
   */
  public static class AttType {
    public static final AttType CDATA = new AttType("CDATA");
    public static final AttType ID = new AttType("ID");
    public static final AttType IDREF = new AttType("IDREF");
    public static final AttType IDREFS = new AttType("IDREFS");
    public static final AttType ENTITY = new AttType("ENTITY");
    public static final AttType ENTITIES = new AttType("ENTITIES");
    public static final AttType NMTOKEN = new AttType("NMTOKEN");
    public static final AttType NMTOKENS = new AttType("NMTOKENS");

    private final String text;

    /** @param text the type in DTD syntax. */
    protected AttType(String text) {
      this.text = text;
    }

    public String toString() {
      return text;
    }

    /** Enumerated type: one of a list of name tokens.
     */
    public static class Enumeration extends AttType {
      /** @param tokens the allowed values. */
      public Enumeration(NmToken[] tokens) {
        super(Arrays.stream(tokens).map(String::valueOf)
              .collect(Collectors.joining(" | ", "(", ")")));
      }
    }
  }

  /** Default declaration of an attribute.
   */
  public static class DefaultDecl {
    public static final DefaultDecl REQUIRED = new DefaultDecl("#REQUIRED");
    public static final DefaultDecl IMPLIED = new DefaultDecl("#IMPLIED");

    private final String text;

    /** @param text the declaration in DTD syntax. */
    protected DefaultDecl(String text) {
      this.text = text;
    }

    public String toString() {
      return text;
    }

    /** Default value, optionally #FIXED.
     */
    public static class Value extends DefaultDecl {
      /** @param fixed whether the value is #FIXED.
       * @param value the default value. */
      public Value(boolean fixed, String value) {
        super((fixed ? "#FIXED " : "") + "\"" + value + "\"");
      }
    }
  }
}
