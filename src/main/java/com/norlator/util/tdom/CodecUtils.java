package com.norlator.util.tdom;

import java.io.IOException;
import java.util.Map;

/**
 * This class encapsulates some useful methods for the object semantics of the
 * tdom library.
 */
public class CodecUtils
{
  /**
   * This method takes a mapping of Strings to Encodable objects and encodes
   * them to the given stream. In addition, there is a utility method to decode
   * them from a stream: {@link #decodeMapping(ExtendedDecodingInputStream, Map, Decoder)}
   * .
   * 
   * @param out
   * @param mapping
   * @throws IOException
   */
  public static <T extends Encodable> void encodeMapping(
      ExtendedEncodingOutputStream out, Map<String, T> mapping)
      throws IOException
  {
    // Layout: entry count as int, then for each entry the key string followed by the value's own
    // encoding; decodeMapping reads the same order.
    out.writeInt(mapping.size());
    for (Map.Entry<String, ? extends Encodable> entry : mapping.entrySet())
    {
      out.writeString(entry.getKey());
      entry.getValue().encode(out);
    }
  }

  /**
   * This method takes a decoding input stream and two parameters: a map to add
   * mappings and a decoder to decode the values. The decoder decodes the
   * mapping objects using the stream.
   * 
   * @param in
   * @param mapping
   * @param decoder
   * @throws IOException
   */
  public static <T extends Encodable> void decodeMapping(
      ExtendedDecodingInputStream in, Map<String, T> mapping, Decoder<T> decoder)
      throws IOException
  {
    int size = in.readInt();
    for (int i = 0; i < size; i++)
    {
      String key = in.readString();
      // Values are built by the decoder, since Encodable.decode needs an existing instance.
      T value = decoder.decode(in);
      // Adds to the given map; existing entries stay and a repeated key keeps the last value read.
      mapping.put(key, value);
    }
  }
}
