/*
 * Presents a library heartbeat event as IHeartbeatEvent. The retry count is passed through
 * unchanged, while the heartbeat, license and feature are wrapped in the Flexlm adapters, which
 * share the given license handler.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.HeartbeatEvent;
import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHeartbeat;
import com.norlator.util.lic.IHeartbeatEvent;
import com.norlator.util.lic.ILicense;

public class FlexlmHeartbeatEvent implements IHeartbeatEvent {

  private final HeartbeatEvent heartbeatevent;

  private final FlexlmLicenseHandler licenseHandler;

  public FlexlmHeartbeatEvent(final HeartbeatEvent e, final FlexlmLicenseHandler licenseHandler) {
    this.heartbeatevent = e;
    this.licenseHandler = licenseHandler;
  }

  /**
   * Each getter builds a new wrapper on every call, so repeated calls return distinct objects over
   * the same underlying library values.
   */
  @Override
  public IFeature getFeature() {
    return new FlexlmFeature(heartbeatevent.getFeature());
  }

  @Override
  public IHeartbeat getHeartbeat() {
    return new FlexlmHeartbeat(heartbeatevent.getHeartbeat(), licenseHandler);
  }

  @Override
  public ILicense getLicense() {
    return new FlexlmLicense(heartbeatevent.getLicense(), licenseHandler);
  }

  @Override
  public int getRetryAttempts() {
    return heartbeatevent.getRetryAttempts();
  }
}
