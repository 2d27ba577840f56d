/*
 * Builds unmodifiable HashSet copies from elements and other sets: set collects its arguments,
 * join forms unions, intersect keeps the common elements, and subtract removes the union of the
 * other sets.
 */
package com.norlator.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SetUtil {

    public static final <T> Set<T> set(final T... elements) {
        return Collections.unmodifiableSet(
                                           new HashSet<T>(Arrays.asList(elements)));
    }

    public static final <T> Set<T> join(final Set<T> set, final T... elements) {
        final HashSet<T> result =
            new HashSet<T>(set.size() + elements.length);
        result.addAll(set);
        result.addAll(Arrays.asList(elements));
        return Collections.unmodifiableSet(result);
    }

    /**
     * Elements shared across the sets collapse, so the result can be smaller than the summed
     * sizes.
     */
    public static final <T> Set<T> join(final Set<T>... sets) {
        int size = 0;
        for (final Set<T> set : sets) {
            size += set.size();
        }
        final HashSet<T> result = new HashSet<T>(size);
        for (final Set<T> set : sets) {
            result.addAll(set);
        }
        return Collections.unmodifiableSet(result);
    }

    public static final <T> Set<T> intersect(final Set<T> set,
                                             final Set<T>... sets) {
        // A null first set gives an empty, modifiable set, and null sets among the rest are
        // ignored. For example, {1, 2, 3} with {2, 3, 4} and null gives {2, 3}.
        if (set == null) {return new HashSet<T>();}
        final HashSet<T> result = new HashSet<T>(set);
        for (final Set<T> s : sets) {
            if (s != null) {
                result.retainAll(s);
            }
        }
        return Collections.unmodifiableSet(new HashSet<T>(result));
    }

    public static final <T> Set<T> subtract(final Set<T> set,
                                            final Set<T>... sets) {
        final HashSet<T> result = new HashSet<T>(set);
        // For example, {1, 2, 3} minus {2} and {3, 4} gives {1}.
        result.removeAll(join(sets));
        return Collections.unmodifiableSet(new HashSet<T>(result));
    }
}
