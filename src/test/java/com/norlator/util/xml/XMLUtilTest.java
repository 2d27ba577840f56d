package com.norlator.util.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class XMLUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesAndGivesTheLineAndColumnOfAnError() throws Exception
    {
        assertEquals("a", XMLUtil.xml2doc("<a><b/></a>", false).getDocumentElement().getTagName());
        try
        {
            XMLUtil.xml2doc("<a>\n<b></a>", false);
            fail();
        }
        catch (final XMLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("at line '2:"));
        }
    }

    @Test
    public void writesTheDocumentIndented() throws Exception
    {
        final Document doc = XMLUtil.xml2doc("<a><b>x</b><c/></a>", false);
        assertEquals("<a>\n  <b>x</b>\n  <c/>\n</a>", XMLUtil.doc2xml(doc, true).replace("\r", "").trim());
        assertEquals("<a><b>x</b><c/></a>\n", XMLUtil.doc2xml(doc).replace("\r", ""));
    }

    @Test
    public void xpathOnAString() throws Exception
    {
        final String xml = "<a><b>x</b><c/><b>y</b></a>";
        // the serializer ends each node with a line break
        assertEquals("<b>x</b>\n<b>y</b>\n", XMLUtil.xpath(xml, "//b").replace("\r", ""));
        assertEquals(2, XMLUtil.xpathcount(xml, "//b"));
        assertArrayEquals(new String[] {"<b>x</b>\n", "<b>y</b>\n"},
            XMLUtil.xpathAsArray(XMLUtil.xml2doc(xml, false), "/a/b"));
    }

    @Test
    public void xsltWithAStylesheetFile() throws Exception
    {
        final File xsl = tmp.newFile("count.xsl");
        Files.writeString(xsl.toPath(),
            "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"/a\"><n><xsl:value-of select=\"count(b)\"/></n></xsl:template>"
            + "</xsl:stylesheet>");
        assertEquals("<n>2</n>", XMLUtil.xslt("<a><b/><c/><b/></a>", xsl.getPath()).trim());
    }

    @Test
    public void quotedTextComesBackThroughAParser() throws Exception
    {
        assertEquals("&lt;a&gt; &amp; &quot;&apos; &#228;&#128512;",
            XMLUtil.quoteAsPCDATA("<a> & \"' \u00e4\ud83d\ude00"));
        final String text = "a\u0001b\\u0002\\ ]]> \u0085\uffff\ud800\t<";
        for (final String quoted : new String[] {XMLUtil.toValidXMLPCDATA(text), XMLUtil.toValidXMLCDATA(text)})
        {
            final Document doc = XMLUtil.xml2doc("<t>" + quoted + "</t>", false);
            assertEquals(quoted, text, XMLUtil.unquoteIsoControl(doc.getDocumentElement().getTextContent()));
        }
    }
}
