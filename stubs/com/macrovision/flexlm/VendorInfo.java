// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

import java.security.PublicKey;

/**
 * Vendor data a licence source is created with.
 */
public abstract class VendorInfo {

  public abstract String getVendorName();

  public abstract PublicKey getPublicKey(int keyStrength);

  public abstract int[] getEncryptionSeeds();

  public abstract int[] getVendorKeys();

  public abstract int[] getCroKeys();

  public abstract int getDefaultStrength();
}
