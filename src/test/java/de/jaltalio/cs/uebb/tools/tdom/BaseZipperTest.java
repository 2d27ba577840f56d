/*
 * Tests that BaseZipper.zipAny pairs the nodes of two lists by position. Each pair goes to the zip
 * overload that matches both runtime classes. It falls back to defaultZip when no overload fits or
 * when the chosen one throws NoMatchException.
 */
package de.jaltalio.cs.uebb.tools.tdom;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BaseZipperTest
{
    static class A extends TypedElement
    {
        A()
        {
            super("a");
        }
    }

    static class B extends TypedElement
    {
        B()
        {
            super("b");
        }
    }

    static class Zipper extends BaseZipper
    {
        final List<String> calls = new ArrayList<String>();

        public void zip(final A a1, final A a2)
        {
            calls.add("A");
        }

        public void zip(final B b1, final B b2)
        {
            calls.add("B");
            // Throwing after recording lets the test see both the call and the fallback for the
            // same pair.
            throw new NoMatchException(b1, b2);
        }

        @Override
        public void defaultZip(final TypedNode e1, final TypedNode e2)
        {
            // e1 is null when the first list is shorter than the second.
            calls.add("default " + (e1 == null ? null : e1.getClass().getSimpleName()));
        }
    }

    @Test
    public void zipAnyCallsTheZipMethodOfBothClassesElseTheDefault()
    {
        final Zipper zipper = new Zipper();
        zipper.zipAny(Arrays.asList(new A(), new B(), new B()),
            Arrays.<TypedElement>asList(new A(), new A(), new B(), new A()));
        // Trace: (A,A) gives "A". (B,A) has no overload, so "default B". (B,B) gives "B", then its
        // exception gives "default B". The fourth A has no partner, so "default null".
        assertEquals(Arrays.asList("A", "default B", "B", "default B", "default null"),
            zipper.calls);
    }

    @Test
    public void twoAbsentNodesListsOrArraysMatch()
    {
        final Zipper zipper = new Zipper();
        zipper.zipAny((TypedNode) null, (TypedNode) null);
        zipper.zipAny((List<A>) null, (List<A>) null);
        zipper.zipAny((A[]) null, (A[]) null);
        // Null on both sides, for nodes, lists or arrays, counts as a match and calls nothing.
        assertEquals(Arrays.asList(), zipper.calls);
    }
}
