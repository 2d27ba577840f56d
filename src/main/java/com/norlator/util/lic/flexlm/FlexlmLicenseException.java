/*
 * License exception that wraps a FlexlmException and forwards its messages and its major and minor
 * codes, appending the failing feature's name when built from a License. Before wrapping, fix
 * checks whether the library can produce the message. If it cannot, fix substitutes an exception
 * whose messages fall back to a text built from the two codes.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.norlator.util.lic.LicenseException;

import java.text.MessageFormat;
import java.util.Locale;

public class FlexlmLicenseException extends LicenseException {

  private static final long serialVersionUID = -3081481087759564895L;

  private final FlexlmException flexlmException;

  private String featureName = null;

  public FlexlmLicenseException(final FlexlmException exception) {
    super(fix(exception));
    // Relies on the superclass constructor keeping its argument as the cause; every accessor below
    // then uses the substitute whenever fix made one.
    flexlmException = (FlexlmException)getCause();
  }

  // Wraps exceptions whose message lookup fails so that a generic message is reported instead.
  private static Throwable fix(final FlexlmException origExc) {
    FlexlmException result = origExc;

    try {
      // Calling getMessage is the probe: a RuntimeException here means message lookup is unusable
      // for this exception.
      origExc.getMessage();
    } catch (final RuntimeException e) {
      result = new FlexlmException(origExc.getMajor(), origExc.getMinor()) {
        private static final long serialVersionUID = 2581175405360121416L;

        @Override
        public String getMessage() {
          try {
            return super.getMessage();
          } catch (final RuntimeException e) {
            // For example, major 15 and minor 10 give "Unknown error: code 15, 10 ", including the
            // trailing space.
            return MessageFormat.format("Unknown error: code {0}, {1} ", origExc.getMajor(), origExc.getMinor());
          }
        }

        @Override
        public String getMessage(final Locale locale) {
          try {
            return super.getMessage(locale);
          } catch (final RuntimeException e) {
            return MessageFormat.format("Unknown error: code {0}, {1} ", getMajor(), getMinor());
          }
        }

      };
      // Copies the original's cause, not the original itself, onto the substitute.
      result.initCause(origExc.getCause());
    }

    return result;
  }

  public FlexlmLicenseException(final License failedLic, final FlexlmException exception) {
    this(exception);
    this.featureName = failedLic.getFeatureSpecifier().getName();
  }

  @Override
  public String getBasicMessage(final Locale locale) {
    return flexlmException.getBasicMessage(locale) + getFeatureName();
  }

  @Override
  public String getBasicMessage() {
    return flexlmException.getBasicMessage() + getFeatureName();
  }

  @Override
  public int getMajor() {
    return flexlmException.getMajor();
  }

  @Override
  public String getMessage(final Locale locale) {
    return flexlmException.getMessage(locale) + getFeatureName();
  }

  @Override
  public String getMessage() {
    return flexlmException.getMessage() + getFeatureName();
  }

  @Override
  public int getMinor() {
    return flexlmException.getMinor();
  }

  private String getFeatureName() {
    // featureName is null when the one-argument constructor was used, and messages then stay
    // unchanged; otherwise "(solver)" is appended with no separating space.
    if (featureName == null) {
      return "";
    }
    return "(" + featureName + ")";
  }

}
