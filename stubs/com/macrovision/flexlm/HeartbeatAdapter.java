// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * HeartbeatListener that ignores every event; subclasses override what they need.
 */
public class HeartbeatAdapter implements HeartbeatListener {

  @Override
  public void reconnectAttempted(final HeartbeatEvent e) {
  }

  @Override
  public void reconnectFailed(final HeartbeatEvent e) {
  }

  @Override
  public void reconnectSucceeded(final HeartbeatEvent e) {
  }
}
