// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * A licence for one feature from a licence source. Without a client nothing is ever checked out:
 * checkout refuses, and there is no feature and no count.
 */
public class License {

  private final FeatureSpecifier featureSpecifier;

  public License(final FeatureSpecifier featureSpecifier, final LicenseSource licenseSource)
      throws FlexlmException {
    this.featureSpecifier = featureSpecifier;
  }

  public boolean checkout(final int count) throws FlexlmException {
    throw new FlexlmException("No FLEXlm client is in this build; feature " + featureSpecifier
        + " refused", LicenseSource.NO_CLIENT, 0);
  }

  /**
   * Nothing is checked out, so nothing is returned.
   */
  public void checkin() throws FlexlmException {
  }

  public Feature getFeature() {
    return null;
  }

  public int getCount() {
    return 0;
  }

  public FeatureSpecifier getFeatureSpecifier() {
    return featureSpecifier;
  }
}
