// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * One feature granted by a licence source.
 */
public interface Feature {

  String getName();

  String getVersion();

  String getNotice();

  int daysUntilExpiration();

  HostId getHostId();
}
