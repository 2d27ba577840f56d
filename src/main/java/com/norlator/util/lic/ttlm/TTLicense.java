/*
 * One checkout handle for a feature, backed by a FeatureInfo that other handles for the same
 * feature may share. checkout reserves tokens in that FeatureInfo and starts a heartbeat that
 * re-asks it; checkin returns the tokens and cancels the heartbeat. checkedOutNum records what
 * this handle holds, so returning tokens depends on checkin matching an earlier checkout.
 */
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.ILicense;
import com.norlator.util.lic.ILicenseHandler;
import com.norlator.util.lic.LicenseException;

public class TTLicense implements ILicense {

    private static final int NONE = -1;

    private TTHeartbeat heartbeat;

    private final IHeartbeatListener hbListener;

    private FeatureInfo featureInfo;

    private IFeature feature;

    /**
     * NONE until a checkout succeeds and again after checkin, so a second checkin returns no
     * tokens twice.
     */
    private int checkedOutNum = NONE;

    private final TTLicenseHandler licenseHandler;

    public TTLicense(final FeatureInfo featureInfo, final IHeartbeatListener hbListener,
            final TTLicenseHandler licenseHandler) {
        this.licenseHandler = licenseHandler;
        this.hbListener = hbListener;
        // Created here but started only on a successful checkout.
        heartbeat = new TTHeartbeat(this, hbListener);
        this.featureInfo = featureInfo;
        this.feature = new TTFeature(featureInfo);
    }

    @Override
    public void checkin() throws LicenseException {
        if (checkedOutNum != NONE) {
            featureInfo.checkIn(checkedOutNum);
            checkedOutNum = NONE;
        }
        // Cancelled even when nothing was checked out.
        heartbeat.cancel();
    }

    @Override
    public boolean checkout(int num) throws LicenseException {
        boolean res = featureInfo.checkOut(num);
        if (res) {
            // Overwrites any earlier count, so two checkouts without a checkin record only the
            // last number.
            checkedOutNum = num;
            // A thread starts only once, so a checkout after a checkin gets a new heartbeat; the
            // old one is cancelled in case no checkin came between.
            if (heartbeat.getState() != Thread.State.NEW) {
                heartbeat.cancel();
                heartbeat = new TTHeartbeat(this, hbListener);
            }
            heartbeat.start();
        }
        return res;
    }

    @Override
    public IFeature getFeature() {
        return feature;
    }

    public boolean reAsk() {
        return featureInfo.reAsk();
    }

    @Override
    public int getCount() {
        // checked out tokens, or NONE if not yet checked out.
        return checkedOutNum;
    }

    @Override
    public ILicenseHandler getLicenseHandler() {
        return licenseHandler;
    }

}
