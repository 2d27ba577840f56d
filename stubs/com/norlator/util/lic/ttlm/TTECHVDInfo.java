// Stand-in for the vendor data of the file-based licence handler: the vendor's public key, which
// verifies each FEATURE line, is not part of the source. getKey always refuses, so no licence
// file is accepted.
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.ttlm.core.TTLicenseException;
import com.norlator.util.lic.ttlm.core.VendorInfo;

import java.security.Key;

/**
 * Vendor that FEATURE lines must name, and the key their signatures are verified with.
 */
public class TTECHVDInfo implements VendorInfo {

    @Override
    public String getName() {
        return "TTECH";
    }

    @Override
    public Key getKey() throws TTLicenseException {
        throw new TTLicenseException("The vendor key is not available; license refused.");
    }

}
