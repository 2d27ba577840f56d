/*
 * Builds a DTD from a reader with a DTDParser that starts from an empty set, after giving the
 * parser the supplied public and system identifiers.
 */
package de.jaltalio.cs.uebb.tools.dtd;

import antlr.CharStreamException;
import antlr.RecognitionException;

import com.norlator.xml.DTDParser;

import java.io.Reader;
import java.util.HashSet;

/**
 * Simple wrapper around DTDParser.
 */
public class TunedDTDParser extends DTDParser
{
  // --- BEGIN public instance methods ---

  public TunedDTDParser( Reader in)
  {
    super( in, new HashSet());
  }

  public static DTD parse( Reader in, String publicId, String systemId)
   throws CharStreamException, RecognitionException
  {
    // The identifiers are set before dtd() is called, so they are in place before parsing begins.
    DTDParser parser = new TunedDTDParser(in);
    parser.setPublicId(publicId);
    parser.setSystemId(systemId);
    return parser.dtd();
  }
  // --- END public instance methods ---
}
