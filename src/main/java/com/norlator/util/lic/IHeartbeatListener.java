/*
 * Callbacks for a heartbeat's reconnect attempt, final failure and recovery.
 */
package com.norlator.util.lic;

public interface IHeartbeatListener {
  void reconnectAttempted(IHeartbeatEvent hbe);
  void reconnectFailed(IHeartbeatEvent hbe);
  void reconnectSucceeded(IHeartbeatEvent hbe);
}
