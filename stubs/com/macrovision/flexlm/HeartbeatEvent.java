// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * One reconnect event of a heartbeat for a licence.
 */
public class HeartbeatEvent {

  private final Heartbeat heartbeat;

  private final License license;

  private final int retryAttempts;

  public HeartbeatEvent(final Heartbeat heartbeat, final License license, final int retryAttempts) {
    this.heartbeat = heartbeat;
    this.license = license;
    this.retryAttempts = retryAttempts;
  }

  public Heartbeat getHeartbeat() {
    return heartbeat;
  }

  public License getLicense() {
    return license;
  }

  public Feature getFeature() {
    return license.getFeature();
  }

  public int getRetryAttempts() {
    return retryAttempts;
  }
}
