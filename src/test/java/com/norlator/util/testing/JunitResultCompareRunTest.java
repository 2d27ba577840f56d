/*
 * Runs JunitResultCompareTest as a nested JUnit run on pairs of generated result files and checks
 * what it reports. The result helper writes a minimal testsuite XML file with a chosen failure
 * count into the temporary folder. The compare helper passes both paths to the nested run through
 * two system properties and clears them afterwards. The same control file is reused, so the only
 * difference between the two comparisons is the test file's failure count.
 */
package com.norlator.util.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class JunitResultCompareRunTest
{
    /**
     * A fresh folder is created for each test method and deleted afterwards, so file names such as
     * control.xml cannot clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every file claims 4 tests and 0 errors, so the failure count is the only value that differs
     * between two files.
     */
    private File result(final String name, final int failures) throws Exception
    {
        final File file = tmp.newFile(name);
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<testsuite name=\"S\" tests=\"4\" failures=\""
            + failures + "\" errors=\"0\"/>");
        return file;
    }

    /**
     * System properties are global to the JVM, so the finally block clears them even when the run
     * throws.
     */
    private static Result compare(final File control, final File test)
    {
        System.setProperty("junit.result.controlFile", control.getPath());
        System.setProperty("junit.result.testFile", test.getPath());
        try
        {
            return JUnitCore.runClasses(JunitResultCompareTest.class);
        }
        finally
        {
            System.clearProperty("junit.result.controlFile");
            System.clearProperty("junit.result.testFile");
        }
    }

    @Test
    public void aChangedFailureCountFails() throws Exception
    {
        final File control = result("control.xml", 0);
        assertTrue(compare(control, result("same.xml", 0)).wasSuccessful());
        // A control with 0 failures against a test file with 1 failure makes the nested run report
        // exactly one failure.
        final Result changed = compare(control, result("changed.xml", 1));
        assertEquals(1, changed.getFailureCount());
        assertTrue(changed.getFailures().get(0).getMessage().startsWith("The number of failures changed"));
    }
}
