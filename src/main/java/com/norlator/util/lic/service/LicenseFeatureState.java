/*
 * Immutable value object that pairs a license feature with its checkout state and checkout result;
 * fields are fixed in the constructor and only read back.
 */
package com.norlator.util.lic.service;

import com.norlator.util.lic.IFeature;

/**
 * This is a value object representing the state of a license feature.
 */
public class LicenseFeatureState {
    private final IFeature feature;
    private final CheckoutState checkoutState;
    private final CheckoutResult checkoutResult;

    public LicenseFeatureState(IFeature feature, CheckoutState checkoutState, CheckoutResult checkoutResult) {
        this.feature = feature;
        this.checkoutState = checkoutState;
        this.checkoutResult = checkoutResult;
    }

    public IFeature getFeature() {
        return feature;
    }

    public CheckoutState getCheckoutState() {
        return checkoutState;
    }

    public CheckoutResult getCheckoutResult() {
        return checkoutResult;
    }

    @Override
    public String toString() {
        // The text has the form "{name version state}", with "NULL" in place of name and version
        // when no feature is set; the checkout result is not included.
        String featureString = "NULL";
        if (feature != null) {
            featureString = feature.getName() + " " + feature.getVersion();
        }
        return new StringBuilder("{").append(featureString).append(" ").append(checkoutState).append("}").toString();
    }
}
