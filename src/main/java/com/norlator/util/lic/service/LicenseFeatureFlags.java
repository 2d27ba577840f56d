/*
 * Holds two optional flags for a license feature, a test-case permission and a plugin id, and lets
 * one flag set act as a query against another through matches. A field left null means "unset":
 * equals, hashCode and toString keep null apart from a set value, while matches treats a null
 * query field as "don't care".
 */
package com.norlator.util.lic.service;

/**
 * This bean allows a license to provide additional flags for the corresponding feature.
 */
public class LicenseFeatureFlags implements Cloneable {

    public LicenseFeatureFlags() {
    }

    /**
     * Stays null until set; isAllowTestCaseLicense reads null as false, so a null flag and an
     * explicit false give the same answer there but are not equal under equals.
     */
    private Boolean allowTestCaseLicense;

    private String pluginId;

    public void setAllowTestCaseLicense(final Boolean allowTestCaseLicense) {
        this.allowTestCaseLicense = allowTestCaseLicense;
    }

    public boolean isAllowTestCaseLicense() {
        return allowTestCaseLicense != null ? allowTestCaseLicense.booleanValue() : false;
    }

    public void setPluginId(final String pluginId) {
        this.pluginId = pluginId;
    }

    public String getPluginId() {
        return pluginId;
    }

    @Override
    public LicenseFeatureFlags clone() throws CloneNotSupportedException {
        // Builds the copy field by field instead of calling super.clone(), so this never throws
        // despite its signature; both fields are immutable types, so sharing them is enough.
        final LicenseFeatureFlags clone = new LicenseFeatureFlags();
        clone.allowTestCaseLicense = this.allowTestCaseLicense;
        clone.pluginId = this.pluginId;
        return clone;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((allowTestCaseLicense == null) ? 0 : allowTestCaseLicense.hashCode());
        result = prime * result + ((pluginId == null) ? 0 : pluginId.hashCode());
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
        final LicenseFeatureFlags other = (LicenseFeatureFlags) obj;
        if (allowTestCaseLicense == null) {
            if (other.allowTestCaseLicense != null) {
                return false;
            }
        } else if (!allowTestCaseLicense.equals(other.allowTestCaseLicense)) {
            return false;
        }
        if (pluginId == null) {
            if (other.pluginId != null) {
                return false;
            }
        } else if (!pluginId.equals(other.pluginId)) {
            return false;
        }
        return true;
    }

    public boolean matches(final LicenseFeatureFlags query) {
        // A null field in the query accepts any value here, so an all-null query matches every
        // flag set, and a query with only pluginId "x" matches any flags whose pluginId equals
        // "x".
        if (query.allowTestCaseLicense != null && !(allowTestCaseLicense == query.allowTestCaseLicense)) {
            return false;
        }
        if (query.pluginId != null && !query.pluginId.equals(pluginId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LicenseFeatureFlags [allowTestCaseLicense=" + allowTestCaseLicense + ", pluginId=" + pluginId + "]";
    }
}
