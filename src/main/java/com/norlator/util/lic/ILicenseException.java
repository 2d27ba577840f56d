/*
 * Common view of license errors: messages, optionally localized, plus a major and a minor error
 * code.
 */
package com.norlator.util.lic;

import java.util.Locale;

public interface ILicenseException {

  public String getBasicMessage(Locale locale);

  public String getBasicMessage();

  public String getMessage();

  public String getMessage(Locale locale);

  public int getMajor();

  public int getMinor();

}
