/*
 * Implements ILicense over a library License. checkout and checkin delegate to it, getFeature
 * wraps its feature anew on every call, and getLicenseHandler returns the handler given at
 * construction unchanged.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.ILicense;
import com.norlator.util.lic.ILicenseHandler;
import com.norlator.util.lic.LicenseException;

public class FlexlmLicense implements ILicense {

  private final License license;

  private final ILicenseHandler licenseHandler;

  public FlexlmLicense(final License lic, final ILicenseHandler licenseHandler) {
    license = lic;
    this.licenseHandler = licenseHandler;
  }

  @Override
  public IFeature getFeature() {
    return new FlexlmFeature(license.getFeature());
  }

  @Override
  public void checkin() throws LicenseException {
    try {
      license.checkin();
    } catch (final FlexlmException e) {
      // A FlexlmException is turned into a FlexlmLicenseException with the License attached, so
      // its messages end with the feature name in parentheses.
      throw new FlexlmLicenseException(license, e);
    }
  }

  @Override
  public boolean checkout(final int num) throws LicenseException {
    try {
      return license.checkout(num);
    } catch (final FlexlmException e) {
      throw new FlexlmLicenseException(license, e);
    }
  }

  @Override
  public int getCount() {
    return license.getCount();
  }

  @Override
  public ILicenseHandler getLicenseHandler() {
    return licenseHandler;
  }

}
