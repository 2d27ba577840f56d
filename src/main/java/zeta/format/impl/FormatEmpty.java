/*
 * A FormatSpace constructed with zero as its argument.
 */
package zeta.format.impl;

public class FormatEmpty extends FormatSpace {

    public FormatEmpty() {
        super(0);
    }

}
