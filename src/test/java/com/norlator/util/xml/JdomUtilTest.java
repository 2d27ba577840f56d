/*
 * Checks JdomUtil on small documents parsed from strings: XPath values and counts, validation
 * against a W3C schema when a document is set, and XSLT output as a new document. setDocument
 * returns the util itself, so calls can be chained.
 */
package com.norlator.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.jdom.Document;
import org.jdom.contrib.schema.ValidationError;
import org.junit.Test;

public class JdomUtilTest
{
    /**
     * Two items with the values 1 and 2, used by the XPath sum and count checks.
     */
    private static final String LIST = "<list><item>1</item><item>2</item></list>";

    @Test
    public void xpathValueOnTheDocument() throws Exception
    {
        final JdomUtil util = new JdomUtil().setDocument(JdomUtil.documentFromString(LIST));
        assertEquals("2", util.xpathValue("/list/item[2]"));
        // An XPath expression that is not a node path, such as sum over the two items (1 + 2),
        // comes back as the string 3.
        assertEquals("3", util.xpathValue("sum(//item)"));
        assertEquals(2, util.xpathCount("//item", null));
    }

    @Test
    public void validatesAgainstAW3CSchema() throws Exception
    {
        // A util built with a schema document validates every document that is set later.
        final JdomUtil util = new JdomUtil(JdomUtil.documentFromString(
            "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"list\">"
            + "<xs:complexType><xs:sequence><xs:element name=\"item\" type=\"xs:int\" maxOccurs=\"9\"/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>"));
        // The list matches the schema: each item is an xs:int, and there are no more than 9 items.
        util.setDocument(JdomUtil.documentFromString(LIST));
        assertTrue(util.hasDocument());
        try
        {
            // "one" is not an xs:int, so setDocument throws a ValidationException instead of
            // keeping the document.
            util.setDocument(JdomUtil.documentFromString("<list><item>one</item></list>"));
            fail();
        }
        catch (final ValidationException e)
        {
            assertEquals(1, e.getErrors().size());
            final String error = ((ValidationError) e.getErrors().get(0)).getMessage();
            // The single error message names the value that failed.
            assertTrue(error, error.contains("one"));
            // A rejected document is not stored, so the util ends up with no document at all.
            assertFalse(util.hasDocument());
        }
    }

    @Test
    public void xslt() throws Exception
    {
        // The stylesheet's root template writes one element n that holds the number of items,
        // which is 2 here.
        final Document out = new JdomUtil().setDocument(JdomUtil.documentFromString(LIST))
            .xslt(JdomUtil.documentFromString(
                "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\"><n><xsl:value-of select=\"count(//item)\"/></n></xsl:template>"
                + "</xsl:stylesheet>"));
        assertEquals("n", out.getRootElement().getName());
        assertEquals("2", out.getRootElement().getText());
    }
}
