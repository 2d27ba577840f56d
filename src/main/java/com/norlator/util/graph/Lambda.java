/*
 * Function objects on Object that can be composed or iterated to a fixed point.
 */
package com.norlator.util.graph;

public abstract class Lambda {
    public abstract Object apply(Object arg);

    public Lambda compose(final Lambda inner) {
        final Lambda outer = this;
        Lambda result = new Lambda() {
            public Object apply(Object arg) {
                return outer.apply(inner.apply(arg));
            }
        };
        return result;
    }

    /**
     * Feeds each output back in until an output equals its input and returns that value; it loops
     * forever if none is reached.
     */
    public Lambda fix() {
        final Lambda outer = this;
        Lambda result = new Lambda() {
            public Object apply(Object arg) {
                Object result = arg;
                while (!(result = outer.apply(arg)).equals(arg)) {
                    arg = result;
                }
                return result;
            }
        };
        return result;
    }
}
