/*
 * Duplicates one stream of SAX parse events into two content handlers. Each callback is passed
 * unchanged to the first handler and then to the second, so both see the same events in the same
 * order.
 */
package com.norlator.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This proxy SAX ContentHandler will pass SAX events on to
 * two other ContentHandlers. This convenience class is useful
 * to emit the output of multiple SAX filters simultaneously.
 *  <p>
 * This a SAX-related tool.
 */
public class TeeContentHandler implements ContentHandler {

    private ContentHandler handler2;
    private ContentHandler handler1;

    /**
     * Handlers are stored as given, without checks; a null handler shows up as a
     * NullPointerException at the first forwarded event.
     */
    public TeeContentHandler(ContentHandler handler1, ContentHandler handler2) {
	this.handler1 = handler1;
	this.handler2 = handler2;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
	handler1.startPrefixMapping(prefix, uri);
	handler2.startPrefixMapping(prefix, uri);
    }

    @Override
    public void startElement(String uri, String localName, String queueName, Attributes atts) throws SAXException {
	// Both handlers get the same Attributes object. If the first handler throws, the exception
	// propagates and the second never sees this event.
	handler1.startElement(uri, localName, queueName, atts);
	handler2.startElement(uri, localName, queueName, atts);
    }

    @Override
    public void startDocument() throws SAXException {
	handler1.startDocument();
	handler2.startDocument();
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
	handler1.skippedEntity(name);
	handler2.skippedEntity(name);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
	// Both handlers share one locator, so their positions refer to the same parse.
	handler1.setDocumentLocator(locator);
	handler2.setDocumentLocator(locator);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
	handler1.processingInstruction(target, data);
	handler2.processingInstruction(target, data);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	handler1.ignorableWhitespace(ch, start, length);
	handler2.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
	handler1.endPrefixMapping(prefix);
	handler2.endPrefixMapping(prefix);
    }

    @Override
    public void endElement(String uri, String localName, String queueName) throws SAXException {
	handler1.endElement(uri, localName, queueName);
	handler2.endElement(uri, localName, queueName);
    }

    @Override
    public void endDocument() throws SAXException {
	handler1.endDocument();
	handler2.endDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
	// The same array and range go to both handlers in turn, so the second sees any change the
	// first makes to the array.
	handler1.characters(ch, start, length);
	handler2.characters(ch, start, length);
    }
}
