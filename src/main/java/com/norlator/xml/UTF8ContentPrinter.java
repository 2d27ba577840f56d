/*
 * Subclass of ContentPrinter whose constructors only pass their arguments to the superclass; it
 * adds a PCDATA encoding that turns the five XML markup characters into entity references and
 * copies every other character, non-ASCII ones included, unchanged.
 */
package com.norlator.xml;

import java.io.PrintStream;
import java.io.PrintWriter;

public class UTF8ContentPrinter extends ContentPrinter {
  // --- BEGIN public instance methods ---

  public UTF8ContentPrinter(PrintStream out, boolean pretty,
      boolean noend) {
    super(out, pretty, noend);
  }

  public UTF8ContentPrinter(PrintStream out, boolean pretty) {
    super(out, pretty);
  }

  public UTF8ContentPrinter(PrintStream out) {
    super(out);
  }

  public UTF8ContentPrinter(PrintWriter out, boolean pretty,
      boolean noend) {
    super(out, pretty, noend);
  }

  public UTF8ContentPrinter(PrintWriter out, boolean pretty) {
    super(out, pretty);
  }

  public UTF8ContentPrinter(PrintWriter out) {
    super(out);
  }

  // --- END public instance methods ---

   protected String encodeAsPCDATA(char[] ch, int start, int length) {
    StringBuilder out = new StringBuilder();
    // Only ch[start] through ch[start + length - 1] are read; for example "a<b" becomes "a&lt;b",
    // and a length of zero yields an empty string.
    int n = start + length;
    for (int i = start; i < n; i++) {
      switch (ch[i]) {
      case '<':
        out.append("&lt;");
        break;
      case '>':
        out.append("&gt;");
        break;
      case '"':
        out.append("&quot;");
        break;
      case '\'':
        out.append("&apos;");
        break;
      case '&':
        out.append("&amp;");
        break;
      default:
        out.append(ch[i]);
        break;
      }
    }
    return out.toString();
  }
}
