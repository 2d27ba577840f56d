package com.norlator.xml;

import antlr.ANTLRException;
import antlr.CharStreamException;
import antlr.RecognitionException;

import de.jaltalio.cs.uebb.tools.dtd.AttDef;
import de.jaltalio.cs.uebb.tools.dtd.Attlist;
import de.jaltalio.cs.uebb.tools.dtd.Comment;
import de.jaltalio.cs.uebb.tools.dtd.DTD;
import de.jaltalio.cs.uebb.tools.dtd.Element;
import de.jaltalio.cs.uebb.tools.dtd.Entity;
import de.jaltalio.cs.uebb.tools.dtd.IncludingCharBuffer;
import de.jaltalio.cs.uebb.tools.dtd.MarkupDecl;
import de.jaltalio.cs.uebb.tools.dtd.NmToken;
import de.jaltalio.cs.uebb.tools.dtd.Notation;
import de.jaltalio.cs.uebb.tools.dtd.PI;
import de.jaltalio.cs.uebb.tools.dtd.TextDecl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/** DTD parser.
 * <p>Hand-written recursive descent parser for DTDs. Parameter entity
 * references are expanded by pushing their replacement text into the
 * input buffer.</p>
 */
public class DTDParser {
  /** Character buffer that can have sub-buffers.
   * <p>This is for character references and parameter entity references.</p>
   */
  protected IncludingCharBuffer in;
  /** Table of parameter entity names and replacement texts.
   */
  protected Hashtable<String, String> pe = new Hashtable<String, String>();
  /** Table of parameter entity names that declare nice grammar trees.
   */
  protected Hashtable<String, Element.Content.CP> nicePE =
      new Hashtable<String, Element.Content.CP>();
  /** Public ID of current input source.
   */
  protected String publicId;
  /** System ID of current input source.
   */
  protected String systemId;
  /** Current line number in current input source.
   */
  private int line = 1;
    
  /** Creates a DTD parser based on a character input source and a set of
   * files that have been read.
   * @param in character input source.
   * @param sourceFiles set of files that have been read for this DTD and will
   * be expanded to include all external DTD files.
   */
  public DTDParser(Reader in, Set<File> sourceFiles) {
    this.in = new IncludingCharBuffer(in);
    this.sourceFiles = sourceFiles;
  }
    
  /** Clears the tables of PEs.
   */
  public void clear() {
    // Both tables are emptied together, so no tree is left for a name that pe no longer holds.
    pe.clear();
    nicePE.clear();
  }
    
  /** Declares a parameter entity.
   * <p>A declared entity can be used by calling {@link #resolve} with the
   * same name.</p>
   * @param name name of the entity.
   * @param value replacement value of the entity.
   */
  public void declare(String name, String value) {
    // The text is stored before the tree parse is tried, so the entity can be resolved even when
    // its value is not a content particle.
    pe.put(name, value);
    // The main buffer is swapped for one over the entity value and restored in the finally block,
    // so parsing the value never consumes from the DTD being read.
    IncludingCharBuffer backup = in;
    try {
      in = new IncludingCharBuffer(new StringReader(value)); 
      // A value counts as a tree only when one content particle covers all of it; otherwise
      // niceEntityValue throws and only the text is kept.
      Element.Content.CP niceEntityValue = niceEntityValue();
      if (niceEntityValue != null)
        nicePE.put(name, niceEntityValue);
    }
    catch (ANTLRException e) {
      // not a content particle; the entity is kept only as text
    }
    finally {
      in = backup;
    }
  }
    
  /** Resolves a parameter entity.
   * <p>This pushes the replacement text of the parameter entity to the
   * input buffer. The declaration needs to have occured before this
   * method is called.</p>
   * @param name name of the entity.
   * @param space specifies whether the replacement text is surrounded by
   * spaces.
   * @exception RecognitionException The entity is not declared.
   */
  public void resolve(String name, boolean space)
    throws RecognitionException {
    String value = pe.get(name);
    if (value == null)
      throw new RecognitionException
        ("undefined parameter entity: " + name);
    // Padding keeps the replacement text from joining the tokens around it: "x%e;" with e declared
    // as "y" reads as "x y ".
    if (space)
      value = " " + value + " ";
    include(value);
  }
    
  /** Pushes a string into the input buffer.
   * @param string Value to push into the input buffer.
   */
  protected void include(String string) {
    in.include(string.toCharArray());
  }
    
  /** Expands all parameter entities in a string.
   * This does not happen automatically by calling resolve(),
   * so this needs to be called for all strings that are parsed as markup
   * declarations.
   * @param context String the entities of which to replace..
   * @exception RecognitionException there is a syntax error in the string.
   */
  public String getReplacementText(String context)
    throws RecognitionException {
    StringBuffer buf = new StringBuffer();
    boolean space = false;
    int n = context.length();
    for (int i = 0; i < n; i++) {      
      char c = context.charAt(i);
      switch (c) {
      case '%': {
        // A '%' followed by whitespace or another '%' is not a reference and is copied as is, as
        // in "<!ENTITY % x ...".
        if (sSet.contains(context.charAt(i + 1))) {
          buf.append(c);
          space = false;
          break;
        }
          
        // The entity name runs up to the next ';'.
        int k = context.indexOf(';', i + 1);          
        String name = context.substring(i + 1, k);
        String replacementText = pe.get(name);
        if (replacementText == null)
          throw new RecognitionException
            ("undefined parameter entity: " + name);
        // Padding matches resolve(name, true): with x declared as "a|b", "(%x;)" becomes "( a|b
        // )".
        buf.append(" ");
        buf.append(replacementText);
        buf.append(" ");
        i = k;
        break;
      }

      // Runs of whitespace collapse to one space, so "a \n\t b" gives "a b".
      case ' ':
      case '\n':
      case '\r':
      case '\t':
        if (space)
          break;
        buf.append(' ');
        space = true;
        break;          

      case '&': {
        // A character reference becomes its character, so "&#65;" and "&#x41;" both give 'A'.
        if (n > (i + 1) && context.charAt(i + 1) == '#') {
          int k = context.indexOf(';', i + 2);
          String num = context.substring(i + 2, k);
          if (num.startsWith("x"))
            buf.append((char)Integer.parseInt(num.substring(1), 16));
          else
            buf.append((char)Integer.parseInt(num));
          i = k;
          break;
        }
        // not a character reference: copied as is
      }

      default:
        buf.append(c);
        space = false;
      }
    }
        
    return buf.toString();
  }

  /** Sets the public ID of the input source.
   * @param publicId public ID.
   */
  public void setPublicId(String publicId) {
    this.publicId = publicId;
  }

  /** Gets the public ID of the input source.
   * @return public ID.
   */
  public String getPublicId() {
    return publicId;
  }

  /** Sets the system ID of the input source and adds it to the list of source
   * files.
   * @param systemId system ID.
   */
  public void setSystemId(String systemId) {
    // Every system ID that is set is recorded as a source file.
    this.systemId = systemId;
    if (systemId != null)
      sourceFiles.add(new File(systemId));
  }

  /** Gets the system ID of the input source.
   * @return system ID.
   */
  public String getSystemId() {
    return systemId;
  }
    
  /** Parses a DTD.
   * @param in input source for the DTD.
   * @param publicId public ID for the DTD.
   * @param systemId system ID for the DTD.
   * @param sourceFiles list of source files for the DTD.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  public static DTD parse(Reader in, String publicId, String systemId,
                          Set<File> sourceFiles)
    throws CharStreamException, RecognitionException {
    DTDParser parser = new DTDParser(in, sourceFiles);
    parser.setPublicId(publicId);
    parser.setSystemId(systemId);
    // The IDs are set first because the DTD takes them and relative external paths are resolved
    // against systemId.
    DTD dtd = parser.dtd();
    return dtd;
  }

  /** Looks ahead and checks whether a character is at the next position in
   * the stream.
   * @param c character to check.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final boolean lookahead(char c) throws CharStreamException {
    return lookahead(1, c);
  }

  /** Looks ahead and checks whether a character is at the nth position in the
   * stream.
   * @param k number of characters to look ahead.
   * @param c character to check.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final boolean lookahead(int k, char c) throws CharStreamException {
    // k counts from 1, which is the next character.
    if (in.LA(k) == c)
      return true;
    else
      return false;
  }
    
  /** Looks ahead and checks whether a character string is at the next position
   * in the stream.
   * @param string string to check.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final boolean lookahead(String string) throws CharStreamException {
    int n = string.length();
    for (int i = 0; i < n; i++) {
      if (in.LA(i + 1) != string.charAt(i))
        return false;
    }
    return true;
  }
    
  /** Looks ahead and checks whether a character from a character set is at the
   * next position in the stream.
   * @param s character set to check.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final boolean lookahead(CharSet s) throws CharStreamException {
    return lookahead(1, s);
  }
    
  /** Looks ahead and checks whether a character from a character set is at the
   * nth position in the stream.
   * @param k number of characters to look ahead.
   * @param s character set to check.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final boolean lookahead(int k, CharSet s) throws CharStreamException {
    return s.contains(in.LA(k));
  }
    
  /** Looks ahead, checks whether a character is at the next position in the
   * stream, and consumes the character if it matches.
   * @param c character to check.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final boolean matchahead(char c) throws CharStreamException {
    if (lookahead(c)) {
      consume();
      return true;
    }
    else
      return false;
  }
    
  /** Looks ahead, checks whether a character string is at the next position
   * in the stream, and consumes the string if it matches.
   * @param string string to check.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final boolean matchahead(String string)
    throws CharStreamException {
    if (lookahead(string)) {
      int i = string.length();
      while (i-- > 0)
        consume();
      return true;
    }
    else
      return false;
  }
    
  /** Looks ahead, checks whether a character from a character set is at the
   * next position in the stream, and consumes the character if it
   * matches.
   * @param s character set to check.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final boolean matchahead(CharSet s) throws CharStreamException {
    if (lookahead(s)) {
      consume();
      return true;
    }
    else
      return false;
  }
    
  /** Consumes a character that equals a given character and throws an
   * exception when it is not.
   * @param c character to consume.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Character that was consumed did not equal
   * the given character.
   */
  protected final void match(char c)
    throws CharStreamException, RecognitionException {
    if (in.LA(1) != c)
      throw new RecognitionException("\'" + c + "\' expected");
    consume();
  }
    
  /** Consumes a string and throws an exception when the string is not at the
   * next position in the stream.
   * @param string string to consume.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException String was not at current position in the
   * stream.
   */
  protected final void match(String string)
    throws RecognitionException, CharStreamException {
    int n = string.length();
    // Every character is checked before any is consumed, so a failed match leaves the input where
    // it was; the message shows the unmatched rest of the string.
    for (int i = 0; i < n; i++) {
      if (in.LA(i + 1) != string.charAt(i)) {
        throw new RecognitionException("\"" + string.substring(i) +
                                       "\" expected, found '" +
                                       in.LA(1) + "'",
                                       systemId, line);
      }
    }
    int i = string.length();
    while (i-- > 0)
      consume();
  }
      
  /** Consumes a character from the given character set and throws an exception
   * when the next character is not from this character set.
   * @param s character set to consume from.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Next character cannot be consumed.
   */
  protected final char match(CharSet s)
    throws RecognitionException, CharStreamException {
    char c = in.LA(1);
    if (!s.contains(c))
      throw new RecognitionException(s + " expected, found \'" + c + "\'");
    consume();
    return c;
  }
    
  /** Consumes one character from the input stream.
   * Unlike {@link #consume}, this method returns the consumed character.
   * @return consumed character.
   * @exception CharStreamException Error in reading from the source stream.
   */    
  protected final char match() throws CharStreamException {
    // Consumes without any check, including the end-of-input marker.
    char c = in.LA(1);
    consume();
    return c;
  }
    
  /** Matches everything up to a certain string. If the string is not found
   * in the stream, this is an error.
   * @param string the string to look for.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException End of stream has been reached before the
   * given string.
   */
  protected String matchUpto(String string)
    throws CharStreamException, RecognitionException {
    StringBuffer buf = new StringBuffer();
    // The terminating string is left in the input for the caller to match.
    while (!lookahead(string)) {
      char c = in.LA(1);
      // '\uffff' marks the end of the input
      if (c == '\uffff')
        throw new RecognitionException("\"" + string + "\" expected");
      consume();
      buf.append(c);
    }
    return buf.toString();
  }
    
      
  /** Skips everything up to a certain string. If the string is not found
   * in the stream, this is an error.
   * @param string the string to look for.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException End of stream has been reached before the
   * given string.
   */
  protected void skipUpto(String string)
    throws CharStreamException, RecognitionException {
    while (!lookahead(string)) {
      char c = in.LA(1);
      if (c == '\uffff')
        throw new RecognitionException("\"" + string + "\" expected");
      consume();
    }
  }
    
  /** Consumes one character from the input stream, applies the input from
   * included sources, and updates the current line number.
   * @exception CharStreamException Error in reading from the source stream.
   */
  protected final void consume()
    throws CharStreamException {
    // Every '\n' passing through the buffer is counted, including those in pushed replacement
    // text.
    if (in.LA(1) == '\n')
      line++;
    in.consume();
  }
    
  /** Parses a DTD.
   * @return DTD found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  public DTD dtd() throws CharStreamException, RecognitionException {
    DTD dtd = new DTD(publicId, systemId);
    // Only a leading "<?xml" is a text declaration; any other "<?" becomes a processing
    // instruction in extSubset.
    if (lookahead("<?xml"))
      dtd.setTextDecl(textDecl());
    extSubset(dtd);
    return dtd;
  }
    
  /** Parses a text declaration.
   * @return TextDecl found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected TextDecl textDecl()
    throws CharStreamException, RecognitionException {
    match("<?xml");
    s();
    String version = null;
    if (lookahead("version")) {
      version = versionInfo();
    }
    sOpt();
    String encoding = null;
    if (lookahead("encoding")) {
      encoding = encodingDecl();
    }
    sOpt();
    match("?>");
    return new TextDecl(version, encoding);
  }
    
  /** Parses version info.
   * @return Version info found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String versionInfo()
    throws CharStreamException, RecognitionException {
    match("version");
    eq();
    String version;
    if (matchahead('\'')) {
      version = versionNum();
      match('\'');
    }
    else if (matchahead('\"')) {
      version = versionNum();
      match('\"');        
    }
    else {
      throw new RecognitionException("version number expected");
    }    
    return version;
  }

  /** '=' with optional spaces around.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected final void eq()
    throws CharStreamException, RecognitionException {
    sOpt();
    match('=');
    sOpt();
  }
    
  /** Set of allowed version number characters.
   */
  protected final CharSet versionNumSet = new CharSet() {
      public boolean contains(char c) {
        if ((c >= 'a' && c <= 'z') ||
            (c >= 'A' && c <= 'Z') ||
            (c >= '0' && c <= '9') ||
            c == '-' ||
            c == '_' ||
            c == '.' ||
            c == ':')
          return true;
        else
          return false;
      }
      public String toString() {
        return "[a-zA-Z0-9_.:-]";
      }
    };
    
  /** Parses a version number.
   * @return Version number found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String versionNum()
    throws CharStreamException, RecognitionException {
    StringBuffer buf = new StringBuffer();
    // At least one character is required.
    do {
      buf.append(match(versionNumSet));
    }
    while (lookahead(versionNumSet));
    return buf.toString();
  }
    
  /** Parses an encoding declaration.
   * @return Encoding declaration found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String encodingDecl()
    throws CharStreamException, RecognitionException {
    match("encoding");
    eq();
    String encoding;
    if (matchahead('\'')) {
      encoding = encName();
      match('\'');
    }
    else if (matchahead('\"')) {
      encoding = encName();
      match('\"');
    }
    else {
      throw new RecognitionException("encoding name expected");
    }
    return encoding;
  }
    
  /** ASCII letter.
   */
  protected final CharSet asciiLetterSet = new CharSet() {
      public boolean contains(char c) {
        if ((c >= 'a' && c <= 'z') ||
            (c >= 'A' && c <= 'Z'))
          return true;
        else
          return false;
      }
      public String toString() {
        return "[a-zA-Z]";
      }
    };

  /** Allowed characters in encoding name.
   */
  protected final CharSet encNameSet = new CharSet() {
      public boolean contains(char c) {
        if ((c >= 'a' && c <= 'z') ||
            (c >= 'A' && c <= 'Z') ||
            (c >= '0' && c <= '9') ||
            c == '-' ||
            c == '_' ||
            c == '.')
          return true;
        else
          return false;
      }
      public String toString() {
        return "[a-zA-Z0-9_.-]";
      }
    };
    
  /** Parses an encoding name.
   * @return Encoding name found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String encName()
    throws CharStreamException, RecognitionException {
    StringBuffer buf = new StringBuffer();
    // An encoding name must start with an ASCII letter.
    buf.append(match(asciiLetterSet));
    while (lookahead(encNameSet))
      buf.append(match(encNameSet));
    return buf.toString(); 
  }
    
  /** Whitespace characters.
   * This is the same as {@link #sNoPESet}, plus the PE character.
   */
  protected final CharSet sSet = new CharSet() {
      public boolean contains(char c) {
        if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '%')
          return true;
        else
          return false;
      }
      
      public String toString() {
        return "whitespace";
      }
    };
    
  /** Whitespace characters except for PE character.
   */
  protected final CharSet sNoPESet = new CharSet() {
      public boolean contains(char c) {
        if (c == ' ' || c == '\t' || c == '\n' || c == '\r')
          return true;
        else
          return false;
      }
      
      public String toString() {
        return "whitespace";
      }
    };

  /** One or more spaces; PE references in between are resolved.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected void s()
    throws CharStreamException, RecognitionException {
    // A '%' followed by a name initial is a parameter entity reference and is expanded in place
    // with surrounding spaces. A '%' followed by anything else ends the run and is left
    // unconsumed, which is how "<!ENTITY % name" keeps its '%' for entityDecl. Any other character
    // outside sSet on entry makes match(sSet) throw, so at least one space or reference is
    // required.
    while (true) {
      if (lookahead(1, '%')) {
        if (lookahead(2, initialSet))
          resolve(peRef(), true);
        else
          break;
      }
      else
        match(sSet);
      if (!lookahead(sSet))
        break;
    }
  }
    
  /** Spaces and PE references, optionally.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected void sOpt()
    throws CharStreamException, RecognitionException {
    if (lookahead(sSet))
      s();
  }

  /** One or more spaces but no PEs.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected void sNoPE()
    throws CharStreamException, RecognitionException {
    do {
      match(sNoPESet);
    }
    while (lookahead(sNoPESet));    
  }
    
  /** Spaces but no PEs, optionally.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected void sOptNoPE()
    throws CharStreamException, RecognitionException {
    if (lookahead(sNoPESet))
      sNoPE();    
  }
    
  /** the external subset.
   * @param dtd DTD to add the external subset to.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected void extSubset(DTD dtd)
    throws CharStreamException, RecognitionException {        
    // The loop ends at the first character that is not "<!", "<?" or whitespace, such as the "]]>"
    // closing an INCLUDE section or the end of input; the caller checks what follows.
    while (true) {
      if (lookahead("<!")) {
        // "<![" opens a conditional section; any other "<!" is a declaration.
        if (lookahead(3, '[')) {
          conditionalSection(dtd);
        }
        else {
          dtd.addMarkup(markupDecl());
        }
      }
      else if (lookahead("<?")) {
        dtd.addPI(pi());
      }
      else if (!lookahead(sSet))
        break;
      else {
        s();
      }
    }
  }
    
  /** A conditional section in the external or parameter entity.
   * @param dtd DTD to add the conditional section(s) to.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected void conditionalSection(DTD dtd)
    throws CharStreamException, RecognitionException {
    match("<![");
    sOpt();
    if (matchahead("INCLUDE")) {
      sOpt();
      match('[');
      // Included content belongs to the same DTD; extSubset returns at the "]" of "]]>", which is
      // matched below.
      extSubset(dtd);
    }
    else if (matchahead("IGNORE")) {
      sOpt();
      match('[');
      // Ignored content is skipped up to the first "]]>".
      skipUpto("]]>");
    }
    else
      throw new RecognitionException
        ("\"INCLUDE\" or \"IGNORE\" expected");
    match("]]>");
  }
    
  /** Processing instructions.
   * @return PI found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected PI pi()
    throws CharStreamException, RecognitionException {
    match("<?");
    String target = name();
    String text;
    if (lookahead(sSet)) {
      s();
      text = matchUpto("?>");
    }
    else
      text = null;
    match("?>");
    return new PI(target, text);
  }
    
    
  /** First name characters.
   */
  protected final CharSet initialSet = new CharSet() {
      public boolean contains(char c) {
        return c == ':' || Character.isJavaIdentifierStart(c);
      }
      public String toString() {
        return "name initial";
      }
    };
    
  /** Name characters.
   */
  protected final CharSet nameSet = new CharSet() {
      public boolean contains(char c) {
        return c == ':' || c == '.' || c == '-' ||
          Character.isJavaIdentifierPart(c);
      }
      public String toString() {
        return "name character";
      }
    };
    
  /** Parses an XML 1.0 name.
   * @return name found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String name()
    throws CharStreamException, RecognitionException {
    StringBuffer buf = new StringBuffer();
    // Names start with ':' or a Java identifier start character and go on with those plus '.', '-'
    // and Java identifier parts; nmtoken drops the start rule.
    buf.append(match(initialSet));
    while (lookahead(nameSet))
      buf.append(match());
    return buf.toString();
  }
    
  /** Parses an XML 1.0 nmtoken.
   * @return nmtoken found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String nmtoken()
    throws CharStreamException, RecognitionException {
    StringBuffer buf = new StringBuffer();
    buf.append(match(nameSet));
    while (lookahead(nameSet))
      buf.append(match());
    return buf.toString();
  }
    
  /** Markup declarations within the DTD.
   * @return MarkupDecl found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected MarkupDecl markupDecl()
    throws CharStreamException, RecognitionException {
    if (lookahead("<!ELEMENT"))
      return elementDecl();
    else if (lookahead("<!ATTLIST"))
      return attlistDecl();
    else if (lookahead("<!ENTITY"))
      return entityDecl();
    else if (lookahead("<!NOTATION"))
      return notationDecl();
    else if (lookahead("<?"))
      return pi();
    else if (lookahead("<!--"))
      return comment();
    else
      throw new RecognitionException
        ("markup declaration expected");
  }

  /** Comment.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Comment comment()
    throws CharStreamException, RecognitionException {
    match("<!--");
    // matchUpto stops at the first "--" and "-->" must follow, so "--" inside a comment is a
    // syntax error.
    String content = matchUpto("--");
    match("-->");
    return new Comment(content);
  }
    
  /** ELEMENT declaration.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Element elementDecl()
    throws CharStreamException, RecognitionException {
    match("<!ELEMENT");
    s();
    String name = name();
    s();
    Element.Content content = content();
    sOpt();
    match(">");
    return new Element(name, content);    
  }

  /** Content type of an element.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Element.Content content()
    throws CharStreamException, RecognitionException {
    if (matchahead("EMPTY"))
      return Element.Content.EMPTY;
    else if (matchahead("ANY"))
      return Element.Content.ANY;
    else if (matchahead('(')) {
      sOptNoPE();
      // Object, because mixed() and children() return different types.
      Object content;
      if (lookahead("#PCDATA"))
        content = mixed();
      else
        content = children();
      match(')');
      if (content instanceof Element.Content.Mixed) {
        Element.Content.Mixed mixed = (Element.Content.Mixed)content;
        // Mixed content that lists element names must end in ")*"; a bare "(#PCDATA)" takes an
        // optional '*'.
        if (mixed.countChildren() > 0 || lookahead('*'))
          match('*');
      }
      else if (content instanceof Element.Content.CP)
        content = modifierOpt((Element.Content.CP)content);
      return (Element.Content)content;
    }
    else {
      throw new RecognitionException
        ("content declaration expected");
    }
  }
    
  /** Mixed content of an element.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Element.Content.Mixed mixed()
    throws CharStreamException, RecognitionException {
    match("#PCDATA");
    sOpt();
    ArrayList<String> children = new ArrayList<String>();
    while (!lookahead(')')) {
      if (!matchahead('|')) {
        throw new RecognitionException
          ("mixed content declaration expected");
      }
      sOpt();
      children.add(name());
      sOpt();
    }
    return new Element.Content.Mixed
      (children.toArray(new String[children.size()]));
  }

  /** Contentparticle of an element.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Element.Content.CP children()
    throws CharStreamException, RecognitionException {
    ArrayList<Element.Content.CP> children = new ArrayList<Element.Content.CP>();
    addCP(children);

    // A group is either a sequence or a choice; once one separator kind is seen, the other is
    // rejected.
    boolean seq = false;
    boolean choice = false;
    while (true) {    
      // Only plain whitespace is skipped here; a '%' is left for cp(), which may keep it as an
      // Abbrev instead of expanding it.
      sOptNoPE();
      
      if (lookahead(')')) {
        Element.Content.CP[] content = children.toArray
          (new Element.Content.CP[children.size()]);
        // A group with one particle is returned unwrapped, so "(a)" yields the Singleton for a.
        if (content.length == 1) {
          return content[0];
        }
        else if (seq) {
          return new Element.Content.CP.Sequence(content);
        }
        else if (choice) {
          return new Element.Content.CP.Choice(content);
        }
        else {
          throw new RecognitionException
            ("illegal state", systemId, line);
        }
      }
      else if (lookahead(',')) {
        if (choice)
          throw new RecognitionException("'|' expected");
        match(',');
        seq = true;
      }
      else if (lookahead('|')) {
        if (seq)
          throw new RecognitionException("',' expected");
        match('|');
        choice = true;        
      }
      else if (lookahead('%')) {
        if (!choice)
          seq = true;
      }
      else if (!lookahead('(') && !lookahead(initialSet)) {
        throw new RecognitionException
          ("',', '|' or ')' expected", systemId, line);
      }
      sOptNoPE();
      addCP(children);
    }
  }
    
  /** Adds a Content.CP to a content model.
   * @param children List of Content.CPs. The newly created Content.CP is added
   * to this list.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  private void addCP(ArrayList<Element.Content.CP> children)
    throws CharStreamException, RecognitionException {
    Element.Content.CP child = cp();
    if (child != null)
      children.add(child);
  }
    
  /** Content Particle.
   * @return Content particle.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Element.Content.CP cp()
    throws CharStreamException, RecognitionException {
    Element.Content.CP content;
    if (matchahead('(')) {
      sOptNoPE();
      if (lookahead("#PCDATA")) {
        // A nested mixed group becomes a choice of its element names without #PCDATA itself, so
        // "(#PCDATA|a|b)" gives Choice(a, b).
        Element.Content.Mixed mixed = mixed();
        String [] names = mixed.getChildren();
        Element.Content.CP[] children = new Element.Content.CP[names.length];
        for (int i = 0; i < names.length; i++)
          children[i] = new Element.Content.CP.Singleton(names[i]);
        content = new Element.Content.CP.Choice(children);
      }
      else {        
        content = children();
      }      
      match(')');
    }
    else if (lookahead('%')) {
      String pe = peRef();
      // A PE whose value parsed as a tree stays one Abbrev particle holding both the name and the
      // tree, instead of being expanded.
      Element.Content.CP nice = nicePE.get(pe);
      if (nice == null) {
        // no content particle known for this PE: parse its text inline
        resolve(pe, true);
        // The leading pad space from resolve is skipped here and the trailing one in the finally
        // block, so the separator after the reference is seen next, even when the inner parse
        // fails.
        sOptNoPE();

        try {
          return cp();
        }
        finally {
          sOptNoPE();
        }
      }
      content = new Element.Content.CP.Abbrev(pe, nice);
    }
    else {
      // name() fails on its first character before consuming anything, so null here means no
      // particle, with the input unchanged; addCP drops it.
      try {
        content = new Element.Content.CP.Singleton(name());
      }
      catch (RecognitionException e) {
        content = null;
      }
    }
    content = modifierOpt(content);
    return content;
  }
    
  /** Modifier for a Content.CP.
   * @param cp Content.CP to modify.
   * @return Input Content.CP with modifier, if existing.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Element.Content.CP modifierOpt(Element.Content.CP cp)
    throws CharStreamException, RecognitionException {
    // The modifier codes passed to modify are 0 for '?', 1 for '*' and 2 for '+'.
    if (matchahead('?'))
      return cp.modify(0);
    else if (matchahead('*'))
      return cp.modify(1);
    else if (matchahead('+'))
      return cp.modify(2);
    else
      return cp;
  }
    
  /** ENTITY declaration.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Entity entityDecl()
    throws CharStreamException, RecognitionException {
    match("<!ENTITY");
    s();
    boolean parameter;
    // The s() above stopped at this '%' because a space follows it, not a name.
    if (matchahead('%')) {
      s();
      parameter = true;
    }
    else
      parameter = false;
    String name = name();
    s();
    String content;
    String raw;
    if (lookahead("SYSTEM") || lookahead("PUBLIC")) {
      File systemId = externalId();
      if (!parameter && lookahead(sSet)) {
        s();
        if (matchahead("NDATA")) {
          s();
          name();
        }
      }
      // External content is the whole file text and has no raw form; an NDATA notation name is
      // parsed but not kept.
      content = externalEntityValue(systemId.toString());
      raw = null;
    }
    else {
      content = entityValue();
      // raw is the value with parameter entities and character references expanded and whitespace
      // collapsed.
      raw = getReplacementText(content);
    }      
    sOpt();
    match('>');
    // Only parameter entities enter the PE table, and only after the closing '>' has matched. The
    // stored text is the literal value with its references still in place, so nested references
    // are expanded when that text is read again.
    if (parameter)
      declare(name, content);
    return new Entity(parameter, name, new Entity.Value(content, raw));
  }
    
  /** SYSTEM or PUBLIC identifier.
   * @return File found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected File externalId()
    throws CharStreamException, RecognitionException {
    File systemId;
    if (lookahead("SYSTEM")) {
      match("SYSTEM");
      s();
      // The system literal is read like an attribute value, so '<' and '&' are rejected in it.
      String id = attValue();
      systemId = new File(id);
    }
    else if (lookahead("PUBLIC")) {
      // PUBLIC identifiers are rejected even when a system literal follows.
      throw new RecognitionException
        ("PUBLIC reference id not supported",
         this.systemId, line);
    }
    else
      systemId = null;
    return systemId;
  }

  /** Entity value..
   * @return Entity value.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String entityValue()
    throws CharStreamException, RecognitionException {
    StringBuffer buf = new StringBuffer();
    char term;
    if (matchahead('\''))
      term = '\'';
    else if (matchahead('"'))
      term = '"';
    else
      throw new RecognitionException("entity value expected");
    // References are checked to be well-formed but kept as text: "&amp;" stays "&amp;" and "%x;"
    // stays "%x;". The other quote character is ordinary text, so 'a"b' gives a"b.
    while (true) {
      if (matchahead(term)) {
        break;
      }
      else if (lookahead('\uffff')) {
        throw new RecognitionException("end of entity value expected");
      }
      else if (lookahead("&#")) {
        match("&#");
        buf.append("&#");
        buf.append(nmtoken());
        match(';');
        buf.append(';');
      }
      else if (lookahead('&')) {
        buf.append('&');
        buf.append(eRef());
        buf.append(';');
      }
      else if (lookahead('%')) {
        buf.append('%');
        buf.append(peRef());
        buf.append(';');
      }
      else {
        buf.append(match());
      }
    }
    return buf.toString();
  }

  /**
   * Replaced by the constructor argument, so files read are added to the caller's set.
   */
  private Set<File> sourceFiles = new HashSet<File>();

  /** Reads an external entity and returns its value.
   * @param systemId system ID of the entity.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String externalEntityValue(String systemId)
    throws CharStreamException, RecognitionException {
    String savedSystemId = this.systemId;
    int savedLine = line;
    try {
      // While the file is read, systemId and line describe the entity file; the finally block
      // restores the declaring source's values on every path.
      line = 1;
      File file = new File(systemId);
      // A relative path that does not exist from the working directory is taken relative to the
      // directory of the current source: with "/dtd/main.dtd" current, "sub.ent" becomes
      // "/dtd/sub.ent".
      if (!file.isAbsolute() && !file.exists())
        systemId = new File(new File(savedSystemId).getParent(),
                            systemId).getAbsolutePath();
      this.systemId = systemId;
      // The file is recorded before it is opened, so one that cannot be opened is still listed.
      sourceFiles.add(new File(this.systemId));
      // FileReader decodes with the platform default charset; each read() yields one UTF-16 unit,
      // or -1 at the end.
      FileReader in = new FileReader(systemId);
      try {
        StringBuffer buf = new StringBuffer();
        while (true) {
          int i = in.read();
          if (i < 0)
            break;
          buf.append((char)i);
        }
        return buf.toString();
      }
      finally {
        in.close();
      }
    }
    catch (FileNotFoundException e) {
      // A missing file is reported at the declaring source and line, which the saved values hold.
      throw new RecognitionException("external ID cannot be found: " +
                                     e.getMessage(),
                                     savedSystemId, savedLine);
    }
    catch (IOException e) {
      throw new RecognitionException("error while reading " + systemId +
                                     ": " +
                                     e.getMessage(),
                                     systemId, line);
    }
    finally {
      this.systemId = savedSystemId;
      this.line = savedLine;
    }
  }

    
  /** Entity reference.
   * @return entity name found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String eRef()
    throws CharStreamException, RecognitionException {
    match('&');
    String name = name();
    match(';');
    return name;
  }
    
  /** Parameter entity reference.
   * @return PE name found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String peRef()
    throws CharStreamException, RecognitionException {
    match('%');
    String name = name();
    match(';');
    return name;
  }
    
  /** NOTATION declaration.
   * This is not supported.
   * @exception RecognitionException Always.
   */
  protected Notation notationDecl()
    throws RecognitionException {
    throw new RecognitionException("NOTATION not supported", systemId, line);
  }

  /** ATTLIST declaration.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Attlist attlistDecl()
    throws CharStreamException, RecognitionException {
    match("<!ATTLIST");
    s();
    String name = name();
    s();
    Attlist attList = new Attlist(name);
    // Each attDef ends with optional whitespace, so the loop next sees either another name or '>'.
    while (lookahead(initialSet)) {
      attList.add(attDef());
    }
    sOpt();
    match('>');
    return attList;
  }
    
  /** Attribute definition.
   * @return AttDef found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected AttDef attDef()
    throws CharStreamException, RecognitionException {
    String name = name();
    s();
    AttDef.AttType type = attType();
    s();
    AttDef.DefaultDecl defaultDecl = defaultDecl();
    sOpt();
    return new AttDef(name, type, defaultDecl);
  }
    
  /** Attribute type.
   * @return AttType found.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected AttDef.AttType attType()
    throws CharStreamException, RecognitionException {
    if (matchahead("CDATA"))
      return AttDef.AttType.CDATA;
    else if (matchahead("IDREFS"))
      return AttDef.AttType.IDREFS;
    else if (matchahead("IDREF"))
      return AttDef.AttType.IDREF;
    else if (matchahead("ID"))
      return AttDef.AttType.ID;
    else if (matchahead("ENTITIES"))
      return AttDef.AttType.ENTITIES;
    else if (matchahead("ENTITY"))
      return AttDef.AttType.ENTITY;    
    else if (matchahead("NMTOKENS"))
      return AttDef.AttType.NMTOKENS;
    else if (matchahead("NMTOKEN"))
      return AttDef.AttType.NMTOKEN;    
    else if (matchahead('(')) {
      ArrayList<NmToken> tokens = new ArrayList<NmToken>();
      while (true) {
        sOpt();
        // An enumeration holds one or more name tokens separated by '|'.
        tokens.add(new NmToken(nmtoken()));
        sOpt();
        if (matchahead(')'))
          break;
        match('|');
      }
      return new AttDef.AttType.Enumeration
        (tokens.toArray(new NmToken[tokens.size()]));
    }
    else
      throw new RecognitionException("attribute type expected");
  }
    
  /** Default declaration.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected AttDef.DefaultDecl defaultDecl()
    throws CharStreamException, RecognitionException {
    if (matchahead("#REQUIRED"))
      return AttDef.DefaultDecl.REQUIRED;
    else if (matchahead("#IMPLIED"))
      return AttDef.DefaultDecl.IMPLIED;
    boolean fixed;
    // "#FIXED" must be followed by whitespace and a value; with no keyword the value is a plain
    // default.
    if (matchahead("#FIXED")) {
      s();
      fixed = true;
    }
    else
      fixed = false;
    String value = attValue();
    return new AttDef.DefaultDecl.Value(fixed, value);
  }
    
  /** Attribute value. References (&amp;) are not supported, and '&lt;' is
   * not allowed.
   * @return Attribute value.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected String attValue()
    throws CharStreamException, RecognitionException {
    char term;
    if (matchahead('\''))
      term = '\'';
    else if (matchahead('\"'))
      term = '\"';
    else
      throw new RecognitionException("attribute value expected");
    StringBuffer buf = new StringBuffer();
    // Inside the quotes '<' and '&' are errors; everything else, including the other quote
    // character, is copied.
    while (true) {      
      if (lookahead('<'))
        throw new RecognitionException
          ("'<' not allowed in attribute value");
      if (matchahead(term))
        break;
      if (lookahead('\uffff'))
        throw new RecognitionException("end of attribute value expected");
      if (lookahead('&'))
        throw new RecognitionException
          ("'&' not supported in attribute value");
      else
        buf.append(match());
    }
    return buf.toString();
  }
    
  /** Parses for entity declarations with a tree-like content model.
   * @return Entity tree model.
   * @exception CharStreamException Error in reading from the source stream.
   * @exception RecognitionException Syntax error in the DTD.
   */
  protected Element.Content.CP niceEntityValue()
    throws CharStreamException, RecognitionException {
    inNiceEntity++;
    try {
      Element.Content.CP cp = cp();
      // the whole entity value must be consumed
      match('\uffff');
      return cp;
    }
    finally {
      inNiceEntity--;
    }
  }
    
  private int inNiceEntity;
    
  /** Returns the set of files that have been read for this and the
   * external DTDs.
   * @return set of read files.
   */
  public Set<File> getSourceFiles() {
    // This is the set passed to the constructor, not a copy.
    return sourceFiles;
  }

  /** Set of characters.
   */
  protected interface CharSet {
    /**
     * @param c character to check.
     * @return whether the character is in the set.
     */
    boolean contains(char c);
  }
  
}
