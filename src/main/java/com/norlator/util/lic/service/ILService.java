/*
 * Declares the license service used by callers. It covers asking whether a feature's license
 * exists, requiring it, triggering checkout and checkin, registering features with flags, reading
 * a feature's state, and getting or setting the license file. The timed overloads bound the wait:
 * the timed exists reports expiry with TimeoutException, and the timed mustExist reports it with
 * LicenseException.
 */
package com.norlator.util.lic.service;

import com.norlator.util.lic.LicenseException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface ILService {

    /**
     * The pattern is the day, the English month abbreviation and the four-digit year joined by
     * hyphens; this one instance is shared by every user of the interface.
     */
    public static final SimpleDateFormat MAINT_DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

    public abstract boolean exists(final LicenseFeatureDescriptor licenseFeatureDescriptor) throws InterruptedException;

    public abstract boolean exists(final LicenseFeatureDescriptor licenseFeatureDescriptor, final long time,
                                   final TimeUnit unit) throws InterruptedException, TimeoutException;

    public abstract void mustExist(final LicenseFeatureDescriptor licenseFeatureDescriptor) throws LicenseException;

    public abstract void mustExist(final LicenseFeatureDescriptor licenseFeatureDescriptor, final long time,
                                   final TimeUnit unit) throws LicenseException;

    public abstract void triggerCheckout(final LicenseFeatureDescriptor licenseFeatureDescriptor);

    public abstract void triggerCheckin(final LicenseFeatureDescriptor licenseFeatureDescriptor);

    public abstract File getLicenseFile();

    public abstract void registerFeature(final LicenseFeatureDescriptor lfd, final LicenseFeatureFlags licenseFeatureFlags);

    public abstract LicenseFeatureState licenseFeatureState(final LicenseFeatureDescriptor lfd);

    public abstract void setLicenseFile(final File licenseFile);
}
