/*
 * Adapts a library Feature to IFeature by passing name, version, notice and expiry through to it.
 * On top of that it adds the host id wrapper, the evaluation test and a toString of name plus
 * version, such as "solver 2.1".
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.HostId;
import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHostId;

public class FlexlmFeature implements IFeature {

  private static final String EVALUATION_HOSTID = "DEMO";

  private final Feature feature;

  public FlexlmFeature(final Feature feature) {
    this.feature = feature;
  }

  @Override
  public int daysUntilExpiration() {
    return feature.daysUntilExpiration();
  }

  @Override
  public boolean isPermanent() {
    // value reported for features that never expire
    return daysUntilExpiration() == -3650000;
  }

  @Override
  public IHostId getHostId() {
    // Builds a new wrapper on every call; the wrapper reads the host id only when toString runs
    // and gives "" when there is none.
    return new IHostId() {

      @Override
      public String toString() {
        final HostId hostId = feature.getHostId();
        return hostId == null ? "" : hostId.toString();
      }
    };
  }

  @Override
  public String getName() {
    return feature.getName();
  }

  @Override
  public String getVersion() {
    return feature.getVersion();
  }

  @Override
  public String getNotice() {
    return feature.getNotice();
  }

  @Override
  public String toString() {
    return feature.getName() + " " + feature.getVersion();
  }

  @Override
  public boolean isEvaluation()
  {
    // getHostId always returns an object here, so the result depends only on its text: "DEMO"
    // gives true, and an absent host id ("") gives false.
    final IHostId hostId = getHostId();
    return hostId != null && EVALUATION_HOSTID.equals(hostId.toString());
  }
}
