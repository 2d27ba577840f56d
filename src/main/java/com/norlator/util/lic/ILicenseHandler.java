/*
 * License back end that is initialized and shut down, hands out licenses by feature name and
 * version, and reports notice, expiry, evaluation status and all features.
 */
package com.norlator.util.lic;

import java.util.Collection;

public interface ILicenseHandler {

  String LICENSE_DAT_FILE = "license.dat";

  ILicense getLicense(String featureName, String version)
      throws LicenseException;

  String getNotice(ILicense license);

  String getExpiry(ILicense license);

  boolean isEvaluation(ILicense license);

  Collection<IFeature> getFeatures() throws LicenseException;

  void init() throws LicenseException;

  void shutdown();

}
