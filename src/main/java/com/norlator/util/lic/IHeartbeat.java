/*
 * Source of heartbeat events that reconnect listeners can be attached to.
 */
package com.norlator.util.lic;

public interface IHeartbeat {
  void addHeartbeatListener(IHeartbeatListener hbListener);
}
