package com.norlator.util.lic;

/**
 * Base of the license exceptions thrown and caught across this package. Unchecked, so handlers
 * may throw it from constructors and methods that declare nothing.
 */
public abstract class LicenseException extends RuntimeException implements ILicenseException {

  private static final long serialVersionUID = -2290375521318807360L;

  public LicenseException() {
    super();
  }

  public LicenseException(String message) {
    super(message);
  }

  public LicenseException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Keeps the cause; FlexlmLicenseException reads it back with getCause().
   */
  public LicenseException(Throwable cause) {
    super(cause);
  }

}
