/*
 * Builds an m.jar in an old folder and in a new folder, runs ModuleJarDiff with both folders, and
 * compares the full report: the jar name, the counts, the removed class, and then the totals.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModuleJarDiffTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry is written without content, because only entry names matter to the comparison.
     */
    private void jar(final File dir, final String... classes) throws Exception
    {
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir,
            "m.jar"))))
        {
            for (final String c : classes)
            {
                jar.putNextEntry(new JarEntry(c));
            }
            // The readme is not counted in any of the expected numbers: the old jar holds four
            // entries and the new one three, but the report shows 3 and 2.
            jar.putNextEntry(new JarEntry("p/readme.txt"));
        }
    }

    @Test
    public void listsTheRemovedClasses() throws Exception
    {
        final File old = tmp.newFolder("old");
        final File now = tmp.newFolder("new");
        jar(old, "p/A.class", "p/B.class", "p/C.class");
        jar(now, "p/A.class", "p/C.class");

        final ProgramRun run = ProgramRun.run(ModuleJarDiff.class, "", old.getPath(),
            now.getPath());

        assertEquals(run.err, 0, run.exit);
        assertEquals("m.jar\n old: 3 new: 2\n removed classes:\n  p/B.class\n"
            + "old entries: 3\nnew entries: 2\n", run.out);
    }
}
