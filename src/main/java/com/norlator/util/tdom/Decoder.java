/*
 * Reads one T from a stream; decodeMapping calls it per entry.
 */
package com.norlator.util.tdom;

import java.io.IOException;

public interface Decoder<T extends Encodable>
{
  public T decode(ExtendedDecodingInputStream in) throws IOException;
}
