// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * ConnectionData that ignores every heartbeat; subclasses override what they need.
 */
public class ConnectionDataAdapter implements ConnectionData {

  @Override
  public void initHeartbeat(final Heartbeat hb) {
  }
}
