package com.norlator.util.lic;

public interface ILicense {


  public IFeature getFeature();

  /**
   * @param num how many licenses should be checked out
   */
  public boolean checkout(int num) throws LicenseException;

  /**
   * Returns what checkout() obtained; Flexlm errors surface as FlexlmLicenseException.
   */
  public void checkin() throws LicenseException;

  public int getCount();

  public ILicenseHandler getLicenseHandler();
}
