/*
 * Stand-in for the SAX event generator of the typed-DOM toolkit's ANTLR bridge
 * (de.jaltalio.cs.uebb.tools.xantlr), which no registry serves. It holds only what this project
 * calls.
 */
package de.jaltalio.cs.uebb.tools.xantlr;

import antlr.SemanticException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Sends SAX events for elements and text to a content handler, without namespaces or attributes.
 */
public class SAXEventGenerator {

    protected ContentHandler contentHandler;

    /**
     * Events are dropped while this is not 0.
     */
    protected int suppression;

    /**
     * True while an end element event is sent.
     */
    protected boolean atEnd;

    protected String publicId;

    protected String systemId;

    public void setContentHandler(final ContentHandler contentHandler) {
        this.contentHandler = contentHandler;
    }

    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void startElement(final String name) throws SemanticException {
        if (suppression != 0 || contentHandler == null) {
            return;
        }
        try {
            contentHandler.startElement("", name, name, new AttributesImpl());
        } catch (SAXException e) {
            throw new SemanticException(e.getMessage());
        }
    }

    public void endElement(final String name) throws SemanticException {
        if (suppression != 0 || contentHandler == null) {
            return;
        }
        try {
            atEnd = true;
            contentHandler.endElement("", name, name);
        } catch (SAXException e) {
            throw new SemanticException(e.getMessage());
        } finally {
            atEnd = false;
        }
    }

    public void characters(final String text) throws SemanticException {
        if (suppression != 0 || contentHandler == null) {
            return;
        }
        try {
            contentHandler.characters(text.toCharArray(), 0, text.length());
        } catch (SAXException e) {
            throw new SemanticException(e.getMessage());
        }
    }
}
