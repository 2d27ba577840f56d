/*
 * Base heartbeat event that keeps the heartbeat as the EventObject source, so the EventObject
 * constructor rejects a null heartbeat. It stores the license and the retry count, and
 * getHeartbeat casts the source back.
 */
package com.norlator.util.lic.common;

import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHeartbeat;
import com.norlator.util.lic.IHeartbeatEvent;
import com.norlator.util.lic.ILicense;

import java.util.EventObject;

public abstract class HeartbeatEvent extends EventObject implements
    IHeartbeatEvent {

  private final int retryAttempts;

  private final ILicense license;

  protected HeartbeatEvent(final IHeartbeat heartbeat, final ILicense license,
      final int retryAttempts) {
    super(heartbeat);
    this.license = license;
    this.retryAttempts = retryAttempts;
  }

  @Override
  public IFeature getFeature() {
    // The feature is read through the license on each call, so a null license makes this throw
    // NullPointerException.
    return getLicense().getFeature();
  }

  @Override
  public IHeartbeat getHeartbeat() {
    return (IHeartbeat)super.getSource();
  }

  @Override
  public ILicense getLicense() {
    return this.license;
  }

  @Override
  public int getRetryAttempts() {
    return this.retryAttempts;
  }
}
