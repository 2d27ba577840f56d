package com.norlator.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlator.xml.UTF8ContentPrinter;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class SaxHelpersTest
{
    @Test
    public void anInvalidCharacterIsReportedAndParsingGoesOn() throws Exception
    {
        final List<String> messages = new ArrayList<String>();
        final List<String> elements = new ArrayList<String>();
        final RobustCDATAParsingDefaultHandler handler = new RobustCDATAParsingDefaultHandler(messages::add)
        {
            @Override
            public void startElement(final String uri, final String localName, final String qName,
                final Attributes atts)
            {
                elements.add(qName);
            }
        };
        final ContinuingSAXParserFactory factory = new ContinuingSAXParserFactory();
        factory.newSAXParser().parse(new InputSource(new StringReader("<a>x\u0001y<b/></a>")), handler);
        assertEquals(Arrays.asList("a", "b"), elements);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("The error handler ignored the following fatal error:"));

        try
        {
            factory.newSAXParser().parse(new InputSource(new StringReader("<a></b>")), handler);
            fail();
        }
        catch (final SAXParseException e)
        {
            assertTrue(messages.get(1), messages.get(1).startsWith("The error handler caught the following fatal error:"));
        }
    }

    @Test
    public void teeSendsEachEventToBothHandlers() throws Exception
    {
        final StringWriter one = new StringWriter();
        final StringWriter two = new StringWriter();
        final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(new TeeContentHandler(new UTF8ContentPrinter(new PrintWriter(one)),
            new UTF8ContentPrinter(new PrintWriter(two), true)));
        reader.parse(new InputSource(new StringReader("<a><b>x</b></a>")));
        assertEquals("<?xml version=\"1.0\"?>\n<a><b>x</b></a>\n", one.toString().replace("\r", ""));
        assertEquals("<?xml version=\"1.0\"?>\n<a>\n  <b>x</b>\n</a>\n", two.toString().replace("\r", ""));
    }

    @Test
    public void anUnknownTagThrows()
    {
        final XmlTagTableBase table = new XmlTagTableBase()
        {
            @Override
            protected void setupTags()
            {
                addTag("item", 1);
            }
        };
        assertEquals(1, table.toTag("item"));
        try
        {
            table.toTag("list");
            fail();
        }
        catch (final XmlTagTableException e)
        {
            assertEquals("No Tag found for list", e.getMessage());
        }
    }
}
