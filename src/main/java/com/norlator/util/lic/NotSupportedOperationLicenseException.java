/*
 * License exception for an unsupported operation. Its four constructors match the standard
 * exception ones, every message accessor returns getMessage() whatever the locale, and both error
 * codes are the same fixed constant.
 */
package com.norlator.util.lic;

import java.util.Locale;

public class NotSupportedOperationLicenseException extends LicenseException {

  private static final long serialVersionUID = 2789098622426827552L;
  /**
   * Returned as both the major and the minor code, so a caller testing either code can recognize
   * this exception.
   */
  private static final int NOT_SUPPORTED = 51317;

  public NotSupportedOperationLicenseException() {
    super();
  }

  public NotSupportedOperationLicenseException(String message, Throwable cause) {
    super(message, cause);
  }


  public NotSupportedOperationLicenseException(String msg) {
    super(msg);
  }

  public NotSupportedOperationLicenseException(Throwable cause) {
    super(cause);
  }

  @Override
  public String getBasicMessage(Locale locale) {
    return getMessage();
  }


  @Override
  public String getBasicMessage() {
    return getMessage();
  }

  @Override
  public String getMessage(Locale locale) {
    return getMessage();
  }

  @Override
  public int getMajor() {
    return NOT_SUPPORTED;
  }

  @Override
  public int getMinor() {
    return NOT_SUPPORTED;
  }

}
