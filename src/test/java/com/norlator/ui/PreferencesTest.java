/*
 * Tests Preferences, PreferencesHandler and PreferencesDialog against the testprefs.xml resource
 * in com/norlator/ui. user.home points to a temporary folder shared by the whole class, so saved
 * values go there. Each test deletes the saved file first, so load() starts from the resource.
 * Values are checked through a newly loaded Preferences, which reads what was written to disk. The
 * dialog tests need a display and script the modal dialog by its title.
 */
package com.norlator.ui;

import static com.norlator.ui.DialogDriver.click;
import static com.norlator.ui.DialogDriver.find;
import static com.norlator.ui.DialogDriver.press;
import static com.norlator.ui.DialogDriver.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferencesTest
{
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * The real user.home is kept so that other test classes in the same JVM get it back.
     */
    private static String userHome;

    /** Preferences reads user.home once, when it is loaded. */
    @BeforeClass
    public static void setHome()
    {
        userHome = System.getProperty("user.home");
        // This is set in @BeforeClass, before any test touches Preferences, so the temporary
        // folder is the home that Preferences reads.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @AfterClass
    public static void resetHome()
    {
        System.setProperty("user.home", userHome);
    }

    @Before
    public void startFromTheDefaults()
    {
        // delete returns false when no earlier test has saved the file, and that case is harmless.
        new File(home.getRoot(), "testprefs.xml").delete();
    }

    private static Preferences load()
    {
        return new Preferences("testprefs.xml", "/com/norlator/ui/");
    }

    private static String get(final String ref)
    {
        // Each call loads a new Preferences, so the value comes from the saved file and not from
        // another instance held in memory.
        return PreferencesHandler.getPreference(load(), ref);
    }

    /** Under a timeout: with a display, a missing resource opens a modal ErrorDialog. */
    @Test(timeout = 30000)
    public void aChangedPreferenceIsReadBackFromTheSavedFile() throws Exception
    {
        final Preferences prefs = load();
        assertEquals("localhost", PreferencesHandler.getPreference(prefs, "App.net.host"));
        assertEquals("grey", PreferencesHandler.getPreference(prefs, "App.view.colors.back"));

        // setPreference saves the change, and get reads it back through a separate instance.
        prefs.setPreference("App.net.host", "example.org");
        assertEquals("example.org", get("App.net.host"));
        try
        {
            // The group has no port item, so setPreference throws and fail is not reached.
            prefs.setPreference("App.net.port", "80");
            fail("no such item");
        }
        catch (final PreferenceChangeException e)
        {
            assertEquals("preference item tag not found port", e.getMessage());
        }
    }

    @Test(timeout = 30000)
    public void theDialogShowsTheGroupsAndOkSavesAnEditedField()
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final String[] rows = new String[1];
        final Timer t = DialogDriver.start(step("Preferences App 2", w -> {
            final PreferencesTree tree = find(w, PreferencesTree.class, null);
            rows[0] = "";
            for (int i = 0; i < tree.getRowCount(); i++)
            {
                // Each visible row is drawn with the tree's own renderer (not selected, expanded,
                // not a leaf, no focus), and the text of the JLabel is added with a trailing
                // space, which builds the "net view colors " string asserted below.
                rows[0] += ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
                    tree.getPathForRow(i).getLastPathComponent(), false, true, false, i, false))
                    .getText() + " ";
            }
            // The host field is found by its current text.
            find(w, JTextField.class, "localhost").setText("example.org");
            press(w, "OK");
        }));
        final int result = PreferencesDialog.showPreferencesDialog(null, load());
        t.stop();

        assertEquals(PreferencesDialog.OK_OPTION, result);
        assertEquals("net view colors ", rows[0]);
        assertEquals("example.org", get("App.net.host"));
    }

    @Test(timeout = 30000)
    public void anEmptyPlainValueCanBeEditedInTheDialog() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The resource is read as UTF-8 and the host value is emptied. The result is saved into
        // the temporary home, so load() starts with an empty host and the field can be found by
        // the text "".
        final String defaults = new String(Files.readAllBytes(Paths.get(
            PreferencesTest.class.getResource("testprefs.xml").toURI())), StandardCharsets.UTF_8);
        Files.write(new File(home.getRoot(), "testprefs.xml").toPath(), defaults
            .replace("<value>localhost</value>", "<value></value>").getBytes(StandardCharsets.UTF_8));
        final Timer t = DialogDriver.start(step("Preferences", w -> {
            find(w, JTextField.class, "").setText("example.org");
            press(w, "OK");
        }));
        final int result = PreferencesDialog.showPreferencesDialog(null, load());
        t.stop();

        assertEquals(PreferencesDialog.OK_OPTION, result);
        assertEquals("example.org", get("App.net.host"));
    }

    @Test(timeout = 30000)
    public void cancelKeepsTheOldValue()
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final Timer t = DialogDriver.start(step("Preferences", w -> {
            find(w, JTextField.class, "localhost").setText("example.org");
            press(w, "Cancel");
        }));
        final Preferences prefs = load();
        // The instance is kept so that the check below shows that Cancel left the in-memory value
        // unchanged.
        final int result = PreferencesDialog.showPreferencesDialog(null, prefs);
        t.stop();

        assertEquals(PreferencesDialog.CANCEL_OPTION, result);
        assertEquals("localhost", PreferencesHandler.getPreference(prefs, "App.net.host"));
    }

    @Test(timeout = 30000)
    public void restoreDefaultsPutsBackEveryDefault()
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The three clicks run in order. The Yes button's text comes from UIManager, so it matches
        // the label the look and feel puts on the confirmation.
        final Timer t = DialogDriver.start(click("Preferences", "Restore Defaults"),
            click("Are you sure?", UIManager.getString("OptionPane.yesButtonText")),
            click("Preferences", "OK"));
        PreferencesDialog.showPreferencesDialog(null, load());
        t.stop();

        // These values are what Restore Defaults and then OK put back. The background becomes
        // white, although the value loaded before was grey.
        assertEquals("false", get("App.net.proxy"));
        assertEquals("tree", get("App.view.mode"));
        assertEquals("white", get("App.view.colors.back"));
    }
}
