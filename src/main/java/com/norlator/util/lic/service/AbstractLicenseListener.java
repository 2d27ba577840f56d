/*
 * Turns license events into success and failure callbacks. stateChanged sends check and checkout
 * events to their handlers, each handler picks a success or failure hook, and check-in events are
 * ignored. A result counts as success only when the event state is CHECKED_OUT and its
 * CheckoutResult is valid. Every hook does nothing by default except successful checkout, which
 * builds an expiry message and hands it to the abstract showExpirationNotification.
 */
package com.norlator.util.lic.service;

import com.norlator.util.lic.IFeature;

import java.text.MessageFormat;

public abstract class AbstractLicenseListener implements ILicenseListener {

    @Override
    public void stateChanged(LicenseEvent event) {
        // Each cast is tied to the type: a CHECK_OUT event must be a LicenseCheckOut and a CHECK
        // event must be a LicenseCheck, or a ClassCastException results.
        switch (event.getType()) {
            case CHECK_OUT :
                handleCheckOut((LicenseCheckOut) event);
                break;

            case CHECK :
                handleCheck((LicenseCheck) event);
                break;
            default :
                break;
        }
    }

    protected void handleCheck(LicenseCheck event) {
        if (isSuccessful(event)) {
            handleSuccessfulCheck(event);
        } else {
            handleFailedCheck(event);
        }
    }

    private boolean isSuccessful(LicenseEvent event) {
        // These assertions run only when assertions are enabled; without them, a null state or
        // result throws NullPointerException.
        assert event.getState() != null : "state must be available";
        if (event.getState().getCheckoutState() == CheckoutState.CHECKED_OUT) {
            assert event.getState().getCheckoutResult() != null : "checkout result must not be null";
            return event.getState().getCheckoutResult().isValid();
        }
        return false;
    }

    protected void handleFailedCheck(LicenseCheck event) {
    }

    protected void handleSuccessfulCheck(LicenseCheck event) {
    }

    protected void handleCheckOut(LicenseCheckOut event) {
        if (isSuccessful(event)) {
            handleSuccessfulCheckOut(event);
        } else {
            handleFailedCheckOut(event);
        }
    }

    protected void handleFailedCheckOut(LicenseCheckOut event) {
    }

    protected void handleSuccessfulCheckOut(LicenseCheckOut event) {
        String message = getExpirationNotification(event);
        if (message != null) {
            showExpirationNotification(event, message);
        }
    }

    protected abstract void showExpirationNotification(LicenseEvent event, String message);

    /**
     * Requires the event state to hold a feature. For a feature X with notice N and 30 days left,
     * the text is N, a newline, and "X expires in 30 days"; an evaluation feature gets "Evaluation
     * copy" and a newline in front. A null notice appears as the text null, and a negative day
     * count returns null, so no notification is shown.
     */
    protected String getExpirationNotification(LicenseEvent event) {
        final IFeature feature = event.getState().getFeature();
        if (feature.daysUntilExpiration() >= 0) {
            String notice = feature.getNotice();
            notice =
                new StringBuilder(String.valueOf(notice)).append("\n").append(
                    MessageFormat.format("{0} expires in {1} days", feature.getName(),
                        feature.daysUntilExpiration())).toString();
            if (feature.isEvaluation()) {
                notice = new StringBuilder("Evaluation copy\n").append(notice).toString();
            }
            return notice;
        }
        return null;
    }
}
