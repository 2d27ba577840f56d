/*
 * Drives several Swing dialogs under a real display and checks what they return or show. Most
 * tests first start DialogDriver with scripted clicks or steps for a window title, then call the
 * method that opens the dialog, and stop the driver once that method has returned. The two
 * standard error tests are different: they swap System.err through StreamObserver, restore it in a
 * finally block, and then look for the output window by its title among all open windows. Each
 * test disposes the frames and windows it creates, so the tests share no state.
 */
package com.norlator.ui;

import static com.norlator.ui.DialogDriver.click;
import static com.norlator.ui.DialogDriver.find;
import static com.norlator.ui.DialogDriver.press;
import static com.norlator.ui.DialogDriver.step;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** The dialogs made for other programs, each driven under a display. */
public class DialogsTest
{
    @Before
    public void needsADisplay()
    {
        // An assumption skips each test instead of failing it when there is no display, because
        // creating a JFrame or a Dialog throws HeadlessException when the environment is headless.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @Test(timeout = 30000)
    public void theSplashScreensStatusBarShowsStatusAndProgress() throws Exception
    {
        // The splash image is made here rather than shipped: a blank 40×30 GIF is written under
        // com/norlator/images in the test classes root, and the icon width check below confirms
        // that the splash loaded this file. getResource("/") has to resolve to a folder for toURI
        // and File to work.
        final File images = new File(new File(DialogsTest.class.getResource("/").toURI()),
            "com/norlator/images");
        // mkdirs returns false when the folder already exists, which is harmless because the write
        // below replaces the file.
        images.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif",
            new File(images, "testsplash.gif"));

        final SplashScreen splash = new SplashScreen("testsplash");
        try
        {
            splash.setVisible(true);
            splash.showStatus("Loading");
            // The maximum is set to 10, and the increments of 3 and 2 then add up to the value of
            // 5 that is asserted.
            splash.showProgress(10);
            splash.incProgress(3);
            splash.incProgress(2);
            // An empty invokeAndWait returns only after the event dispatch thread has run
            // everything queued before it, so any updates the splash queued there are applied
            // before the components are read.
            SwingUtilities.invokeAndWait(() -> { });
            // The status bar is cast to Component so that find can search it.
            final Component bar = (Component) splash.getStatusBar();
            assertEquals(40, find(splash, JLabel.class, "").getIcon().getIconWidth());
            final JProgressBar progress = find(bar, JProgressBar.class, null);
            assertEquals("Loading", find(bar, JLabel.class, null).getText());
            assertTrue(progress.isVisible());
            assertEquals(10, progress.getMaximum());
            assertEquals(5, progress.getValue());

            // The progress reference kept from before reset is the same bar, so its visibility can
            // be checked after reset.
            splash.reset();
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("", find(bar, JLabel.class, null).getText());
            assertFalse(progress.isVisible());
        }
        finally
        {
            // Disposing in finally closes the splash even when an assertion fails.
            splash.dispose();
        }
    }

    @Test(timeout = 30000)
    public void slushBucketReturnsTheChosenLeavesOrNothingOnCancel()
    {
        // Tree: all holds a, which holds a1 and a2, and all also holds b. Only a1, a2 and b are
        // leaves, so ">>" adds those three after the initial "x", in tree order, giving [x, a1,
        // a2, b].
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode("all");
        final DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
        a.add(new DefaultMutableTreeNode("a1"));
        a.add(new DefaultMutableTreeNode("a2"));
        root.add(a);
        root.add(new DefaultMutableTreeNode("b"));
        final DefaultTreeModel model = new DefaultTreeModel(root);
        final JFrame owner = new JFrame();
        try
        {
            // The clicks run in the order given: first the move, then OK.
            Timer t = DialogDriver.start(click("Pick", ">>"), click("Pick", "OK"));
            final Object[] chosen = SlushBucket.show(owner, "Pick", "items", model,
                new Object[] {"x"});
            t.stop();
            assertEquals("[x, a1, a2, b]", Arrays.toString(chosen));

            // Cancel returns an empty array even though ">>" has just filled the list. This call
            // also uses the overload that takes no initial items.
            t = DialogDriver.start(click("Pick", ">>"), click("Pick", "Cancel"));
            assertArrayEquals(new Object[0], SlushBucket.show(owner, "Pick", "items", model));
            t.stop();
        }
        finally
        {
            owner.dispose();
        }
    }

    @Test(timeout = 30000)
    public void anErrorMessageWithChoicesReturnsTheIndexOfTheButtonPressed()
    {
        // The buttons Retry, Ignore and Abort have the indexes 0, 1 and 2, so clicking Ignore must
        // return 1.
        final Timer t = DialogDriver.start(click("Error", "Ignore"));
        final int chosen = ExpandableDialog.createErrorMsgWithChoices(null, "Disk full",
            "no space left", new String[] {"Retry", "Ignore", "Abort"}).show();
        t.stop();
        assertEquals(1, chosen);
    }

    @Test(timeout = 30000)
    public void movingTheFirstTwoChosenItemsUpKeepsTheirOrder()
    {
        // The tree has only its root, so the list holds just the initial items x, y and z.
        final DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode("all"));
        final JFrame owner = new JFrame();
        try
        {
            final Timer t = DialogDriver.start(step("Pick", w -> {
                // The first two entries are selected and moved up. The first one is already at the
                // top, so the order stays x, y, z rather than y moving above x.
                find(w, JList.class, null).setSelectedIndices(new int[] {0, 1});
                press(w, "Up");
                press(w, "OK");
            }));
            final Object[] chosen = SlushBucket.show(owner, "Pick", "items", model,
                new Object[] {"x", "y", "z"});
            t.stop();
            assertEquals("[x, y, z]", Arrays.toString(chosen));
        }
        finally
        {
            owner.dispose();
        }
    }

    @Test(timeout = 30000)
    public void escapeOnAnErrorMessageWithChoicesReturnsJustClosed()
    {
        final Timer t = DialogDriver.start(step("Error", w -> {
            final JOptionPane pane = find(w, JOptionPane.class, null);
            // The test looks up the action the option pane binds to Escape in its window-wide
            // input map and runs it directly, so it does not depend on which component has
            // keyboard focus.
            final Object escape = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            pane.getActionMap().get(escape)
                .actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
        }));
        final int chosen = ExpandableDialog.createErrorMsgWithChoices(null, "Disk full",
            "no space left", new String[] {"Retry", "Ignore", "Abort"}).show();
        t.stop();
        // Escape returns JUST_CLOSED, not the index of any button.
        assertEquals(ExpandableDialog.JUST_CLOSED, chosen);
    }

    /** Not under a timeout, like the test below. */
    @Test
    public void closingStderrLeavesTheWindowTextAsWritten() throws Exception
    {
        // The original stream is kept so that finally can restore it. observStdErr replaces
        // System.err for the rest of the JVM.
        final PrintStream err = System.err;
        try
        {
            StreamObserver.observStdErr("closed stderr");
            System.err.println("first line");
            // The stream that is closed is the replacement stream, not the console.
            System.err.close();
        }
        finally
        {
            System.setErr(err);
        }
        Dialog window = null;
        // When several windows match the title, the last one found is used.
        for (final Window w : Window.getWindows())
        {
            if (w.isShowing() && w instanceof Dialog
                && "closed stderr".equals(((Dialog) w).getTitle()))
            {
                window = (Dialog) w;
            }
        }
        final JTextPane text = find(window, JTextPane.class, null);
        // This polls for up to 100 × 100 ms, which is 10 seconds, until the line arrives.
        for (int i = 0; i < 100 && !text.getText().contains("first line"); i++)
        {
            Thread.sleep(100);
        }
        // The extra half second gives anything that follows the close time to reach the pane
        // before the exact comparison below.
        Thread.sleep(500);
        // The window is disposed before the assertion so it does not stay open when the test
        // fails.
        window.dispose();
        assertEquals("first line\n", text.getText());
    }

    /** Not under a timeout: the pipe wants the thread that writes to it alive afterwards. */
    @Test
    public void aLineWrittenToStderrRightAfterObservingAppearsInTheWindow() throws Exception
    {
        // The original stream is kept so that finally can restore it.
        final PrintStream err = System.err;
        try
        {
            StreamObserver.observStdErr("stderr of the test");
            System.err.println("first line");
        }
        finally
        {
            System.setErr(err);
        }
        Dialog window = null;
        for (final Window w : Window.getWindows())
        {
            if (w.isShowing() && w instanceof Dialog
                && "stderr of the test".equals(((Dialog) w).getTitle()))
            {
                window = (Dialog) w;
            }
        }
        final JTextPane text = find(window, JTextPane.class, null);
        // This waits for up to 10 seconds in 100 ms steps. The exact comparison then shows that
        // only the one line and its newline were added.
        for (int i = 0; i < 100 && !text.getText().contains("first line"); i++)
        {
            Thread.sleep(100);
        }
        window.dispose();
        assertEquals("first line\n", text.getText());
    }

    @Test
    public void closingTheWindowEndsTheApplication()
    {
        // A one-element array lets the lambda set the flag, because a captured local variable must
        // be effectively final.
        final boolean[] exited = new boolean[1];
        final JFrame frame = new JFrame();
        frame.addWindowListener(new WindowCloser(() -> exited[0] = true));
        // Component.dispatchEvent delivers the event on the calling thread, so the listener has
        // already run when the assertion checks the flag.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        frame.dispose();
        assertTrue(exited[0]);
    }
}
