/*
 * Exercises Util.fetchResource and UUIDManager by running this class's own main as a separate
 * program through ProgramRun and reading back its output lines. Without arguments, main prints
 * three resource lookups; with any argument, it prints two fresh UUIDs instead.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest
{
    /** Run without a display, so that ErrorDialog writes to stderr. */
    public static void main(final String[] args)
    {
        // Any argument at all, such as "uuid" from the second test, selects the UUID branch.
        if (args.length > 0)
        {
            System.out.println(UUIDManager.SINGLETON.getNewUUID());
            System.out.println(UUIDManager.SINGLETON.getNewUUID());
            return;
        }
        // A relative name is looked up next to Util, so it must give the same location as the
        // absolute form on the next line.
        System.out.println(Util.fetchResource("Util.class"));
        System.out.println(Util.fetchResource("/com/norlator/util/Util.class"));
        // An unknown resource prints null and writes the internal error text to stderr.
        System.out.println(Util.fetchResource("missing.txt"));
    }

    @Test
    public void fetchResourceFindsAResourceAndReportsAMissingOne() throws Exception
    {
        final ProgramRun run = ProgramRun.run(UtilTest.class, "");
        // \R matches any line break, so the split works with \n or \r\n endings.
        final String[] lines = run.out.split("\\R");
        assertEquals(run.err, 3, lines.length);
        assertTrue(lines[0], lines[0].endsWith("/com/norlator/util/Util.class"));
        assertEquals(lines[0], lines[1]);
        assertEquals("null", lines[2]);
        // Carriage returns are stripped so that the expected text holds whatever line ending the
        // platform uses.
        assertEquals("Internal error: Internal error in com.norlator.util.Util:\n"
            + "Resource for missing.txt not found\n", run.err.replace("\r", ""));
    }

    @Test
    public void uuidManagerGivesDistinctIds() throws Exception
    {
        final ProgramRun run = ProgramRun.run(UtilTest.class, "", "uuid");
        final String[] ids = run.out.split("\\R");
        assertEquals(run.err, 2, ids.length);
        // Two calls on the one SINGLETON in the same process must not repeat an id.
        assertNotEquals(ids[0], ids[1]);
    }
}
