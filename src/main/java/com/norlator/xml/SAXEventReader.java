package com.norlator.xml;

import de.jaltalio.cs.uebb.tools.message.Locator;
import de.jaltalio.cs.uebb.tools.tdom.ExtendedSAXEventStream;
import de.jaltalio.cs.uebb.tools.tdom.SAXEventStream;
import de.jaltalio.cs.uebb.tools.tdom.TDOMException;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.LocatorImpl;

/**
 * A SAXEventReader translates a stream of SAXEvents into some other stream or
 * data structure implementing the <code>ContentHandler</code> interface.
 */
public class SAXEventReader {
    // --- BEGIN instance variables ---

    /** The content handler to be called */
    protected ContentHandler output;

    /** The stack of event start locators */
    protected LinkedList<Locator> startLocators;

    // --- END instance variables ---

    // --- BEGIN public instance methods ---

  /**
     * Reads an entire document from an event stream. This convenience method
     * just bookends the read() method call with startDocument() and
     * endDocument() calls.
     * 
     * @see read
     * @param input
     *                event stream to be read.
     */
    public void readDocument(SAXEventStream input) throws SAXException {
        // Opens and closes the document around read(), so the handler sees exactly one
        // startDocument() and endDocument() per call.
        output.startDocument();
	read(input);
        output.endDocument();
    }

  /**
     * Reads the body of a document from an event stream. There is no notification of the
     * document start or end.
     * 
     * @see readDocument
     * @param input
     *                event stream to be read.
     */
    public void read(SAXEventStream input) throws SAXException {
        // setup synthesized locator
        LocatorImpl documentLocator = new LocatorImpl();
        // One LocatorImpl is handed to the handler once, then overwritten before each element
        // event. A handler sees the position of the current event only while inside that callback.
        output.setDocumentLocator(documentLocator);
        // Fresh stack of open-element start locators per call. Its depth is the number of elements
        // started but not yet ended.
        startLocators = new LinkedList<Locator>();

        // loop till end of stream
        ExtendedSAXEventStream extendedInput = null;
        if (input instanceof ExtendedSAXEventStream) {
          extendedInput = (ExtendedSAXEventStream) input;
        }
      // The loop ends when an extended stream reports done, when an end tag arrives with nothing
      // open, when the first element opened here is closed, or when the head is neither a start
      // tag, an end tag nor text.
      loop: for (;;) {
          // start element?
            if (extendedInput != null) {
            if (extendedInput.isDone()) break loop;
            }
            if (input.lookaheadStartElement(null)) {
                Locator locator = input.getStartLocator();
                startLocators.addFirst(locator);
                documentLocator.setPublicId(locator.getPublicId());
                documentLocator.setSystemId(locator.getSystemId());
                documentLocator.setLineNumber(locator.getBeginLine());
                documentLocator.setColumnNumber(locator.getBeginColumn());
                // Names are taken from the head event before consume() advances the stream.
                String namespaceURI = input.getNamespaceURI();
                String localName = input.getLocalName();
                String qualifiedName = input.getQualifiedName();
                Attributes attributes;
                if (extendedInput != null) {
                  attributes = extendedInput.getAttributes();
                  input.consume(); // start tag
                } else {
                  try {
                    // On a plain stream this match consumes the start tag. If it fails, the
                    // element is still reported, with no attributes.
                    attributes = input.matchStartElement(null);
                  } catch (TDOMException e) {
                    e.printStackTrace();
                    attributes = new AttributesImpl();
                  }
                }
                output.startElement(namespaceURI, localName, qualifiedName,
                        attributes);
                continue;
            }

            // end tag?
            if (input.lookaheadEndElement()) {
                // An end tag with nothing open here is left unconsumed, so reading stops at the
                // enclosing end tag.
                if (startLocators.isEmpty())
                    break loop;
                Locator locator = input
                        .getEndLocator(startLocators
                                .removeFirst());
                documentLocator.setPublicId(locator.getPublicId());
                documentLocator.setSystemId(locator.getSystemId());
                documentLocator.setLineNumber(locator.getEndLine());
                documentLocator.setColumnNumber(locator.getEndColumn());
                String namespaceURI = input.getNamespaceURI();
                String localName = input.getLocalName();
                String qualifiedName = input.getQualifiedName();

                input.consume(); // end tag
                output.endElement(namespaceURI, localName, qualifiedName);

                // Stop once the outermost element read here has closed.
                if (startLocators.isEmpty())
                    break loop;
                continue;
            }

            // text?
            if (input.lookaheadCharacters()) {
                String text = input.consumeCharacters();
                // The whole text run goes to the handler as a single characters() call.
                char[] chars = text.toCharArray();
                output.characters(chars, 0, chars.length);
                continue;
            }

            // nothing readable at the head of the stream
            break loop;
        }
    }

    public SAXEventReader(ContentHandler output) {
        super();
        this.output = output;
    }
    // --- END public instance methods ---
}
