/*
 * A CHECK_IN event; the dispatch in AbstractLicenseListener ignores this type.
 */
package com.norlator.util.lic.service;

public class LicenseCheckIn extends LicenseEvent {
    public LicenseCheckIn(LicenseFeatureDescriptor licenseFeatureDescriptor, LicenseFeatureState state) {
        super(Type.CHECK_IN, licenseFeatureDescriptor, state);
    }
}
