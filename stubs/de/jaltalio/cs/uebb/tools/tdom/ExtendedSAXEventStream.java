/*
 * Stand-in for the typed-DOM toolkit's extended SAX event stream
 * (de.jaltalio.cs.uebb.tools.tdom), which no registry serves. It holds only what this project
 * calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

import org.xml.sax.Attributes;

/**
 * A SAX event stream that tells its end and shows the head's attributes without consuming it.
 */
public interface ExtendedSAXEventStream extends SAXEventStream {

    /**
     * @return whether no event is left
     */
    boolean isDone();

    /**
     * @return the attributes of the head start element
     */
    Attributes getAttributes();
}
