/*
 * Checks XmlHandler with DTD-based files written to a temporary folder. Each file has a DOCTYPE
 * whose public id ends in a version, and the handler compares that version with its own. Invalid
 * documents load as null, while a newer file version throws and reports the version it found.
 */
package com.norlator.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlator.util.Util;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The DTD is the resource /com/norlator/xml/sample.dtd_1.0 of the tests, so no ErrorDialog opens
 * for a missing one.
 */
public class XmlHandlerTest
{
    /**
     * Each test gets its own folder, so the names a.xml and b.xml can be reused in different
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The handler's public id ends in version 1.0, and the class is passed alongside the DTD name
     * sample.dtd.
     */
    private final XmlHandler handler =
        new XmlHandler("-//Norlator//DTD Sample//1.0", "sample.dtd", XmlHandlerTest.class);

    /**
     * Writes a file whose DOCTYPE public id ends in the given version and points to sample.dtd,
     * then returns the file's URL for loading.
     */
    private URL write(final String name, final String version, final String body) throws Exception
    {
        final File file = new File(tmp.getRoot(), name);
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<!DOCTYPE list PUBLIC "
            + "\"-//Norlator//DTD Sample//" + version + "\" \"sample.dtd\">\n" + body);
        return Util.fileToURL(file);
    }

    @Test
    public void loadsSavesAndLoadsAgain() throws Exception
    {
        final Document doc = handler.load(write("a.xml", "1.0", "<list><item id=\"1\">x</item></list>"));
        assertNotNull(doc);
        final URL copy = Util.fileToURL(new File(tmp.getRoot(), "b.xml"));
        // save returns true on success, and the copy it writes must load again through the same
        // handler.
        assertTrue(handler.save(doc, copy, true));
        final Document again = handler.load(copy);
        // The item's id attribute and its text both survive the load, save and load round trip.
        assertEquals("1", again.getDocumentElement().getFirstChild().getAttributes().getNamedItem("id").getNodeValue());
        assertEquals("x", again.getDocumentElement().getTextContent());
    }

    @Test
    public void rejectsADocumentWithADtdError() throws Exception
    {
        // A bogus element that the DTD does not declare makes load return null rather than throw.
        assertNull(handler.load(write("a.xml", "1.0", "<list><item>x</item><bogus/></list>")));
        // An empty list is still accepted, so the null in the line above comes from bogus and not
        // from the file setup.
        assertNotNull(handler.load(write("b.xml", "1.0", "<list/>")));
    }

    @Test
    public void aNewerVersionIsUnsupported() throws Exception
    {
        try
        {
            // A file with version 2.0 against a handler for 1.0 makes load throw.
            handler.load(write("a.xml", "2.0", "<list/>"));
            fail();
        }
        catch (final XmlHandler.UnsupportedVersionException e)
        {
            assertEquals("2.0", e.getFileVersion());
        }
    }
}
