/*
 * A CHECK_OUT event, which AbstractLicenseListener routes to its checkout success or failure
 * hooks.
 */
package com.norlator.util.lic.service;

public class LicenseCheckOut extends LicenseEvent {
    public LicenseCheckOut(final LicenseFeatureDescriptor licenseFeatureDescriptor, final LicenseFeatureState state) {
        super(Type.CHECK_OUT, licenseFeatureDescriptor, state);
    }

}
