/*
 * Runs Ttcn2FingerPrintRev as a separate program through ProgramRun on fingerprint files written
 * into a temporary folder, and checks what it prints on standard output. The fingerprint helper
 * builds each input. Every test first asserts exit code 0, passing stderr as the failure message.
 * The cases cover decoding of the leading count bytes and the flag byte, and carrying on past an
 * input that does not exist, where the message takes a different form when it is the first
 * argument.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Ttcn2FingerPrintRevTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File fingerprint(final String name, final String print) throws Exception
    {
        final File f = tmp.newFile(name);
        // The File line holds only the bare name, not the path, which is why the tool later prints
        // "b.fp" rather than the temporary path. The fixed token after the given bytes and the
        // Date line complete the layout the tool reads.
        Files.write(f.toPath(), ("File       : " + name + "\nFingerprint: " + print
            + " DF7FC707AAC54936B40E5518B7311F95\nDate       : 1.02.2024\n").getBytes());
        return f;
    }

    @Test
    public void decodesTheCountsAndThePropertyByte() throws Exception
    {
        // The bytes are hex: 02 gives 2 test cases, 01 gives one test step, 0A gives the 10 lines,
        // and 22 is the flag byte checked below.
        final ProgramRun run = ProgramRun.run(Ttcn2FingerPrintRev.class, "",
            fingerprint("a.fp", "02 01 0A 22").getPath());

        assertEquals(run.err, 0, run.exit);
        assertTrue(run.out, run.out.contains("No of test cases           : 2\n"
            + "No of test steps           : 1\nNo of lines                : 10\n"));
        // 0x22 has bits 0x02 and 0x20 set, and one of them is printed as the component
        // declaration. Bit 0x80, which Ttcn2FingerPrint sets for ASN.1 type definitions, is clear,
        // so ASN.1 types are shown as not present.
        assertTrue(run.out, run.out.contains("component decl       : present\n"));
        assertTrue(run.out, run.out.contains("ASN.1 types          : not present\n"));
    }

    @Test
    public void missingFileIsReportedAndTheNextOneStillRead() throws Exception
    {
        final File a = fingerprint("a.fp", "02 01 0A 22");
        // b carries a longer thirteen-byte form, and only its first byte, 03, is checked as the
        // test case count.
        final File b = fingerprint("b.fp", "03 00 05 00 00 00 00 00 00 00 00 00 00");
        final String missing = new File(tmp.getRoot(), "missing.fp").getPath();

        final ProgramRun run = ProgramRun.run(Ttcn2FingerPrintRev.class, "", a.getPath(),
            missing, b.getPath());

        assertEquals(run.err, 0, run.exit);
        // An absent file after the first is reported in the "File       :" form, and the run still
        // exits 0 and goes on to b.
        assertTrue(run.out, run.out.contains("File       : " + missing + " not found!\n"));
        assertTrue(run.out, run.out.contains("FileName                   :  b.fp\n"));
        assertTrue(run.out, run.out.contains("No of test cases           : 3\n"));
    }

    @Test
    public void missingFirstFileIsReportedAndTheNextOneStillRead() throws Exception
    {
        final String missing = new File(tmp.getRoot(), "missing.fp").getPath();
        final File b = fingerprint("b.fp", "03 00 05 00");

        final ProgramRun run = ProgramRun.run(Ttcn2FingerPrintRev.class, "", missing,
            b.getPath());

        assertEquals(run.err, 0, run.exit);
        // When the first argument is absent, the message is quoted, is followed by an empty line
        // and has nothing printed before it. b's report follows straight after.
        assertTrue(run.out, run.out.startsWith("File \"" + missing + "\" not found!\n\n"
            + "FileName                   :  b.fp\n"));
        assertTrue(run.out, run.out.contains("No of test cases           : 3\n"));
    }
}
