/*
 * Builds the feature table for one parsed license file. The constructor first takes the first
 * readable server line, then keeps each feature-type line whose vendor matches TTECHVDInfo, gives
 * it the server host id, and adds it only if it verifies against the vendor public key. Accepted
 * lines are grouped by name and version into FeatureInfo objects, one per key. getLicense and
 * getFeatures then wrap those shared FeatureInfo objects in new TTLicense or TTFeature objects on
 * each call, so token counts persist across licenses while the wrappers do not. Any exception
 * while building is rethrown as TTLicenseException, so a file either loads as a whole or not at
 * all.
 */
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.ILicense;
import com.norlator.util.lic.ttlm.core.FeatureLine;
import com.norlator.util.lic.ttlm.core.ServerLine;
import com.norlator.util.lic.ttlm.core.TTLicenseException;
import com.norlator.util.lic.ttlm.core.TokenizedLicenseLine;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class TTLicenseInfo {

    /**
     * One entry per name and version pair; the Hashtable is the only state and is filled only
     * during construction.
     */
    private Hashtable<FeatureIdentifier, FeatureInfo> featureInfos = new Hashtable<FeatureIdentifier, FeatureInfo>();

    TTLicenseInfo(List<TokenizedLicenseLine> list) throws TTLicenseException {

        // Looked up before the loop so its host id can be attached to every feature line.
        ServerLine serverLine = getServerLine(list);

        try {
            TTECHVDInfo vendorInfo = new TTECHVDInfo();
            PublicKey pubKey = (PublicKey) vendorInfo.getKey();

            for (TokenizedLicenseLine line : list) {
                // type 4: feature line
                if (line.getType() == 4) {
                    FeatureLine featLine = new FeatureLine(line);
                    // Lines from other vendors are dropped without error.
                    if (vendorInfo.getName().equals(featLine.getVendor())) {

                        if (serverLine != null)
                            featLine.setServerHostId(serverLine.getServerHostId());

                        // Lines that fail verification are skipped silently, so a file with only
                        // bad lines loads with an empty table.
                        if (featLine.verify(pubKey)) {
                            addFeatureInfo(featLine);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new TTLicenseException(e);
        }
    }

    /**
     * The first line for a key creates the FeatureInfo; later lines go through add, which drops
     * those where isFeature is true.
     */
    private void addFeatureInfo(FeatureLine featLine) {
        FeatureIdentifier featId = new FeatureIdentifier(featLine.getName(), featLine.getVersion());
        FeatureInfo featInfo = featureInfos.get(featId);
        if (featInfo == null) {
            featInfo = new FeatureInfo(featLine);
            featureInfos.put(featId, featInfo);
        } else {
            featInfo.add(featLine);
        }
    }

    /**
     * Returns a license for the requested feature.
     * 
     * @param featureName
     *            name of the requested feature
     * @param featureVersion
     *            version of the requested feature
     * @param hbListener
     *            the heartbeat listener of the license
     * @param licenseHandler
     *            the handler owning the license
     * @throws TTLicenseException
     *             if requested feature is not available.
     */
    public ILicense getLicense(String featureName, String featureVersion, final IHeartbeatListener hbListener,
            final TTLicenseHandler licenseHandler) throws TTLicenseException {
        FeatureIdentifier featId = new FeatureIdentifier(featureName, featureVersion);
        FeatureInfo featureInfo = featureInfos.get(featId);
        if (featureInfo == null)
            throw new TTLicenseException("No license available for feature '" + featureName + "'");

        // A new TTLicense is returned each time, but all of them share this FeatureInfo and its
        // checked-out count.
        return new TTLicense(featureInfo, hbListener, licenseHandler);
    }

    public Collection<IFeature> getFeatures() {
        // Order follows Hashtable iteration and is not defined.
        Collection<IFeature> result = new ArrayList<IFeature>(featureInfos.size());
        for (final FeatureInfo featureInfo : featureInfos.values()) {
            result.add(new TTFeature(featureInfo));
        }
        return result;
    }

    /**
     * Returns the first type-1 line that parses; lines that fail to parse are skipped so later
     * server lines can still be used, and null means none parsed.
     */
    private ServerLine getServerLine(List<TokenizedLicenseLine> list) {
        for (TokenizedLicenseLine line : list) {
            // type 1: server line
            if (line.getType() == 1) {
                try {
                    return new ServerLine(line);
                } catch (TTLicenseException e) {
                    // ignore
                }
            }
        }
        return null;
    }

    /**
     * Map key for features; two identifiers are equal when both name and version are equal, with
     * null equal only to null.
     */
    public static class FeatureIdentifier {
        private String name;
        private String version;

        public FeatureIdentifier(String name, String version) {
            this.name = name;
            this.version = version;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Built from the same two fields as equals, so equal keys hash alike.
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + ((version == null) ? 0 : version.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final FeatureIdentifier other = (FeatureIdentifier) obj;
            if (name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!name.equals(other.name)) {
                return false;
            }
            if (version == null) {
                if (other.version != null) {
                    return false;
                }
            } else if (!version.equals(other.version)) {
                return false;
            }
            return true;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

    }

}
