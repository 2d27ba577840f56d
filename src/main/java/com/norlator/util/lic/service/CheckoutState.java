/*
 * Lists the checkout lifecycle stages; AbstractLicenseListener treats only CHECKED_OUT as a
 * possible success.
 */
package com.norlator.util.lic.service;

public enum CheckoutState {
    NONE, CHECKING_OUT, CHECKED_OUT, CHECKING_IN;
}
