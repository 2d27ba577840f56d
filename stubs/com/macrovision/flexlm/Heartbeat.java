// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * Watches the connection of a checked-out licence and tells its listeners of reconnects.
 */
public interface Heartbeat {

  void addHeartbeatListener(HeartbeatListener listener);
}
