/*
 * Tests ErrorDialog in two ways. The first test uses ProgramRun to start main in a separate JVM
 * with java.awt.headless=true, where each of the four report methods is called once, and then
 * checks the captured standard output and standard error. The second test needs a display: it
 * scripts the dialog titled "Error" to press "Show >>" and reads the details text area.
 */
package com.norlator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlator.util.ProgramRun;

import java.awt.GraphicsEnvironment;

import javax.swing.JTextArea;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Test;

public class ErrorDialogTest
{
    /** Run without a display by the first test: makes each call once. */
    public static void main(final String[] args)
    {
        final ErrorDialog d = new ErrorDialog();
        d.exceptionError("load failed", new IllegalStateException("bad state"), Thread.currentThread());
        d.internalError("no such node", ErrorDialogTest.class);
        d.warning("no IP address");
        d.errorBox(null, "mail failed");
        // "returned" shows that none of the four calls blocked or ended the program.
        System.out.println("returned");
    }

    @Test
    public void withoutADisplayEachCallWritesToStderrAndReturns() throws Exception
    {
        final ProgramRun run = ProgramRun.run(ErrorDialogTest.class, "");
        // Standard error is passed as the assertion message so that a failure shows what the child
        // program printed.
        assertEquals(run.err, 0, run.exit);
        // Carriage returns are removed so that Windows line endings still match.
        assertEquals("returned\n", run.out.replace("\r", ""));
        // "(in java.lang.Thread)" names the class of the third argument, Thread.currentThread(),
        // and the stack trace has to start at this class's main.
        assertTrue(run.err, run.err.startsWith("Error: load failed\n(in java.lang.Thread)\n"
            + "java.lang.IllegalStateException: bad state\n\tat com.norlator.ui.ErrorDialogTest.main"));
        assertTrue(run.err, run.err.contains("Internal error: Internal error in "
            + "com.norlator.ui.ErrorDialogTest:\nno such node\n"));
        // The warning and the error box text must come last, in the order they were called.
        assertTrue(run.err, run.err.endsWith("Warning: no IP address\nError: mail failed\n"));
    }

    @Test(timeout = 30000)
    public void exceptionErrorShowsTheStackTraceUnderDetails()
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final String[] details = new String[1];
        // The step disposes the dialog itself after reading it, which lets exceptionError return.
        final Timer t = DialogDriver.start(DialogDriver.step("Error", w -> {
            DialogDriver.press(w, "Show >>");
            details[0] = DialogDriver.find(w, JTextArea.class, null).getText();
            w.dispose();
        }));
        try
        {
            new ErrorDialog().exceptionError("load failed", new IllegalStateException("bad state"), this);
        }
        finally
        {
            // The driver is stopped in finally so that its timer does not outlive a failed call.
            t.stop();
        }
        // A null value here would mean the step never ran.
        assertNotNull(details[0]);
        assertTrue(details[0], details[0].startsWith("java.lang.IllegalStateException: bad state"));
    }
}
