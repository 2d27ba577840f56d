/*
 * Reports license outcomes on the console: expiry notices go to standard output and failures go to
 * standard error.
 */
package com.norlator.util.lic.service;

import java.text.MessageFormat;

public class CUILicenseListener extends AbstractLicenseListener {

    @Override
    protected void showExpirationNotification(LicenseEvent event, String message) {
        System.out.println(message);
    }

    @Override
    protected void handleFailedCheck(LicenseCheck event) {
        super.handleFailedCheck(event);

        // Only a failed mandatory check ends the process, with exit status -2; a failed optional
        // check prints nothing.
        if (event.isMandatory()) {
            final LicenseFeatureDescriptor desc = event.getLicenseFeatureDescriptor();
            System.err.println(MessageFormat.format("Missing required license \"{0}\" {1}!", desc.getFeature(),
                desc.getLicenseDescription()));

            System.exit(-2);
        }
    }

    @Override
    protected void handleFailedCheckOut(LicenseCheckOut event) {
        super.handleFailedCheckOut(event);
        // Prints the message of the CheckoutResult carried by the event state.
        System.err.println(event.getState().getCheckoutResult().getMessage());
    }
}
