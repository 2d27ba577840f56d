/*
 * Checks that annotations stored on one element can be read back through both the typed getters
 * and the string-keyed getAnnotation, and that they do not leak to a second element.
 */
package com.norlator.util.ttcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import de.jaltalio.cs.uebb.tools.message.Locator;

public class ElementWithAnnotationTest
{
    /**
     * Minimal subclass so that an element named node can be created here.
     */
    private static class Node extends ElementWithAnnotation
    {
        Node()
        {
            super("node");
        }
    }

    @Test
    public void annotationsSetOnAnElementReadBack()
    {
        final Node node = new Node();
        final Node other = new Node();
        // An annotation that was never set reads as null.
        assertNull(node.getAnnotation("type_class"));
        final Locator first = new Locator(null, "m.ttcn", 1, 1);
        final Locator second = new Locator(null, "m.ttcn", 4, 2);
        node.getAnnotations().setTypeClass("integer");
        node.getAnnotations().addComments(Collections.singletonList(first));
        // Comments added in two calls are kept in the order they were added, so the result is
        // first then second.
        node.getAnnotations().addComments(Collections.singletonList(second));

        assertEquals("integer", node.getAnnotations().getTypeClass());
        // The type class set through setTypeClass is the same value stored under the key
        // type_class.
        assertEquals("integer", node.<String>getAnnotation("type_class"));
        assertEquals(Arrays.asList(first, second), node.getAnnotations().getComments());
        // Annotations belong to each instance, so the second node still has no type class.
        assertNull(other.getAnnotations().getTypeClass());
    }
}
