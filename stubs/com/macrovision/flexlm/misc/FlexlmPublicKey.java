// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

/**
 * A vendor's public key as a vendor name and a hex string. The stand-in checks nothing with it,
 * so it offers no encoding.
 */
public class FlexlmPublicKey implements PublicKey {

  private static final long serialVersionUID = -1739540328526604226L;

  private final String vendorName;

  private final String key;

  public FlexlmPublicKey(final String vendorName, final String key) {
    this.vendorName = vendorName;
    this.key = key;
  }

  @Override
  public String getAlgorithm() {
    return "FLEXlm";
  }

  @Override
  public String getFormat() {
    return null;
  }

  @Override
  public byte[] getEncoded() {
    return null;
  }
}
