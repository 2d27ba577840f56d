/*
 * Runs ApplicationHome's main in a separate JVM and expects exit status 0 and, on standard error,
 * only the canonical path of the folder or jar its class came from, followed by a newline.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class ApplicationHomeTest
{
    @Test
    public void selfCheckPrintsTheClassFolder() throws Exception
    {
        final ProgramRun run = ProgramRun.run(ApplicationHome.class, "");

        assertEquals(0, run.exit);
        assertEquals(new File(ApplicationHome.class.getProtectionDomain().getCodeSource()
            .getLocation().toURI()).getCanonicalPath() + "\n", run.err);
    }
}
