/*
 * Runs Hex2Ascii as a separate program. It copies "//" lines unchanged, decodes hex lines as
 * ASCII, and reports a line that is not valid hex on standard error while still exiting with 0.
 * When the -i file is missing, it reports this and reads standard input instead.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Hex2AsciiTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertsHexLinesCopiesCommentsAndReportsInvalidLines() throws Exception
    {
        final File in = tmp.newFile("in.hex");
        // 48656c6c6f decodes to "Hello" and 20776f726c64 to " world". "4g41" contains "g", which
        // is not a hex digit.
        Files.write(in.toPath(), "// greeting\n48656c6c6f\n20776f726c64\n4g41\n".getBytes());

        final ProgramRun run = ProgramRun.run(Hex2Ascii.class, "", "-i", in.getPath());

        assertEquals(0, run.exit);
        assertEquals("// greeting\nHello\n world\n", run.out);
        assertTrue(run.err, run.err.contains("ERROR invalid line: 4g41"));
    }

    @Test
    public void missingInputFileIsReportedOnStandardError() throws Exception
    {
        final String missing = new File(tmp.getRoot(), "missing.hex").getPath();

        // The file is missing, so the "4142" given on standard input is what comes out as "AB".
        final ProgramRun run = ProgramRun.run(Hex2Ascii.class, "4142\n", "-i", missing);

        assertEquals("AB\n", run.out);
        assertTrue(run.err, run.err.contains("File: " + missing + " not found!"));
    }
}
