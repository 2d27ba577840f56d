/*
 * Exposes a library Heartbeat as IHeartbeat. Each listener added is wrapped in a
 * FlexlmHeartbeatListener, which translates library events and hands them the license handler for
 * the licenses it wraps.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.Heartbeat;
import com.norlator.util.lic.IHeartbeat;
import com.norlator.util.lic.IHeartbeatListener;

public class FlexlmHeartbeat implements IHeartbeat {

  private final Heartbeat heartbeat;

  private final FlexlmLicenseHandler licenseHandler;

  public FlexlmHeartbeat(final Heartbeat hb, final FlexlmLicenseHandler licenseHandler) {
    this.heartbeat = hb;
    this.licenseHandler = licenseHandler;
  }

  @Override
  public void addHeartbeatListener(final IHeartbeatListener hbListener) {
    heartbeat.addHeartbeatListener(new FlexlmHeartbeatListener(hbListener, licenseHandler));
  }

}
