/*
 * Stand-in for the typed-DOM toolkit's element base class (de.jaltalio.cs.uebb.tools.tdom), which
 * no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

import org.w3c.dom.Element;

/**
 * An element of a typed document. Elements keep identity equality, so that they can be keys of
 * maps that annotate them.
 */
public abstract class TypedElement extends TypedNode {

    private final String tagName;

    protected TypedElement(final String tagName) {
        this.tagName = tagName;
    }

    /**
     * Takes the tag name of a DOM element.
     */
    protected TypedElement(final Element domElement) {
        this(domElement.getTagName());
    }

    public String getTagName() {
        return tagName;
    }
}
