/*
 * Checks PagedList with the constructor argument 2: subList uses an exclusive end, and sort gives
 * the same order as natural ordering.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PagedListTest
{
    @Test
    public void subListTakesAnExclusiveEndAcrossPages()
    {
        // The trailing {} creates an anonymous subclass of PagedList.
        final PagedList<String> list = new PagedList<String>(2) {};
        list.addAll(Arrays.asList("a", "b", "c", "d"));
        assertEquals(Arrays.asList("a", "b", "c", "d"), list.subList(0, 4));
        // The end index 3 is exclusive, so indexes 1 and 2 give b and c.
        assertEquals(Arrays.asList("b", "c"), list.subList(1, 3));
    }

    @Test
    public void sortWalksTheListIteratorAcrossPages()
    {
        final PagedList<String> list = new PagedList<String>(2) {};
        list.addAll(Arrays.asList("c", "b", "a"));
        // A null comparator makes List.sort use natural ordering.
        list.sort(null);
        assertEquals(Arrays.asList("a", "b", "c"), list);
    }
}
