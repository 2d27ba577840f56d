/*
 * Checks how Duration formats times: its main method, run with an empty argument, exits with 0 and
 * prints a fixed days-and-time line.
 */
package com.norlator.util.time;

import static org.junit.Assert.assertEquals;

import com.norlator.util.ProgramRun;

import org.junit.Test;

public class DurationTest
{
    @Test
    public void selfCheckPrintsDaysAndTime() throws Exception
    {
        final ProgramRun run = ProgramRun.run(Duration.class, "");

        assertEquals(0, run.exit);
        assertEquals("2 days 16:53:20.375\n", run.out);
    }

    @Test
    public void millisBelowAHundredArePaddedToThreeDigits()
    {
        // 1005 ms is 1 second plus 5 ms, so the millisecond field is written as 005, not 5.
        assertEquals("00:00:01.005", new Duration(1005).printDuration());
        assertEquals("00:00:01.050", Duration.printDuration(1050));
    }
}
