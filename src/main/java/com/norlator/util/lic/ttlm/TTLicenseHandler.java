/*
 * License handler for a license file: license and feature requests go to TTLicenseSource, which
 * parses each file once and caches the result by path, and the notice, expiry and evaluation
 * helpers format or inspect an ILicense's feature. Because every getLicense call for the same file
 * reuses the cached TTLicenseInfo, licenses handed out for one feature count tokens against the
 * same FeatureInfo. init and shutdown do nothing, so the handler holds no state of its own beyond
 * what the base class keeps.
 */
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.IHostId;
import com.norlator.util.lic.ILicense;
import com.norlator.util.lic.LicenseException;
import com.norlator.util.lic.common.AbstractLicenseHandler;

import java.io.File;
import java.util.Collection;

public class TTLicenseHandler extends AbstractLicenseHandler {

    private static final String EMPTYSTRING = "";

    /**
     * Create a <code>ILicenseHandler</code> to check the availability, number of tokens and the validity.
     * 
     * @param licenseFile
     *            the file the license is stored in
     * @param heartbeatListener
     *            the heartbeat event listener to notify
     */
    public TTLicenseHandler(final File licenseFile, final IHeartbeatListener heartbeatListener) {
        super(licenseFile, heartbeatListener);
    }

    @Override
    public String getNotice(ILicense lic) {
        IFeature feat = lic.getFeature();
        if (feat != null) {
            String notice = feat.getNotice();
            // A feature with no notice gives an empty string rather than null.
            return (notice != null) ? notice : EMPTYSTRING;
        }
        return EMPTYSTRING;
    }

    @Override
    public String getExpiry(ILicense lic) {
        IFeature feat = lic.getFeature();
        if (feat != null) {
            int exp = feat.daysUntilExpiration();
            // Expired features give an empty string; a feature "A" with 12 days left gives "A
            // expires in 12 days".
            if (exp < 0)
                return EMPTYSTRING;

            StringBuffer buff = new StringBuffer();
            buff.append(feat.getName());
            buff.append(" expires in ");
            buff.append(exp);
            buff.append(" days");
            return buff.toString();
        }
        return EMPTYSTRING;
    }

    @Override
    public boolean isEvaluation(ILicense lic) {
        IFeature feat = lic.getFeature();
        if (feat != null) {
            IHostId hostId = feat.getHostId();
            // Same test as TTFeature.isEvaluation, based on the host id text "DEMO".
            if (hostId != null && hostId.toString().equals("DEMO")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init() throws LicenseException {
        // NO-OP
    }

    @Override
    public ILicense getLicense(String featureName, String featureVersion) throws LicenseException {
        // The absolute path is cached by its canonical form, so later calls reuse the parsed file
        // even when the file has changed on disk.
        final String licenseFile = getLicenseFile().getAbsolutePath();
        TTLicenseInfo licenseInfo = TTLicenseSource.getLicenseInfo(licenseFile);
        // Throws when no feature matches both name and version exactly.
        return licenseInfo.getLicense(featureName, featureVersion, getHeartbeatListener(), this);
    }

    @Override
    public Collection<IFeature> getFeatures() throws LicenseException {
        final String licenseFile = getLicenseFile().getAbsolutePath();
        TTLicenseInfo licenseInfo = TTLicenseSource.getLicenseInfo(licenseFile);
        return licenseInfo.getFeatures();
    }

    @Override
    public void shutdown() {
        // NO-OP
    }
}
