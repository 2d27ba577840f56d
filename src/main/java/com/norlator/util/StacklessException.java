/*
 * Unchecked exception that records no stack trace: fillInStackTrace returns without capturing
 * frames, which saves walking the stack each time one is built.
 */
package com.norlator.util;

public class StacklessException extends RuntimeException {

    private static final long serialVersionUID = 7398566648643338399L;

    public StacklessException() {
    }

    public StacklessException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public StacklessException(final String message) {
        super(message);
    }

    public StacklessException(final Throwable cause) {
        super(cause);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

}
