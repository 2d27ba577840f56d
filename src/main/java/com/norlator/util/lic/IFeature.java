/*
 * Read-only view of one licensed feature: its name, version, notice, host id, expiry and
 * evaluation status.
 */
package com.norlator.util.lic;

public interface IFeature {
  public String getNotice();
  public int daysUntilExpiration();
  public boolean isPermanent();
  public String getName();
  public String getVersion();
  public IHostId getHostId();
  public boolean isEvaluation();
}
