package com.norlator.xml;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * A ContentHandler that prints the SAX events it gets to a stream as an XML document. Text and
 * attribute values go through encodeAsPCDATA, which here escapes the five markup characters and
 * writes each character above 126 as a character reference, so the output is plain ASCII.
 * <p>
 * With <code>pretty</code> each element starts on a line of its own, indented by two spaces a
 * level, and text that is only white space is left out. With <code>noend</code> the end of the
 * document only flushes the stream and leaves it open for more output; without it the end of the
 * document closes the stream.
 * <p>
 * The ...QuoteIsoControl methods first turn each ISO control character other than TAB, LF and
 * CR, and each other char that XML 1.0 does not allow (U+FFFE, U+FFFF, a surrogate without its
 * partner), into a backslash, 'u' and the four hex digits of the char, and each backslash into
 * two backslashes. unquoteIsoControl undoes this.
 */
public class ContentPrinter implements ContentHandler {
  // --- BEGIN instance variables ---

  /** The stream the document is printed to */
  protected PrintWriter out;

  /** Indent the elements? */
  protected boolean pretty;

  /** Leave the stream open at the end of the document? */
  protected boolean noend;

  /** The number of elements started and not yet ended */
  private int depth;

  /** Does the start tag of the innermost element still lack its '>'? */
  private boolean startTagOpen;

  /** Was text the last thing printed in the innermost element? */
  private boolean textLast;

  /** The prefix and URI of each namespace declared for the next element */
  private final List<String[]> mappings = new ArrayList<String[]>();

  // --- END instance variables ---

  // --- BEGIN public instance methods ---

  public ContentPrinter(PrintStream out, boolean pretty, boolean noend) {
    this(new PrintWriter(out), pretty, noend);
  }

  public ContentPrinter(PrintStream out, boolean pretty) {
    this(out, pretty, false);
  }

  public ContentPrinter(PrintStream out) {
    this(out, false);
  }

  public ContentPrinter(PrintWriter out, boolean pretty, boolean noend) {
    this.out = out;
    this.pretty = pretty;
    this.noend = noend;
  }

  public ContentPrinter(PrintWriter out, boolean pretty) {
    this(out, pretty, false);
  }

  public ContentPrinter(PrintWriter out) {
    this(out, false);
  }

  public void setDocumentLocator(Locator locator) {
  }

  public void startDocument() {
    out.print("<?xml version=\"1.0\"?>");
    if (!pretty) {
      out.println();
    }
  }

  public void endDocument() {
    out.println();
    if (noend) {
      out.flush();
    } else {
      out.close();
    }
  }

  public void startPrefixMapping(String prefix, String uri) {
    mappings.add(new String[] {prefix, uri});
  }

  public void endPrefixMapping(String prefix) {
  }

  public void startElement(String uri, String localName, String qName,
      Attributes atts) {
    closeStartTag();
    newLine();
    out.print('<');
    out.print(name(localName, qName));
    // a parser that reports the xmlns attributes too has them in atts already
    for (String[] mapping : mappings) {
      String att = mapping[0].length() == 0 ? "xmlns" : "xmlns:" + mapping[0];
      if (atts.getIndex(att) < 0) {
        printAttribute(att, mapping[1]);
      }
    }
    mappings.clear();
    for (int i = 0; i < atts.getLength(); i++) {
      printAttribute(name(atts.getLocalName(i), atts.getQName(i)), atts.getValue(i));
    }
    startTagOpen = true;
    textLast = false;
    depth++;
  }

  public void endElement(String uri, String localName, String qName) {
    depth--;
    if (startTagOpen) {
      out.print("/>");
      startTagOpen = false;
    } else {
      if (!textLast) {
        newLine();
      }
      out.print("</" + name(localName, qName) + ">");
    }
    textLast = false;
  }

  public void characters(char[] ch, int start, int length) {
    if (pretty && new String(ch, start, length).trim().length() == 0) {
      return;
    }
    closeStartTag();
    out.print(encodeAsPCDATA(ch, start, length));
    textLast = true;
  }

  public void ignorableWhitespace(char[] ch, int start, int length) {
    if (!pretty) {
      closeStartTag();
      out.print(new String(ch, start, length));
    }
  }

  public void processingInstruction(String target, String data) {
    closeStartTag();
    newLine();
    out.print("<?" + target + " " + data + "?>");
  }

  public void skippedEntity(String name) {
    closeStartTag();
    out.print("&" + name + ";");
  }

  // --- END public instance methods ---

  // --- BEGIN public static methods ---

  /**
   * Escapes the five markup characters and writes each character above 126 as &amp;#N;, N being
   * its code point.
   */
  public static String toPCData(char[] ch, int start, int length) {
    StringBuilder out = new StringBuilder();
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
        if (ch[i] > 126) {
          int codePoint = Character.codePointAt(ch, i, n);
          out.append("&#").append(codePoint).append(';');
          i += Character.charCount(codePoint) - 1;
        } else {
          out.append(ch[i]);
        }
        break;
      }
    }
    return out.toString();
  }

  /**
   * Like toPCData, after quoting the chars XML 1.0 does not allow (see the class comment).
   */
  public static String toPCDataQuoteIsoControl(char[] ch, int start, int length) {
    char[] quoted = quoteIsoControl(ch, start, length).toCharArray();
    return toPCData(quoted, 0, quoted.length);
  }

  /**
   * Quotes the chars XML 1.0 does not allow (see the class comment) and puts the result into a
   * CDATA section; a "]]&gt;" inside is split across two sections.
   */
  public static String toCDataQuoteIsoControl(char[] ch, int start, int length) {
    return "<![CDATA["
        + quoteIsoControl(ch, start, length).replace("]]>", "]]]]><![CDATA[>") + "]]>";
  }

  /**
   * Turns the escapes written by the ...QuoteIsoControl methods back into the chars they stand
   * for. A backslash that starts no escape is kept.
   */
  public static String unquoteIsoControl(char[] ch, int start, int length) {
    StringBuilder out = new StringBuilder();
    int n = start + length;
    for (int i = start; i < n; i++) {
      if (ch[i] == '\\' && i + 1 < n && ch[i + 1] == '\\') {
        out.append('\\');
        i++;
      } else if (ch[i] == '\\' && i + 5 < n && ch[i + 1] == 'u' && isHex(ch, i + 2, 4)) {
        out.append((char) Integer.parseInt(new String(ch, i + 2, 4), 16));
        i += 5;
      } else {
        out.append(ch[i]);
      }
    }
    return out.toString();
  }

  // --- END public static methods ---

  /**
   * Encodes text and attribute values for the output.
   */
  protected String encodeAsPCDATA(char[] ch, int start, int length) {
    return toPCData(ch, start, length);
  }

  private void printAttribute(String name, String value) {
    out.print(" " + name + "=\"" + encodeAsPCDATA(value.toCharArray(), 0, value.length()) + "\"");
  }

  private void closeStartTag() {
    if (startTagOpen) {
      out.print('>');
      startTagOpen = false;
    }
  }

  /** When pretty, starts a new line, indented to the current depth. */
  private void newLine() {
    if (pretty) {
      out.println();
      for (int i = 0; i < depth; i++) {
        out.print("  ");
      }
    }
  }

  private static String name(String localName, String qName) {
    return qName != null && qName.length() > 0 ? qName : localName;
  }

  private static String quoteIsoControl(char[] ch, int start, int length) {
    StringBuilder out = new StringBuilder();
    int n = start + length;
    for (int i = start; i < n; i++) {
      if (ch[i] == '\\') {
        out.append("\\\\");
      } else if (notAllowed(ch, i, start, n)) {
        out.append(String.format("\\u%04x", (int) ch[i]));
      } else {
        out.append(ch[i]);
      }
    }
    return out.toString();
  }

  private static boolean notAllowed(char[] ch, int i, int start, int end) {
    char c = ch[i];
    if (Character.isHighSurrogate(c)) {
      return i + 1 >= end || !Character.isLowSurrogate(ch[i + 1]);
    }
    if (Character.isLowSurrogate(c)) {
      return i == start || !Character.isHighSurrogate(ch[i - 1]);
    }
    return (Character.isISOControl(c) && c != '\t' && c != '\n' && c != '\r')
        || c == '\uFFFE' || c == '\uFFFF';
  }

  private static boolean isHex(char[] ch, int start, int length) {
    for (int i = start; i < start + length; i++) {
      if ("0123456789abcdefABCDEF".indexOf(ch[i]) < 0) {
        return false;
      }
    }
    return true;
  }
}
