/*
 * Receives heartbeat callbacks from the licensing library and forwards each one to an
 * IHeartbeatListener. Every event is first wrapped in a FlexlmHeartbeatEvent, so receivers only
 * see the library-neutral interfaces. The license handler is held only to be passed into those
 * events.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;
import com.norlator.util.lic.IHeartbeatEvent;
import com.norlator.util.lic.IHeartbeatListener;

public class FlexlmHeartbeatListener implements HeartbeatListener {

  private final IHeartbeatListener hbListener;

  private final FlexlmLicenseHandler licenseHandler;

  public FlexlmHeartbeatListener(final IHeartbeatListener hbListener, final FlexlmLicenseHandler licenseHandler) {
    this.hbListener = hbListener;
    this.licenseHandler = licenseHandler;
  }

  @Override
  public void reconnectAttempted(final HeartbeatEvent e) {
    // All three callbacks follow the same pattern: wrap the event, then forward it to the matching
    // method without filtering.
    final IHeartbeatEvent fhe = new FlexlmHeartbeatEvent(e, licenseHandler);
    this.hbListener.reconnectAttempted(fhe);
  }

  @Override
  public void reconnectFailed(final HeartbeatEvent e) {
    final IHeartbeatEvent fhe = new FlexlmHeartbeatEvent(e, licenseHandler);
    this.hbListener.reconnectFailed(fhe);
  }

  @Override
  public void reconnectSucceeded(final HeartbeatEvent e) {
    final IHeartbeatEvent fhe = new FlexlmHeartbeatEvent(e, licenseHandler);
    this.hbListener.reconnectSucceeded(fhe);
  }
}
