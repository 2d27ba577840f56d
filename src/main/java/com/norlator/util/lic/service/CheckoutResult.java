/*
 * Pairs an integer outcome code with a message; VALID_RESULT and UNKNOWN_RESULT are shared
 * constant instances.
 */
package com.norlator.util.lic.service;

public class CheckoutResult {
    public static final int VALID = 0;
    public static final int INVALID = -1;
    public static final int NETWORK_ERROR = -2;
    public static final int UNKNOWN = -3;
    public static final int MAINT_PRODUCT_NEWER_THAN_LICENSE = -3;
    public static final int EXPIRES_SOON = 1;
    public static final int EXPIRED = 2;

    public static final CheckoutResult VALID_RESULT = new CheckoutResult(CheckoutResult.VALID, "Checked out successfully");

    public static final CheckoutResult UNKNOWN_RESULT = new CheckoutResult(CheckoutResult.UNKNOWN, "Not checked out yet");

    private final int code;
    private final String message;

    public CheckoutResult(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }

    @SuppressWarnings("nls")
    public boolean isValid() {
        // Any code of zero or above counts as valid, so VALID, EXPIRES_SOON and EXPIRED give true,
        // while INVALID, NETWORK_ERROR and UNKNOWN give false.
        if (this.code >= CheckoutResult.VALID) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Renders the code and message in braces, for example {0,Checked out successfully}.
        sb.append('{').append(this.code).append(',').append(this.message).append('}');
        return sb.toString();
    }
}
