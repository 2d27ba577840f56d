/*
 * A CHECK event that also records whether the feature is mandatory; CUILicenseListener exits the
 * process when a mandatory check fails.
 */
package com.norlator.util.lic.service;

public class LicenseCheck extends LicenseEvent {

    private final boolean isMandatory;

    public LicenseCheck(LicenseFeatureDescriptor licenseFeatureDescriptor, LicenseFeatureState state, boolean isMandatory) {
        super(Type.CHECK, licenseFeatureDescriptor, state);
        this.isMandatory = isMandatory;
    }

    /**
     * @return the isMandatory
     */
    public boolean isMandatory() {
        return this.isMandatory;
    }
}
