/*
 * Identifies a licensed feature by name and a version string, with an optional bundle name and a
 * display description looked up through LicenseFeatureUtil. The public constructors build the
 * version from integer major and minor parts, while the valueOf factories take the version as
 * given, either from an IFeature or from strings. Equality and hashing use only the feature name
 * and version, so descriptors that differ in bundle name or description compare equal.
 */
package com.norlator.util.lic.service;

import com.norlator.util.lic.IFeature;

import java.text.MessageFormat;

/**
 * A class to simply hold license feature information
 */
public class LicenseFeatureDescriptor {

    private final String bundleName;
    private final String version;
    private final String feature;
    /**
     * Set once at construction from LicenseFeatureUtil, falling back to the feature name when no
     * description is found.
     */
    private final String description;

    public LicenseFeatureDescriptor(String feature, int majorVersion, int minorVersion) {
        this(feature, majorVersion, minorVersion, null);
    }

    public LicenseFeatureDescriptor(String feature, int majorVersion, int minorVersion, String bundleName) {
        // A major of 2 and a minor of 5 give the version "2.5"; MessageFormat applies locale
        // grouping, so a part of 1000 would appear as 1,000 in an English locale.
        this(feature, MessageFormat.format("{0}.{1}", majorVersion, minorVersion), bundleName);
    }

    private LicenseFeatureDescriptor(String feature, String version, String bundleName) {
        this.feature = feature;
        this.bundleName = bundleName;
        this.version = version;

        description = computeDescription(feature);
    }

    /**
     * Keeps the feature and version of desc, but takes the new bundle name and computes the
     * description again.
     */
    protected LicenseFeatureDescriptor(LicenseFeatureDescriptor desc, String bundleName) {
        this(desc.feature, desc.version, bundleName);
    }

    private String computeDescription(String feature) {
        String repDesc = LicenseFeatureUtil.getLicenseDescription(feature);
        if (repDesc == null) {
            repDesc = feature;
        }
        return repDesc;
    }

    /**
     * @return the bundleName
     */
    public final String getBundleName() {
        return this.bundleName;
    }

    /**
     * @return the version
     */
    public final String getVersion() {
        return this.version;
    }

    /**
     * @return the feature
     */
    public final String getFeature() {
        return this.feature;
    }

    /**
     * @return the description
     */
    public final String getLicenseDescription() {
        return this.description;
    }

    /**
     * @return the descriptive license ID
     */
    public final String getLicenseFeatName() {
        return getFeature();
    }

    @SuppressWarnings("nls")
    @Override
    public String toString() {
        // With feature F, version 2.5, bundle B and description D, the text is "F 2.5 (B) D";
        // without a bundle, the part in parentheses is left out.
        final String bundle = this.bundleName != null ? " (" + this.bundleName + ")" : "";

        return this.feature + " " + this.version + bundle + " " + this.description;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal descriptors always get the
        // same hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.feature == null) ? 0 : this.feature.hashCode());
        result = prime * result + ((this.version == null) ? 0 : this.version.hashCode());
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
        // The exact class comparison means a subclass instance never equals a plain descriptor,
        // even with the same name and version.
        if (getClass() != obj.getClass()) {
            return false;
        }
        LicenseFeatureDescriptor other = (LicenseFeatureDescriptor) obj;
        if (this.feature == null) {
            if (other.feature != null) {
                return false;
            }
        } else if (!this.feature.equals(other.feature)) {
            return false;
        }
        if (this.version == null) {
            if (other.version != null) {
                return false;
            }
        } else if (!this.version.equals(other.version)) {
            return false;
        }
        return true;
    }

    /**
     * An overload, not an override: it is chosen only when the argument's static type is IFeature,
     * and it compares the name and version taken from the feature.
     */
    public boolean equals(final IFeature iFeature) {
        if (iFeature == null) {
            return false;
        }
        return this.equals(valueOf(iFeature));
    }

    /**
     * Returns null for a null feature; otherwise the version is used exactly as the feature
     * reports it, and no bundle is set.
     */
    public final static LicenseFeatureDescriptor valueOf(IFeature feature) {
        if (feature == null) {
            return null;
        }
        return new LicenseFeatureDescriptor(feature.getName(), feature.getVersion(), null);
    }

    /**
     * Rejects a null name or version with IllegalArgumentException; the version string is kept
     * exactly as given.
     */
    public final static LicenseFeatureDescriptor valueOf(final String featureName, final String featureVersion) {
        if ((featureName == null) || (featureVersion == null)) {
            throw new IllegalArgumentException("Feature name or version cannot be null");
        }
        return new LicenseFeatureDescriptor(featureName, featureVersion, null);
    }
}
