package com.norlator.util.tdom;

import de.jaltalio.cs.uebb.tools.tdom.EncodingOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An encoding stream that extends the functionality of
 * {@link EncodingOutputStream} by the method
 * {@link #writeStringUncached(String)}. In addition, the streams encoding is
 * utf8 on all platforms now.
 */
public class ExtendedEncodingOutputStream extends EncodingOutputStream
{
  public ExtendedEncodingOutputStream(OutputStream out)
  {
    super(out);
  }

  /**
   * This method writes the String s into the stream in UTF8 encoding.
   * <BR>
   * <BR>
   * Note that identical strings will be written to the stream as often as they
   * appear. There is no caching involved by this method.
   * 
   * @param s
   *          the string to write
   * @throws IOException
   */
  public void writeStringUncached(String s) throws IOException
  {
    byte[] code = s.getBytes("UTF8");
    // The prefix counts UTF-8 bytes, not chars: "é" is one char but two bytes. readStringUncached
    // reads exactly this many bytes.
    writeInt(code.length);
    out.write(code);
  }
}
