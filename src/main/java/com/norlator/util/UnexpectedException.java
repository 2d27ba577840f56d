/*
 * Unchecked exception that keeps a second Throwable in its own field, reachable through
 * getNestedException; these constructors do not set the standard cause.
 */
package com.norlator.util;

public class UnexpectedException extends RuntimeException
{
    private Throwable nestedException;

    public UnexpectedException(String msg, Throwable e)
    {
        super(msg);
        nestedException = e;
    }

    public UnexpectedException(Throwable e)
    {
        // No message is set, so getMessage returns null.
        nestedException = e;
    }

    public Throwable getNestedException()
    {
        return nestedException;
    }
}
