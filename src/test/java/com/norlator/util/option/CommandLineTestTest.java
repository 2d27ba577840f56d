/*
 * Runs CommandLineTest's self-check as a program and requires exit code 0 with the last expected
 * output in place.
 */
package com.norlator.util.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlator.util.ProgramRun;

import org.junit.Test;

public class CommandLineTestTest
{
    @Test
    public void selfCheckPassesEveryCheck() throws Exception
    {
        final ProgramRun run = ProgramRun.run(CommandLineTest.class, "");

        assertEquals(run.err, 0, run.exit);
        // The special argument type check passes and is followed by the lines urg and hui.
        assertTrue(run.out, run.out.contains("pass: special argument type\nurg\nhui\n"));
    }
}
