/*
 * Caches one TTLicenseInfo per license file, keyed by canonical path. getLicenseInfo is
 * synchronized, so lookup, parse and insert happen as one step and concurrent first requests parse
 * the file once. A file is read only on the first request for its path; a failed parse throws and
 * caches nothing, so the next request tries again.
 */
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.ttlm.core.LicenseFileParser;
import com.norlator.util.lic.ttlm.core.TTLicenseException;
import com.norlator.util.lic.ttlm.core.TokenizedLicenseLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

public class TTLicenseSource {

    private static Hashtable<String, TTLicenseInfo> licInfoTable = new Hashtable<String, TTLicenseInfo>(); // map canonical path  to unique license info

    /**
     * 
     * @param licenseFile
     *            can be either canonical (absolute) or relative path to the license file.
     * @return Returns a <code>LicenseInfo</code>.
     */
    public static synchronized TTLicenseInfo getLicenseInfo(String licenseFile) throws TTLicenseException {
        TTLicenseInfo licInfo = getLicenseInfo0(licenseFile);
        if (licInfo == null) {
            // Parsing throws instead of returning null, so a failure leaves the table unchanged.
            licInfo = parseLicenseFile(licenseFile);
            if (licInfo != null) {
                // Stored under the canonical path so that relative and absolute names for the same
                // file share one entry.
                licInfoTable.put(getCanonicalPath(licenseFile), licInfo);
            }
        }
        return licInfo;
    }

    private static TTLicenseInfo getLicenseInfo0(String licenseFile) {
        String canonicalPath = getCanonicalPath(licenseFile);
        if (canonicalPath == null)
            return null;
        return licInfoTable.get(canonicalPath);
    }

    private static TTLicenseInfo parseLicenseFile(String licenseFileName) throws TTLicenseException {
        File licenseFile = new File(licenseFileName);
        // A missing file is reported with the name as given, not the canonical path.
        if (!licenseFile.exists()) {
            throw new TTLicenseException("License file not found: " + licenseFileName);
        }

        try {
            InputStream is = new FileInputStream(licenseFile);
            List<TokenizedLicenseLine> list = LicenseFileParser.parse(is, licenseFileName);

            // The TTLicenseInfo constructor wraps its own failures, so only stream and parser
            // IOExceptions are wrapped here.
            TTLicenseInfo licInfo = new TTLicenseInfo(list);
            return licInfo;
        } catch (IOException e) {
            throw new TTLicenseException(e);
        }
    }

    private static String getCanonicalPath(String fileName) {
        File file = new File(fileName);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // When canonical resolution fails the absolute path is used as the key, so the same
            // file could then be cached under two keys.
            return file.getAbsolutePath();
        }
    }

}
