// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * A licence file or server that licences are checked out from. No client is in this build, so
 * createLicenseSource refuses every path and no instance is ever created.
 */
public interface LicenseSource {

  /**
   * Major code of the refusal; it means no other condition.
   */
  int NO_CLIENT = -1;

  static LicenseSource createLicenseSource(final String path, final VendorInfo vendorInfo,
      final ConnectionData connectionData) throws FlexlmException {
    throw new FlexlmException("No FLEXlm client is in this build; license source \"" + path
        + "\" refused", NO_CLIENT, 0);
  }

  String getName();

  void enableDateSetbackDetection(boolean enable);

  void getServerInfo() throws FlexlmException;

  String[] getFeatureList() throws FlexlmException;

  Feature[] getFeatureDetails(String featureName) throws FlexlmException;
}
