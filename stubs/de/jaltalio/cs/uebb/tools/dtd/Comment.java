/*
 * Stand-in for Comment of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

/** Comment.
 */
public class Comment implements MarkupDecl {
  private final String text;

  /** @param text text between "&lt;!--" and "--&gt;". */
  public Comment(String text) {
    this.text = text;
  }

  public String toString() {
    return "<!--" + text + "-->";
  }
}
