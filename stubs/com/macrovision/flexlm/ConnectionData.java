// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * Told of each heartbeat a licence source sets up for a connection.
 */
public interface ConnectionData {

  void initHeartbeat(Heartbeat hb);
}
