/*
 * Supplies the vendor description that FlexlmLicenseHandler passes to
 * LicenseSource.createLicenseSource: the vendor name, a public key for each key strength, and the
 * key arrays the library asks for.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class TTECHInfo extends VendorInfo implements FlexlmConstants {
    public TTECHInfo() throws FlexlmException {
    }

    @Override
    public String getVendorName() {
        return "TTECH";
    }

    @Override
    public PublicKey getPublicKey(int keyStrength) {
        // Only strengths 2, 3 and 4 have a key, and each key is built with the vendor name; any
        // other strength returns null.
        switch (keyStrength) {
            case 2 :
                return new FlexlmPublicKey(getVendorName(), //
                        "56AC8BEA0468459BD2AF25A455A95AF5");
            case 3 :
                return new FlexlmPublicKey(getVendorName(), //
                        "57AC609600D5484AB2101C47DC4206B28C3BA57A0B99");
            case 4 :
                return new FlexlmPublicKey(getVendorName(), //
                        "57269F3026709C5D8D828568E3E5667D70294CA4CFFA488D09CA04AE5987F9");
        }
        return null;
    }

    @Override
    public int[] getEncryptionSeeds() {
        // Each of these array getters builds a new array on every call, so a caller that changes
        // one cannot affect later calls.
        return new int[]{ 0x00000000, 0x00000000 };
    }

    @Override
    public int[] getVendorKeys() {
        return new int[]{ 0x00000000, 0x00000000, 0x00000000, 0x00000000 };
    }

    @Override
    public int[] getCroKeys() {
        return new int[]{ 0x00000000, 0x00000000 };
    }

    @Override
    public int getDefaultStrength() {
        // The default strength of 4 is one of the strengths that getPublicKey answers.
        return 4;
    }
}
