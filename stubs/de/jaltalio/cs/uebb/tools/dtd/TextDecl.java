/*
 * Stand-in for TextDecl of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

/** Text declaration ("&lt;?xml ...?&gt;") at the start of a DTD.
 */
public class TextDecl {
  private final String version;
  private final String encoding;

  /** @param version version number, or null.
   * @param encoding encoding name, or null. */
  public TextDecl(String version, String encoding) {
    this.version = version;
    this.encoding = encoding;
  }

  public String toString() {
    return "<?xml" + (version == null ? "" : " version=\"" + version + "\"") +
      (encoding == null ? "" : " encoding=\"" + encoding + "\"") + "?>";
  }
}
