package com.norlator.util.lic.service;

import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class giving access to the textual descriptions of license features.
 */
public class LicenseFeatureUtil {

    private static Logger logger = LoggerFactory.getLogger(LicenseFeatureUtil.class);

    private static Lock licenseDescriptionsLock = new ReentrantLock();
    /**
     * Loaded lazily on the first lookup and reused after that.
     */
    private static volatile Properties licenseDescriptions;

    /**
     * Returns properties storing the license feature descriptions.
     * 
     * @return properties storing the license feature descriptions
     */
    private static Properties getLicenseDescriptions() {
        if (licenseDescriptions == null) {
            licenseDescriptionsLock.lock();
            try {
                licenseDescriptions = new Properties();
                try {
                    // The relative name is resolved against the package of
                    // LicenseFeatureDescriptor. A missing or unreadable file is only logged, which
                    // leaves an empty table, so every lookup returns null.
                    licenseDescriptions.load(LicenseFeatureDescriptor.class
                            .getResourceAsStream("license_features.properties"));
                } catch (Exception e) {
                    logger.error("Cannot read license feature description file", e);
                }
            } finally {
                licenseDescriptionsLock.unlock();
            }
        }
        return licenseDescriptions;
    }

    /**
     * Returns a textual description of a license feature.
     * 
     * @param feature
     *            license feature name.
     * @return textual description of a license feature. {@code null} if the feature is unknown.
     */
    public static String getLicenseDescription(final String feature) {
        // Returns null for an unknown feature name.
        return getLicenseDescriptions().getProperty(feature);
    }
}
