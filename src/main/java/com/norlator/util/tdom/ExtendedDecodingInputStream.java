package com.norlator.util.tdom;

import de.jaltalio.cs.uebb.tools.tdom.DecodingInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A decoding stream that extends the functionality of
 * {@link DecodingInputStream} by the methods
 * {@link #readStringUncached()}. In addition, the streams encoding is utf8 on
 * all platforms now.
 */
public class ExtendedDecodingInputStream extends DecodingInputStream
{
  public ExtendedDecodingInputStream(InputStream out)
  {
    super(out);
  }

  /**
   * This method reads the length of a string (first four byte) and the string
   * itself, encoded as utf8 char array.
   * 
   * @return
   * @throws IOException
   */
  public String readStringUncached() throws IOException
  {
    int n = readInt();
    // Length 0 gives the empty string; a negative length is rejected.
    if (n >= 0)
    {
      byte[] code = new byte[n];
      // A single read may return fewer bytes than asked, so this loops until the array is full; -1
      // before then means the string was cut off.
      for (int i = 0; i < code.length;)
      {
        final int actuallyRead = in.read(code, i, code.length - i);
        if (actuallyRead == -1) throw new EOFException();
        i += actuallyRead;
      }
      return new String(code, "UTF8");
    }
    throw new RuntimeException("negative length not allowed");
  }
}
