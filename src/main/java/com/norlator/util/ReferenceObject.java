/*
 * Mutable holder for a single value that can be replaced through set; toString shows the held
 * value's own text.
 */
package com.norlator.util;

public class ReferenceObject<T> {

    protected T f;

    public ReferenceObject(final T f) {
        this.f = f;
    }

    public ReferenceObject() {
        this(null);
    }

    public T get() {
        return this.f;
    }

    public void set(final T f) {
        this.f = f;
    }

    @Override
    public String toString() {
        return this.f.toString();
    }

}
