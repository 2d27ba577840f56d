/*
 * Adapts a FeatureInfo to the IFeature interface by reading name, version, host id and expiry from
 * it on each call, so values always reflect the wrapped info.
 */
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHostId;

public class TTFeature implements IFeature {

    /**
     * A feature counts as an evaluation when its host id text equals this value.
     */
    private static final String EVALUATION_HOSTID = "DEMO";

    private final FeatureInfo featureInfo;

    public TTFeature(FeatureInfo featureInfo) {
        this.featureInfo = featureInfo;
    }

    @Override
    public int daysUntilExpiration() {
        return featureInfo.daysUntilExpiration();
    }

    @Override
    public IHostId getHostId() {
        // Returns a fresh wrapper on each call whose toString reads the host id at the moment it
        // is printed.
        return new IHostId() {
            @Override
            public String toString() {
                return featureInfo.getHostId();
            }
        };
    }

    @Override
    public String getName() {
        return featureInfo.getFeatureIdentifier().getName();
    }

    @Override
    public String getNotice() {
        // Always null, so TTLicenseHandler.getNotice turns it into an empty string.
        return null;
    }

    @Override
    public boolean isPermanent() {
        return featureInfo.isPermanent();
    }

    @Override
    public String getVersion() {
        return featureInfo.getFeatureIdentifier().getVersion();
    }

    @Override
    public boolean isEvaluation() {
        final IHostId hostId = getHostId();
        // The null check never fails here because getHostId always returns an object.
        if (hostId != null && EVALUATION_HOSTID.equals(hostId.toString())) {
            return true;
        }
        return false;
    }

}
