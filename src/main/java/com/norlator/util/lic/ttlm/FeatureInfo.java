/*
 * Groups the license lines for one feature name and version and counts the tokens checked out
 * against them. The line given to the constructor stays at index 0 and supplies the host id,
 * expiration and license source for every getter; lines added later only raise the token total.
 * checkOut runs validateInfo and then the synchronized doCheckout, and checkIn subtracts under the
 * same lock, so checkedOutCount is shared by every TTLicense built on this instance.
 */
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.ttlm.core.FeatureLine;
import com.norlator.util.lic.ttlm.core.HostId;
import com.norlator.util.lic.ttlm.core.LicenseDate;
import com.norlator.util.lic.ttlm.core.TTLicenseException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FeatureInfo {

    private TTLicenseInfo.FeatureIdentifier featureIdentifier;

    /**
     * Never empty and never shrinks, so get(0) is always the constructor's line.
     */
    private List<FeatureLine> featureLines = new LinkedList<FeatureLine>();

    private int checkedOutCount = 0;

    public FeatureInfo(FeatureLine featLine) {
        featureIdentifier = new TTLicenseInfo.FeatureIdentifier(featLine.getName(), featLine.getVersion());
        featureLines.add(featLine);
    }

    /*
     * Add a feature line to this feature info.
     * If the added line is a feature line, ignore it.
     */
    public void add(FeatureLine featLine) {
        if (featLine.isFeature())
            return;

        // The constructor's line is stored without this isFeature test.
        featureLines.add(featLine);
    }

    public TTLicenseInfo.FeatureIdentifier getFeatureIdentifier() {
        return featureIdentifier;
    }

    public String getHostId() {
        /* return the HOST_ID of the first feature line */
        return featureLines.get(0).getHostId();
    }

    public int daysUntilExpiration() {
        /* return the days until expiration of the first feature line */
        LicenseDate expirationDate = featureLines.get(0).getExpirationDate();
        return expirationDate.daysUntilExpiration();
    }

    public boolean isPermanent() {
        LicenseDate expirationDate = featureLines.get(0).getExpirationDate();
        return expirationDate.isPermanent();
    }

    public String getLicenseSource() {
        return featureLines.get(0).getLicenseSource();
    }

    /**
     * Each branch of validateInfo and doCheckout either returns true or throws, so a caller gets
     * true or a TTLicenseException, never false.
     */
    public boolean checkOut(int num) throws TTLicenseException {
        boolean res;
        res = validateInfo();  // validate before counting the checkout
        if (res)
            res = doCheckout(num);
        return res;
    }

    private synchronized boolean doCheckout(int num) throws TTLicenseException {
        int totalCount = 0;
        Iterator<FeatureLine> iter = featureLines.iterator();
        while (iter.hasNext()) {
            FeatureLine featureLine = iter.next();
            totalCount += featureLine.getCount();
        }
        // A summed count of zero means uncounted: the checkout succeeds and checkedOutCount is not
        // raised. Otherwise, with counts 5 and 3 (total 8) and 6 already out, a request for 3
        // gives 9 > 8 and throws.
        if (totalCount == 0)
            return true;
        else if (checkedOutCount + num > totalCount) {
            throw new TTLicenseException("Licensed number of users for feature '" + this.featureIdentifier.getName() + "' already reached.");
        } else {
            checkedOutCount += num;
            return true;
        }
    }

    private boolean validateInfo() throws TTLicenseException {
        // Permanent dates skip the day check; a non-permanent line one day past expiry gives -1
        // and fails.
        if (!featureLines.get(0).getExpirationDate().isPermanent() && daysUntilExpiration() < 0) {
            throw new TTLicenseException("License expired for feature '" + this.featureIdentifier.getName() + "'");
        }

        // Check host id.
        if (!HostId.isThisHost(featureLines.get(0).getHostId())) {
            throw new TTLicenseException("No license for feature '" + this.featureIdentifier.getName() + "' available on this host");
        }
        return true;
    }

    public synchronized void checkIn(int checkedOutNum) {
        // Subtracts whatever number is passed, with no check against the current count.
        checkedOutCount -= checkedOutNum;
    }

    public boolean reAsk() {
        LicenseDate expirationDate = featureLines.get(0).getExpirationDate();

        // Unlike validateInfo, this uses isPast and never checks the host, and it reports false
        // instead of throwing.
        if (!expirationDate.isPermanent() && expirationDate.isPast()) {
            return false;
        }
        return true;
    }

}
