/*
 * Checks that UTF8ContentPrinter, driven by a namespace-aware SAX parser, writes a parsed document
 * back as equivalent XML text.
 */
package com.norlator.xml;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UTF8ContentPrinterTest
{
    private static String print(final String xml) throws Exception
    {
        final StringWriter out = new StringWriter();
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser pass URIs and prefix mappings, which the printer
        // needs to print n:a with its namespace.
        factory.setNamespaceAware(true);
        final XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(new UTF8ContentPrinter(new PrintWriter(out)));
        reader.parse(new InputSource(new StringReader(xml)));
        // Dropping carriage returns keeps the expected text independent of the platform line
        // separator.
        return out.toString().replace("\r", "");
    }

    @Test
    public void printsAParsedDocumentBackAsXml() throws Exception
    {
        final String doc = "<n:a xmlns:n=\"urn:n\" k=\"&quot;1&lt;2&quot;\"><b/>\u00e4 &amp; &#60;<?pi x?></n:a>";
        // The expected output is a declaration line, then the input with &#60; written as &lt;,
        // then a newline.
        assertEquals("<?xml version=\"1.0\"?>\n" + doc.replace("&#60;", "&lt;") + "\n", print(doc));
    }
}
