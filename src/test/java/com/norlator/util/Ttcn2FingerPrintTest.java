/*
 * Runs Ttcn2FingerPrint as a program on small marker-line modules and checks the fingerprint lines
 * it writes, either to standard output or, with -o, to a named file. MODULE is shared with
 * Ttcn2StatisticsTest and yields known counts, so the expected bytes can be written out by hand.
 * The trailing hash is computed here with MD5 over the exact file bytes, in uppercase hex. Other
 * cases check that an absent input is reported and that the remaining inputs are still
 * fingerprinted.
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

public class Ttcn2FingerPrintTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The module has six lines: two $Begin_TestCase, one $Begin_TestStep, one $TCompDcl, one
     * $Begin_Imports and the plain line x. These give the count bytes 02 01 06.
     */
    static final String MODULE = "$Begin_TestCase\nx\n$Begin_TestCase\n$Begin_TestStep\n$TCompDcl\n"
        + "$Begin_Imports\n";

    @Test
    public void extendedFingerprintGoesToTheOutfile() throws Exception
    {
        final File in = tmp.newFile("a.mp");
        Files.write(in.toPath(), MODULE.getBytes());
        final File out = new File(tmp.getRoot(), "fp.txt");

        final ProgramRun run = ProgramRun.run(Ttcn2FingerPrint.class, "", "--extended", "-o",
            out.getPath(), in.getPath());

        assertEquals(run.err, 0, run.exit);
        final String[] lines = new String(Files.readAllBytes(out.toPath())).split("\n");
        // The outfile repeats the input path as given, not just the file name.
        assertEquals("File       : " + in.getPath(), lines[0]);
        // With --extended, ten more bytes take the place of the single flag byte. The module's
        // $TCompDcl and $Begin_Imports are its only other markers, and exactly two of those ten
        // bytes are 01.
        assertEquals("Fingerprint: 02 01 06 00 00 00 00 00 00 01 00 01 00 " + HexFormat.of()
            .withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(MODULE.getBytes())),
            lines[1]);
    }

    @Test
    public void missingFileIsReportedAnd128OccurrencesStillSetTheirBit() throws Exception
    {
        final File a = tmp.newFile("a.mp");
        Files.write(a.toPath(), MODULE.getBytes());
        final File b = tmp.newFile("b.mp");
        // This is 128 lines of one marker, and 128 is the first count outside a signed Java byte.
        // The line count byte must read 80 hex.
        Files.write(b.toPath(), "$Begin_ASN1_TypeDef\n".repeat(128).getBytes());
        final String missing = new File(tmp.getRoot(), "missing.mp").getPath();

        final ProgramRun run = ProgramRun.run(Ttcn2FingerPrint.class, "", a.getPath(), missing,
            b.getPath());

        assertEquals(run.err, 0, run.exit);
        // a gives the short form 02 01 06 22, with the flag byte 0x22 coming from its component
        // declaration and import lines.
        assertTrue(run.out, run.out.contains("Fingerprint: 02 01 06 22 "));
        assertTrue(run.out, run.out.contains("File       : " + missing + " not found!\n"));
        // No test cases or steps, 0x80 lines, and the flag 0x80 set by the ASN.1 type definitions
        // even at a count of 128.
        assertTrue(run.out, run.out.contains("Fingerprint: 00 00 80 80 "));
    }

    @Test
    public void missingFirstFileIsReportedAndTheNextOneStillRead() throws Exception
    {
        final String missing = new File(tmp.getRoot(), "missing.mp").getPath();
        final File a = tmp.newFile("a.mp");
        Files.write(a.toPath(), MODULE.getBytes());

        final ProgramRun run = ProgramRun.run(Ttcn2FingerPrint.class, "", missing, a.getPath());

        assertEquals(run.err, 0, run.exit);
        // Unlike Ttcn2FingerPrintRev, this tool uses the same "File       :" form for an absent
        // first argument, with the next file's lines right after it.
        assertTrue(run.out, run.out.startsWith("File       : " + missing + " not found!\n"
            + "File       : " + a.getPath() + "\nFingerprint: 02 01 06 22 "));
    }
}
