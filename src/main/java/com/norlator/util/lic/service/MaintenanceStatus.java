package com.norlator.util.lic.service;

/**
 * The possible maintenance states of a license.
 */
public enum MaintenanceStatus {

    /**
     * The license is permanent or the expiration date has not yet been reached.
     */
    VALID(true),

    /**
     * The feature or the maintenance is about to expire.
     */
    EXPIRES_SOON(true),

    /**
     * The feature or the maintenance has expired.
     */
    EXPIRED(true),

    /**
     * The feature itself or the license is invalid.
     */
    INVALID(false),

    /**
     * The product is newer than the license allows.
     */
    PRODUCT_NEWER_THAN_LICENSE(false);

    /**
     * EXPIRED still counts as valid; only INVALID and PRODUCT_NEWER_THAN_LICENSE do not. To detect
     * expiry, check the state itself rather than isValid().
     */
    private final boolean valid;

    private MaintenanceStatus(boolean valid) {
        this.valid = valid;
    }

    /**
     * Returns whether this state counts as valid.
     * 
     * @return <code>true</code> if the state is valid
     */
    public boolean isValid() {
        return valid;
    }
}
