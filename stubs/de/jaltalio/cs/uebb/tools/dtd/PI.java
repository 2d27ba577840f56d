/*
 * Stand-in for PI of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

/** Processing instruction.
 */
public class PI implements MarkupDecl {
  private final String target;
  private final String text;

  /** @param target target name.
   * @param text text after the target, or null. */
  public PI(String target, String text) {
    this.target = target;
    this.text = text;
  }

  public String toString() {
    return "<?" + target + (text == null ? "" : " " + text) + "?>";
  }
}
