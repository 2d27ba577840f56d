/*
 * Heartbeat notification carrying its heartbeat, license, feature and a retry count.
 */
package com.norlator.util.lic;

public interface IHeartbeatEvent {
  IHeartbeat getHeartbeat();

  ILicense getLicense();

  IFeature getFeature();

  int getRetryAttempts();
}
