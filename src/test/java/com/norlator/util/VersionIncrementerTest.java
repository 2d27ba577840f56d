/*
 * Runs VersionIncrementer with -m on a small manifest in a temporary folder and checks how it
 * rewrites the file in place.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionIncrementerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void raisesTheBuildAndTheMinorVersion() throws Exception
    {
        final File mf = tmp.newFile("MANIFEST.MF");
        // The closing empty line ends the main manifest section, as the manifest format requires.
        Files.write(mf.toPath(), ("Manifest-Version: 1.0\nImplementation-Version: 41\n"
            + "Specification-Version: 1.2.3\n\n").getBytes());

        final ProgramRun run = ProgramRun.run(VersionIncrementer.class, "", "-m", mf.getPath());

        assertEquals(run.err, 0, run.exit);
        final String text = new String(Files.readAllBytes(mf.toPath()));
        // The build number goes up by one, from 41 to 42. Lines are written back with \r\n even
        // though the input used \n.
        assertTrue(text, text.contains("Implementation-Version: 42\r\n"));
        // Only the middle part of the specification version rises, from 1.2.3 to 1.3.3.
        assertTrue(text, text.contains("Specification-Version: 1.3.3\r\n"));
    }
}
