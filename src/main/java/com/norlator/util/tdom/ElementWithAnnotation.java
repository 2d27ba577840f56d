package com.norlator.util.tdom;

import org.w3c.dom.Element;

/**
 * This class extends typed elements with the ability to store annotations. This
 * generic class does not contain methods to create more special annotation
 * stores, needed to create a specialized element for UML applications. For UML
 * elements use {@link UMLElement} instead.
 */
public abstract class ElementWithAnnotation
    extends AbstractElementWithAnnotation<Annotations>
{
  /**
   * Fixes the annotation type to plain Annotations, so the inherited createAnnotations cast always
   * holds and no override is needed.
   */
  protected ElementWithAnnotation(String tagName)
  {
    super(tagName);
  }

  /**
   * Constructs an object of this class or an object of one of it's subclasses
   * by decoding the supplied dom object.
   * 
   * @param domElement
   */
  protected ElementWithAnnotation(Element domElement)
  {
    super(domElement);
  }
}
