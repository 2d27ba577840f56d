/*
 * Records SAX callbacks as strings in the order they arrive, so a test can compare the whole list
 * with expected lines. Element events get the locator's current position as a suffix. Document and
 * text events get no position. The suffix is empty until the parser has called setDocumentLocator.
 */
package com.norlator.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Test helper: writes each SAX event it gets as a line, with the locator's position at that time.
 */
public class SAXRecorder extends DefaultHandler
{
    public final List<String> events = new ArrayList<String>();

    private Locator locator;

    @Override
    public void setDocumentLocator(final Locator locator)
    {
        this.locator = locator;
    }

    @Override
    public void startDocument()
    {
        events.add("startDocument");
    }

    @Override
    public void endDocument()
    {
        events.add("endDocument");
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
        final Attributes atts)
    {
        // The element line is "<qName {uri}localName" followed by each attribute as
        // qName=value:type. For example, n:a in namespace urn:n with no attributes gives "<n:a
        // {urn:n}a> " plus the position.
        final StringBuilder sb = new StringBuilder("<" + qName + " {" + uri + "}" + localName);
        for (int i = 0; i < atts.getLength(); i++) {
            sb.append(" " + atts.getQName(i) + "=" + atts.getValue(i) + ":" + atts.getType(i));
        }
        events.add(sb + "> " + position());
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName)
    {
        events.add("</" + qName + " {" + uri + "}" + localName + "> " + position());
    }

    @Override
    public void characters(final char[] ch, final int start, final int length)
    {
        // Text is stored raw and without a position. A parser may split one text run over several
        // calls, and each call becomes its own entry.
        events.add(new String(ch, start, length));
    }

    private String position()
    {
        // The locator is read at call time, giving for example "doc.xml:3:7".
        return locator == null ? "" : locator.getSystemId() + ":" + locator.getLineNumber() + ":"
            + locator.getColumnNumber();
    }
}
