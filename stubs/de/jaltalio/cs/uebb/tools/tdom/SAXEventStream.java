/*
 * Stand-in for the typed-DOM toolkit's SAX event stream (de.jaltalio.cs.uebb.tools.tdom), which
 * no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

import de.jaltalio.cs.uebb.tools.message.Locator;

import org.xml.sax.Attributes;

/**
 * A pull-style stream of SAX events: the head event is looked at, matched or consumed.
 */
public interface SAXEventStream {

    /**
     * @param qName the qualified name to match, or null for any
     * @return whether the head is a start element of that name
     */
    boolean lookaheadStartElement(String qName);

    /**
     * Consumes the head start element of that name.
     *
     * @param qName the qualified name to match, or null for any
     * @return its attributes
     * @throws TDOMException if the head is not such a start element
     */
    Attributes matchStartElement(String qName) throws TDOMException;

    /**
     * @return whether the head is an end element
     */
    boolean lookaheadEndElement();

    /**
     * @return whether the head is text
     */
    boolean lookaheadCharacters();

    /**
     * Consumes the head text.
     *
     * @return the text
     */
    String consumeCharacters();

    /**
     * @return the namespace URI of the head element
     */
    String getNamespaceURI();

    /**
     * @return the local name of the head element
     */
    String getLocalName();

    /**
     * @return the qualified name of the head element
     */
    String getQualifiedName();

    /**
     * Drops the head event.
     */
    void consume();

    /**
     * @return the position of the head event
     */
    Locator getStartLocator();

    /**
     * @param start the position where a region began
     * @return that region, ending at the head event
     */
    Locator getEndLocator(Locator start);
}
