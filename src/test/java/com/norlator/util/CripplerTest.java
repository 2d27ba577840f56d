package com.norlator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CripplerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everySecondLineIsDroppedIntoTheOutfile() throws Exception
    {
        final File in = tmp.newFile("in.txt");
        Files.write(in.toPath(), "1\n2\n3\n4\n5\n6\n".getBytes());
        final File out = new File(tmp.getRoot(), "out.txt");

        final ProgramRun run = ProgramRun.run(Crippler.class, "", "-e", "2", "-o", out.getPath(),
            in.getPath());

        assertEquals(run.err, 0, run.exit);
        assertEquals("1\n3\n5\n", new String(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void zeroPercentCopiesEveryLine() throws Exception
    {
        final ProgramRun run = ProgramRun.run(Crippler.class, "a\nb\nc\n", "-p", "0");

        assertEquals(run.err, 0, run.exit);
        assertEquals("a\nb\nc\n", run.out);
    }

    @Test
    public void unknownOptionAndMissingArgumentEndWithTheSynopsis() throws Exception
    {
        // "-q" is not an option, and "-e" is given without its number.
        for (final String[] args : new String[][] {{"-q"}, {"-e"}})
        {
            final ProgramRun run = ProgramRun.run(Crippler.class, "", args);

            assertEquals(2, run.exit);
            assertTrue(run.err, run.err.contains("Use Crippler --help"));
        }
    }

    @Test
    public void unwritableOutfileEndsWithAFailureStatus() throws Exception
    {
        final File in = tmp.newFile("in.txt");
        Files.write(in.toPath(), "1\n2\n".getBytes());
        // The parent folders do not exist, so the output file cannot be created.
        final File out = new File(tmp.getRoot(), "no/such/dir/out.txt");

        final ProgramRun run = ProgramRun.run(Crippler.class, "", "-o", out.getPath(),
            in.getPath());

        assertEquals(1, run.exit);
        assertEquals("", run.out);
    }
}
