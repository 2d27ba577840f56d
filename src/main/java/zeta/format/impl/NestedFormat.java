/*
 * Base for formats that keep a mutable nesting level. nested replaces the level and indent adds to
 * it, and both return the same object for chaining.
 */
package zeta.format.impl;

import zeta.format.Format;

public abstract class NestedFormat extends Format {

    public int nesting;

    @Override
    public int nesting() {
        return nesting;
    }

    public void setNesting(int nesting) {
        this.nesting = nesting;
    }

    public NestedFormat(int indentation) {
        setNesting(indentation);
    }

    public NestedFormat nested(int nesting) {
        setNesting(nesting);
        return this;
    }

    @Override
    public Format indent(int indentation) {
        setNesting(nesting() + indentation);
        return this;
    }
    
}
