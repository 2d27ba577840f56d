// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

import java.util.Locale;

/**
 * Error of the client library, identified by a major and a minor code. No cause is set, so a
 * caller may still call initCause.
 */
public class FlexlmException extends Exception {

  private static final long serialVersionUID = 6455719283413520263L;

  private final int major;

  private final int minor;

  public FlexlmException(final int major, final int minor) {
    this("Error " + major + "," + minor, major, minor);
  }

  FlexlmException(final String message, final int major, final int minor) {
    super(message);
    this.major = major;
    this.minor = minor;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  /**
   * The messages are not translated; every locale gets getMessage().
   */
  public String getMessage(final Locale locale) {
    return getMessage();
  }

  public String getBasicMessage() {
    return getMessage();
  }

  public String getBasicMessage(final Locale locale) {
    return getMessage();
  }
}
