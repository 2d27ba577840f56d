/*
 * Checks that TTNLS.load fills the static String fields of a messages class from the named bundle,
 * using the nested Messages class as the target.
 */
package com.norlator.util.nls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TTNLSTest
{
    public static class Messages
    {
        public static String Greeting;

        /**
         * The field starts with a value, so the check below shows that load leaves it as it was.
         */
        public static String Farewell = "kept";

        /**
         * The field is package-private, so load must leave it untouched even though it is static.
         */
        static String hidden;
    }

    @Test
    public void loadFillsThePublicStaticStringFields()
    {
        // The bundle name is a resource base in this package, and Greeting must come back as
        // Hello.
        TTNLS.load("com.norlator.util.nls.messages", Messages.class);
        assertEquals("Hello", Messages.Greeting);
        assertEquals("kept", Messages.Farewell);
        assertNull(Messages.hidden);
    }
}
