/*
 * Checks the LocatorOperators comparisons on regions. region takes the begin line, begin column,
 * end line and end column, in that order.
 */
package com.norlator.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.jaltalio.cs.uebb.tools.message.Locator;

public class LocatorOperatorsTest
{
    private static Locator region(final int bl, final int bc, final int el, final int ec)
    {
        return new Locator(null, "f", bl, bc).setEnd(el, ec);
    }

    @Test
    public void comparesRegionsByLineThenColumn()
    {
        final Locator a = region(2, 5, 3, 10);
        final Locator b = region(3, 11, 4, 1);
        // touching begins at 3:10, exactly where a ends. Because of that shared position, it
        // neither starts after a nor does a end before it.
        final Locator touching = region(3, 10, 4, 1);

        assertTrue(LocatorOperators.startsAfter(b, a));
        assertFalse(LocatorOperators.startsAfter(touching, a));
        assertFalse(LocatorOperators.startsAfter(a, b));
        assertTrue(LocatorOperators.endsBefore(a, b));
        assertFalse(LocatorOperators.endsBefore(a, touching));

        assertTrue(LocatorOperators.includes(a, a));
        assertTrue(LocatorOperators.includes(a, region(2, 5, 2, 9)));
        // This region begins at 2:4, one column before a begins, so a does not include it.
        assertFalse(LocatorOperators.includes(a, region(2, 4, 3, 1)));
        assertFalse(LocatorOperators.includes(a, touching));
    }

    @Test
    public void isCoveredByWhenAPointBesideLiesInTheRegion()
    {
        final Locator a = region(2, 5, 3, 10);
        // A region that begins one column after a's end (3:11), or ends one column before a's
        // begin (2:4), counts as covered. One column further away (3:12, 2:3) it does not.
        assertTrue(LocatorOperators.isCoveredBy(region(3, 11, 3, 12), a));
        assertTrue(LocatorOperators.isCoveredBy(region(1, 1, 2, 4), a));
        assertFalse(LocatorOperators.isCoveredBy(region(3, 12, 3, 13), a));
        assertFalse(LocatorOperators.isCoveredBy(region(1, 1, 2, 3), a));
    }
}
