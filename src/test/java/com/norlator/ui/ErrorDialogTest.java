package com.norlator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlator.util.ProgramRun;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.AbstractButton;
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
        System.out.println("returned");
    }

    @Test
    public void withoutADisplayEachCallWritesToStderrAndReturns() throws Exception
    {
        final ProgramRun run = ProgramRun.run(ErrorDialogTest.class, "");
        assertEquals(run.err, 0, run.exit);
        assertEquals("returned\n", run.out.replace("\r", ""));
        assertTrue(run.err, run.err.startsWith("Error: load failed\n(in java.lang.Thread)\n"
            + "java.lang.IllegalStateException: bad state\n\tat com.norlator.ui.ErrorDialogTest.main"));
        assertTrue(run.err, run.err.contains("Internal error: Internal error in "
            + "com.norlator.ui.ErrorDialogTest:\nno such node\n"));
        assertTrue(run.err, run.err.endsWith("Warning: no IP address\nError: mail failed\n"));
    }

    @Test
    public void exceptionErrorShowsTheStackTraceUnderDetails()
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final String[] seen = new String[2];
        final Timer closer = new Timer(100, e -> {
            for (final Window w : Window.getWindows())
            {
                if (w.isShowing() && w instanceof Dialog)
                {
                    try
                    {
                        seen[0] = ((Dialog) w).getTitle();
                        ((AbstractButton) find(w, AbstractButton.class, "Show >>")).doClick();
                        seen[1] = ((JTextArea) find(w, JTextArea.class, null)).getText();
                    }
                    finally
                    {
                        w.dispose();
                    }
                }
            }
        });
        closer.start();
        new ErrorDialog().exceptionError("load failed", new IllegalStateException("bad state"), this);
        closer.stop();
        assertEquals("Error", seen[0]);
        assertNotNull(seen[1]);
        assertTrue(seen[1], seen[1].startsWith("java.lang.IllegalStateException: bad state"));
    }

    /** The first component of the type (with the text, if given) under c, or null. */
    private static Component find(final Component c, final Class<?> type, final String text)
    {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
        {
            return c;
        }
        if (c instanceof Container)
        {
            for (final Component child : ((Container) c).getComponents())
            {
                final Component found = find(child, type, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
