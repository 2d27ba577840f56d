/*
 * Runs BasicExample as a program and checks that both a full call and a call without a feature
 * name end with exit code 1 and an explanation on standard output.
 */
package com.norlator.util.lic.flexlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlator.util.ProgramRun;

import org.junit.Test;

public class BasicExampleTest
{
    @Test
    public void printsRefusalOfLicenceSource() throws Exception
    {
        // The arguments are the feature name, version and licence path, in the order the usage
        // line gives.
        final ProgramRun run = ProgramRun.run(BasicExample.class, "", "Proofs", "1.0", "license.lic");

        assertEquals(1, run.exit);
        assertTrue(run.out, run.out.contains("No FLEXlm client is in this build"));
    }

    @Test
    public void printsUsageWithoutFeature() throws Exception
    {
        final ProgramRun run = ProgramRun.run(BasicExample.class, "");

        assertEquals(1, run.exit);
        // With no arguments, the usage line must be the very first output.
        assertTrue(run.out, run.out.startsWith("usage: BasicExample <featurename> [version] [lic-path]"));
    }
}
