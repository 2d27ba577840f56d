/*
 * Implements the license handler on top of the FlexLM library: init builds a LicenseSource from
 * the license file, and getFeatures and getLicense then read features or request a license from
 * that source. The source is state set only by init, so both query methods throw
 * DefaultLicenseException until init has succeeded. Library FlexlmException failures are wrapped
 * in FlexlmLicenseException. The notice, expiry and evaluation helpers read only the feature
 * already attached to the given ILicense, and return empty text or false when it has none.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.ConnectionData;
import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatListener;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;
import com.norlator.util.lic.DefaultLicenseException;
import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.IHostId;
import com.norlator.util.lic.ILicense;
import com.norlator.util.lic.LicenseException;
import com.norlator.util.lic.common.AbstractLicenseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FlexlmLicenseHandler extends AbstractLicenseHandler {

    private static final String EMPTYSTRING = "";

    /**
     * Null until init succeeds; getFeatures and getLicense check it before any use.
     */
    private LicenseSource licenseSource;

    public FlexlmLicenseHandler(File licenseFile, IHeartbeatListener heartbeatListener) {
        super(licenseFile, heartbeatListener);
    }

    /**
     * Wires the caller's heartbeat listener into the library: the adapter registers the wrapped
     * listener on each Heartbeat the library initialises, so heartbeat callbacks reach hbListener
     * together with this handler.
     */
    private LicenseSource createLicenseSource(IHeartbeatListener hbListener, File licenseFile) throws FlexlmException {
        @SuppressWarnings("deprecation")
        HeartbeatListener flexlmHeartbeatListener = new FlexlmHeartbeatListener(hbListener, this);

        ConnectionData connAdapter = new ConnectionDataAdapter() {
            @Override
            public void initHeartbeat(final Heartbeat hb) {
                hb.addHeartbeatListener(flexlmHeartbeatListener);
            }
        };
        LicenseSource licSrc = LicenseSource.createLicenseSource(licenseFile.getAbsolutePath(), new TTECHInfo(),
                connAdapter);
        // Date setback detection is switched on for every source, before any server query is made.
        licSrc.enableDateSetbackDetection(true);
        // For files that contain a SERVER line, the server information is fetched once here, and
        // the returned value is discarded.
        if (isServerLicense(licenseFile)) {
            licSrc.getServerInfo();
        }
        return licSrc;
    }

    /**
     * Scans the file line by line and returns true at the first line that begins with the exact
     * uppercase text SERVER; an indented or lowercase line does not match. A missing or unreadable
     * file counts as not a server license, so this method never fails.
     */
    private boolean isServerLicense(File licenseFile) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(licenseFile));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("SERVER")) {
                    return true;
                }
            }
        } catch (IOException e) {
            // nop
        } finally {
            // The reader is closed on every path, including the early return, and errors from
            // closing are ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }
        return false;
    }

    @Override
    public String getNotice(ILicense lic) {
        String result = EMPTYSTRING;
        IFeature feat = lic.getFeature();
        if (feat != null) {
            String notice = feat.getNotice();
            if (notice != null) {
                result = notice;
            }
        }
        return result;
    }

    @Override
    public String getExpiry(ILicense lic) {
        String result = EMPTYSTRING;
        IFeature feat = lic.getFeature();
        if (feat != null) {
            // A negative day count yields the empty string; for a feature named X with 12 days
            // left, the result is "X expires in 12 days".
            int exp = feat.daysUntilExpiration();
            if (exp >= 0) {
                result = feat.getName() + " expires in " + exp + " days";
            }
        }
        return result;
    }

    @Override
    public boolean isEvaluation(ILicense lic) {
        boolean result = false;
        IFeature feat = lic.getFeature();
        if (feat != null) {
            IHostId hostId = feat.getHostId();
            // Only a host id whose text is exactly DEMO marks an evaluation license; a missing
            // feature or host id gives false.
            if (hostId != null && hostId.toString().equals("DEMO")) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void init() throws LicenseException {
        try {
            // Must run before getFeatures or getLicense; if creation throws, the field keeps its
            // previous value.
            this.licenseSource = createLicenseSource(getHeartbeatListener(), getLicenseFile());
        } catch (FlexlmException e) {
            throw new FlexlmLicenseException(e);
        }
    }

    @Override
    public void shutdown() {
    }

    @Override
    public Collection<IFeature> getFeatures() throws LicenseException {
        if (this.licenseSource != null) {
            try {
                String[] featureNames = this.licenseSource.getFeatureList();
                // Each feature name can yield several Feature entries, so the list may grow past
                // this initial capacity.
                Collection<IFeature> result = new ArrayList<IFeature>(featureNames.length);
                for (String featureName : featureNames) {
                    // Thread.interrupted clears the flag, so it is set again before returning; an
                    // interrupt discards everything gathered so far and yields an empty list.
                    if (Thread.interrupted()) {
                        Thread.currentThread().interrupt();
                        return Collections.emptyList();
                    }
                    Feature[] featureDetails = this.licenseSource.getFeatureDetails(featureName);
                    if (featureDetails != null) {
                        for (Feature feature : featureDetails) {
                            result.add(new FlexlmFeature(feature));
                        }
                    } else {
                        // Features whose details come back null are reported on standard error and
                        // left out of the result, so the call does not fail.
                        System.err.println(new StringBuilder("Details for feature ").append(featureName).append(
                            " could not be loaded!").toString());
                    }
                }
                return result;
            } catch (FlexlmException e) {
                throw new FlexlmLicenseException(e);
            }
        } else {
            throw new DefaultLicenseException(MessageFormat.format(
                "License source not initialized for license file \"{0}\"!", getLicenseFile()));
        }
    }

    @Override
    public ILicense getLicense(String featureName, String featureVersion) throws LicenseException {
        if (this.licenseSource != null) {
            try {
                // The name and version are passed unchanged to the library, and the resulting
                // License is wrapped together with this handler.
                FeatureSpecifier fs = new FeatureSpecifier(featureName, featureVersion);
                return new FlexlmLicense(new License(fs, this.licenseSource), this);
            } catch (FlexlmException e) {
                throw new FlexlmLicenseException(e);
            }
        } else {
            throw new DefaultLicenseException(MessageFormat.format(
                "License source not initialized for license file \"{0}\"!", getLicenseFile()));
        }
    }

}
