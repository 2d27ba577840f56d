package com.norlator.util;

import de.jaltalio.cs.uebb.tools.message.Locator;

/**
 * Predicates for locator ranges:
 *   before, after, contains, ...
 */
public class LocatorOperators {

	/**
	 *    <--- locator --->
	 * <--region--->
	 */
	public static boolean startsAfter(Locator locator, Locator region) {
		final int locatorStart = locator.getBeginLine();
		final int regionEnd    = region.getEndLine();
		// The line decides first; the column only breaks ties. The comparison is strict, so
		// touching positions are not "after".
		if (locatorStart > regionEnd) {
			return true;
		} else if (locatorStart == regionEnd) {
			return locator.getBeginColumn() > region.getEndColumn();
		} else {
			return false;
		}
	}

	/**
	 * <--- locator --->
	 *              <--region--->
	 */
	public static boolean endsBefore(Locator locator, Locator region) {
		final int locatorEnd = locator.getEndLine();
		final int regionStart  = region.getBeginLine();
		if (locatorEnd < regionStart) {
			return true;
		} else if (locatorEnd == regionStart) {
			// On the same line the end column must be strictly less than the region's begin
			// column.
			return locator.getEndColumn() < region.getBeginColumn();
		} else {
			return false;
		}
	}

	/**
	 * region <contains> locator
	 * <region>
	 *        <locator>
	 */
	public static boolean includes(Locator region, Locator locator) {
		// Both bounds are inclusive, so a locator equal to region is included.
		return (
			startsNotLaterThan(region, locator) &&
			endsNotEarlierThan(region, locator)
		);
	}

	/**
	 * region <contains> locator
	 * <-- region -->
	 *            <- locator
	 */
	public static boolean endsNotEarlierThan(Locator region, Locator locator) {
		final int regionEnd  = region .getEndLine();
		final int locatorEnd = locator.getEndLine();
		if (regionEnd > locatorEnd) {
			return true;
		} else if (regionEnd == locatorEnd) {
			// On the same end line the comparison is inclusive.
			return region.getEndColumn() >= locator.getEndColumn();
		} else {
			return false;
		}
	}

	/**
	 * region <contains> locator
	 *  <--  region -->
	 *  <-locator
	 */
	public static boolean startsNotLaterThan(Locator region, Locator locator) {
		final int regionStart   = region .getBeginLine();
		final int locatorStart  = locator.getBeginLine();
		if (regionStart < locatorStart) {
			return true;
		} else if (regionStart == locatorStart) {
			// On the same begin line the comparison is inclusive.
			return region.getBeginColumn() <= locator.getBeginColumn();
		} else {
			return false;
		}
	}

	/**
	 * Tells whether the position before or the position after locator lies within region.
	 * @param  locator  tested locator
	 * @param  region   enclosing region
	 * @return true/false
	 */
	public static boolean isCoveredBy(Locator locator, Locator region) {
		// Either neighbouring position inside region is enough.
		return (
			includes(region, Locator.before(locator)) ||
			includes(region, Locator.after(locator))
		);
	}
}
