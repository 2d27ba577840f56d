package com.norlator.util.lic;

/**
 * Handler interface receiving license exceptions.
 */
public interface ILicenseExceptionHandler {

  /**
   * Takes the interface type, so default and library-backed exceptions are handled alike.
   */
  public void handle(ILicenseException e);

}
