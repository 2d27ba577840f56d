/*
 * Runs ETSIInterfaceExtractor as a separate program and answers its three inputs on standard
 * input: the interface name, the output path, and the path of the specification text. The
 * specification texts are small sections with a Signature, In Parameters with one parameter per
 * line, Return Value, Constraint and Effect, and each ends at a numbered heading. The tests then
 * read the generated Java interface.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ETSIInterfaceExtractorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheInterfaceFromPipedAnswers() throws Exception
    {
        final File spec = tmp.newFile("spec.txt");
        // The signature goes on to a second line, and the output joins the two lines. The types
        // are mapped as the assertion shows: TInteger becomes long, TString becomes QualifiedName
        // and TFloat becomes float.
        Files.write(spec.toPath(), ("7.2 Logging\n"
            + "Signature TVoid tliTcExecute(in TInteger ts, in TString name,\n"
            + "in TFloat timeout)\n"
            + "In Parameters ts the time stamp\n"
            + "name the test case name\n"
            + "timeout the guard time\n"
            + "Return Value None\n"
            + "Constraint Called when a test case is executed.\n"
            + "Effect Logs the execution.\n"
            + "7.3.1 next\n").getBytes());
        final File java = new File(tmp.getRoot(), "TliLogging.java");

        // The answers are given in this order: interface name, Java file, specification.
        final ProgramRun run = ProgramRun.run(ETSIInterfaceExtractor.class,
            "TliLogging\n" + java.getPath() + "\n" + spec.getPath() + "\n");

        assertEquals(run.err, 0, run.exit);
        final String text = new String(Files.readAllBytes(java.toPath()));
        assertTrue(text, text.contains("public interface TliLogging {\n"));
        // The Constraint text and the Effect text become two comment lines, in that order.
        assertTrue(text, text.contains("    * Called when a test case is executed.\n"
            + "    * Logs the execution.\n"));
        assertTrue(text, text.contains("    * @param timeout  the guard time\n"));
        assertTrue(text, text.contains(
            "   public TVoid tliTcExecute(long ts, QualifiedName name, float timeout);\n"));
    }

    @Test
    public void explanationLinesStartingWithInAddNoParameters() throws Exception
    {
        final File spec = tmp.newFile("spec.txt");
        // The second Constraint line starts with "in", the same word that marks parameters in a
        // signature. The test checks that the line is joined to the sentence before it and adds no
        // parameter.
        Files.write(spec.toPath(), ("Signature TVoid tliTcStart(in TInteger ts)\n"
            + "In Parameters ts the time stamp\n"
            + "Return Value None\n"
            + "Constraint Called when a test case starts\n"
            + "in the main component.\n"
            + "Effect Logs the start.\n"
            + "7.3.1 next\n").getBytes());
        final File java = new File(tmp.getRoot(), "TliLogging.java");

        final ProgramRun run = ProgramRun.run(ETSIInterfaceExtractor.class,
            "TliLogging\n" + java.getPath() + "\n" + spec.getPath() + "\n");

        assertEquals(run.err, 0, run.exit);
        final String text = new String(Files.readAllBytes(java.toPath()));
        assertTrue(text, text.contains("    * Called when a test case starts in the main component.\n"));
        assertTrue(text, text.contains("   public TVoid tliTcStart(long ts);\n"));
    }

    @Test
    public void missingDocumentWritesNoInterface() throws Exception
    {
        final File java = new File(tmp.getRoot(), "TliLogging.java");
        final String missing = new File(tmp.getRoot(), "missing.txt").getPath();

        final ProgramRun run = ProgramRun.run(ETSIInterfaceExtractor.class,
            "TliLogging\n" + java.getPath() + "\n" + missing + "\n");

        // When the specification cannot be read, the program exits with 1 and creates no output
        // file.
        assertEquals(1, run.exit);
        assertFalse(java.exists());
    }
}
