/*
 * Checks XmlSchemaHandler: files that name sample.xsd as their schema load to a document when they
 * are valid and to null when they are not.
 */
package com.norlator.util.xml;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norlator.util.Util;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The schema is the resource /com/norlator/xml/sample.xsd of the tests, so no ErrorDialog opens
 * for a missing one.
 */
public class XmlSchemaHandlerTest
{
    /**
     * Each test gets its own folder for the written files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps the given items in a list root element that uses xsi:noNamespaceSchemaLocation to
     * point to sample.xsd, then returns the file's URL.
     */
    private URL write(final String name, final String items) throws Exception
    {
        final File file = new File(tmp.getRoot(), name);
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<list xmlns:xsi="
            + "\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"sample.xsd\">"
            + items + "</list>");
        return Util.fileToURL(file);
    }

    @Test
    public void loadsAValidDocumentAndRejectsAnInvalidOne() throws Exception
    {
        // The handler is built with the same schema name that the files point to.
        final XmlSchemaHandler handler = new XmlSchemaHandler("sample.xsd");
        assertNotNull(handler.load(write("good.xml", "<item>1</item><item>2</item>")));
        // The text "one" breaks the schema, so load returns null instead of throwing.
        assertNull(handler.load(write("bad.xml", "<item>one</item>")));
    }
}
