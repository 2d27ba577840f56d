/*
 * Stand-in for Entity of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

/** ENTITY declaration.
 */
public class Entity implements MarkupDecl {
  private final boolean parameter;
  private final String name;
  private final Value value;

  /** @param parameter whether this is a parameter entity.
   * @param name entity name.
   * @param value entity value. */
  public Entity(boolean parameter, String name, Value value) {
    this.parameter = parameter;
    this.name = name;
    this.value = value;
  }

  public String toString() {
    return "<!ENTITY " + (parameter ? "% " : "") + name + " " + value + ">";
  }

  /** Entity value.
   */
  public static class Value {
    private final String content;
    private final String raw;

    /** @param content literal value, or the text of an external entity.
     * @param raw value with its references expanded, or null. */
    public Value(String content, String raw) {
      this.content = content;
      this.raw = raw;
    }

    public String toString() {
      return "\"" + content + "\"";
    }
  }
}
