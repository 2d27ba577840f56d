/*
 * Adapts a FlexLM LicenseSource to the ILicenseSource interface: getName is forwarded to the
 * wrapped source, which is fixed at construction.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.LicenseSource;
import com.norlator.util.lic.ILicenseSource;

public class FlexlmLicenseSource implements ILicenseSource {

    private final LicenseSource licenseSource;

    public FlexlmLicenseSource(LicenseSource licenseSource) {
        this.licenseSource = licenseSource;
    }

    @Override
    public String getName() {
        return this.licenseSource.getName();
    }
}
