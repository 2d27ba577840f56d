/*
 * Runs Ttcn2Statistics as a program on the MODULE text from Ttcn2FingerPrintTest and checks its
 * plain-text counts and its handling of an input that does not exist. For each file it prints the
 * File line, a Fingerprint line holding only the uppercase MD5 hex of the file bytes, and then the
 * counts. An absent file gets a single not-found line, and the run continues with exit code 0.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Ttcn2StatisticsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsTheCountsOfEachFileAndReportsAMissingOne() throws Exception
    {
        final File a = tmp.newFile("a.mp");
        Files.write(a.toPath(), Ttcn2FingerPrintTest.MODULE.getBytes());
        final String missing = new File(tmp.getRoot(), "missing.mp").getPath();

        // The same file is given twice around the absent one, so the second report must follow the
        // not-found line directly.
        final ProgramRun run = ProgramRun.run(Ttcn2Statistics.class, "", a.getPath(), missing,
            a.getPath());

        assertEquals(run.err, 0, run.exit);
        // "Testcases::" with two colons is the program's own label and must match exactly. The
        // count of 6 includes every line, markers too.
        assertTrue(run.out, run.out.contains("No of Testcases:: 2\nNo of Teststeps: 1\n"
            + "No of Lines: 6\n"));
        assertTrue(run.out, run.out.contains("No of Component Declarations: 1\n"));
        assertTrue(run.out, run.out.contains("File       : " + missing + " not found!\n"
            + "File       : " + a.getPath() + "\n"));
    }

    @Test
    public void missingFirstFileIsReportedAndTheFingerprintLineCarriesTheHash() throws Exception
    {
        final String missing = new File(tmp.getRoot(), "missing.mp").getPath();
        final File a = tmp.newFile("a.mp");
        Files.write(a.toPath(), Ttcn2FingerPrintTest.MODULE.getBytes());

        final ProgramRun run = ProgramRun.run(Ttcn2Statistics.class, "", missing, a.getPath());

        assertEquals(run.err, 0, run.exit);
        // Nothing comes before the not-found line. The hash here is the whole Fingerprint value,
        // without the count bytes that Ttcn2FingerPrint puts in front.
        assertTrue(run.out, run.out.startsWith("File       : " + missing + " not found!\n"
            + "File       : " + a.getPath() + "\nFingerprint: "
            + HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5")
                .digest(Ttcn2FingerPrintTest.MODULE.getBytes())) + "\nNo of Testcases:: 2\n"));
    }
}
