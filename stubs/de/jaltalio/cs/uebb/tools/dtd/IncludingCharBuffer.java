/*
 * Stand-in for IncludingCharBuffer of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

import antlr.CharStreamException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Iterator;

/** Character buffer over a reader, with lookahead, in front of which text can be pushed.
 */
public class IncludingCharBuffer {
  private final Reader in;
  /** Characters before the rest of the reader: pushed text and characters looked at. */
  private final ArrayDeque<Character> ahead = new ArrayDeque<Character>();

  /** @param in character input source. */
  public IncludingCharBuffer(Reader in) {
    this.in = in;
  }

  /** Looks ahead.
   * @param k position, 1 for the next character.
   * @return the character, or '\uffff' past the end of the input.
   * @exception CharStreamException Error in reading from the source stream.
   */
  public char LA(int k) throws CharStreamException {
    try {
      while (ahead.size() < k) {
        int c = in.read();
        if (c < 0)
          return '\uffff';
        ahead.addLast((char)c);
      }
    }
    catch (IOException e) {
      throw new CharStreamException(e.toString());
    }
    Iterator<Character> i = ahead.iterator();
    while (--k > 0)
      i.next();
    return i.next();
  }

  /** Consumes the next character; at the end of the input this does nothing.
   * @exception CharStreamException Error in reading from the source stream.
   */
  public void consume() throws CharStreamException {
    LA(1);
    ahead.pollFirst();
  }

  /** Pushes text in front of what is left of the input.
   * @param text text to read next.
   */
  public void include(char[] text) {
    for (int i = text.length; i-- > 0; )
      ahead.addFirst(text[i]);
  }
}
