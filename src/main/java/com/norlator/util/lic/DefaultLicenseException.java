/*
 * License exception that carries only a plain message: every message accessor returns
 * getMessage(), with or without a locale, and both error codes are -1 to mark that no code
 * applies.
 */
package com.norlator.util.lic;

import java.util.Locale;

public class DefaultLicenseException extends LicenseException {

  private static final long serialVersionUID = 7857954717676226560L;

  public DefaultLicenseException(String msg) {
    super(msg);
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
    return -1;
  }

  @Override
  public int getMinor() {
    return -1;
  }

}
