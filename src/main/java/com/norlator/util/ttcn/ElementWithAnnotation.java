/*
 * Binds the generic annotated-element base to this package's Annotations, either creating an
 * element from a tag name or wrapping an existing DOM element.
 */
package com.norlator.util.ttcn;

import com.norlator.util.tdom.AbstractElementWithAnnotation;

import de.jaltalio.cs.uebb.tools.tdom.TypedElement;

import org.w3c.dom.Element;

public abstract class ElementWithAnnotation extends
        AbstractElementWithAnnotation<Annotations<? extends TypedElement>> {

    protected ElementWithAnnotation( String tagName ) {
        super( tagName );
    }
    
    protected ElementWithAnnotation( Element domElement ) {
        super( domElement );
    }

    /**
     * This is the factory hook for the base class; each call yields a new
     * Annotations<TypedElement>.
     */
    @Override
    protected Annotations<? extends TypedElement> createAnnotations() {
        return new Annotations<TypedElement>();
    }

}
