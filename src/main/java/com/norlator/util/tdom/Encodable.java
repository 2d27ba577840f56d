package com.norlator.util.tdom;

import java.io.IOException;

/**
 * The interface of classes that can be encoded to a stream.
 * <BR>
 * Look into {@link CodecUtils} for some useful methods about both codec
 * variants.
 */
public interface Encodable
{
  /**
   * Encodes the object's properties to the given stream.
   * 
   * @param out the stream to use
   * @throws IOException any exception from the stream.
   */
  public void encode(ExtendedEncodingOutputStream out) throws IOException;
  
  /**
   * Decodes the object's properties from the given stream.
   * 
   * @param in the stream to use
   * @throws IOException any I/O exception from the stream.
   */
  public void decode(ExtendedDecodingInputStream in) throws IOException;
}
