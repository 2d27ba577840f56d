/*
 * Base for Runnable tasks that carry an optional parameter into run and leave a value in the
 * public result field; hasResult treats a null result as no result.
 */
package com.norlator.util;

public abstract class ParametrizedRunnable<P, T> implements Runnable {

    protected final P parameter;

    public T result = null;

    public ParametrizedRunnable() {
        this.parameter = null;
    }

    public ParametrizedRunnable(final P parameter) {
        this.parameter = parameter;
    }

    public P getParameter() {
        return this.parameter;
    }

    public T getResult() {
        return this.result;
    }

    public boolean hasResult() {
        if (this.result != null) {
            return true;
        }
        else {
            return false;
        }

    }
}
