package com.norlator.util.tdom;

import de.jaltalio.cs.uebb.tools.tdom.TypedElement;

import java.util.WeakHashMap;

import org.w3c.dom.Element;

/**
 * This class extends typed elements with the ability to store annotations. The
 * type of the annotations can be specified using the generic argument of the
 * class.
 * 
 * @param <A>
 *          the class of the annotations stored by this element.
 */
public abstract class AbstractElementWithAnnotation<A extends Annotations>
    extends TypedElement
{
  public AbstractElementWithAnnotation(String tagName)
  {
    super(tagName);
  }

  /**
   * Constructs an object of this class or an object of one of it's subclasses
   * by decoding the supplied dom object.
   * 
   * @param domElement
   */
  public AbstractElementWithAnnotation(Element domElement)
  {
    super(domElement);
  }

  /**
   * Annotations are kept outside the element and keyed weakly, so an entry is dropped once its
   * element is no longer reachable.
   */
  private static final WeakHashMap<AbstractElementWithAnnotation<? extends Annotations>, Annotations> annotations = new WeakHashMap<AbstractElementWithAnnotation<? extends Annotations>, Annotations>();

  /**
   * Stores an annotation for the object under the given name. Any previous
   * annotation with the same name will be replaced with the given value.
   * 
   * @param name
   * @param value
   */
  public <T> void setAnnotation(String name, T value)
  {
    // Goes through getAnnotations, so the store is created on the first write.
    Annotations ann = getAnnotations();
    ann.setAnnotation(name, value);
  }

  public A getAnnotations()
  {
    // Creates and stores the annotation object on first access; later calls return the same one.
    A ann = (A) annotations.get(this);
    if (ann == null)
    {
      annotations.put(this, ann = createAnnotations());
    }
    return ann;
  }

  /**
   * This method is called to create annotation objects for this element. If a
   * UMLElement defines another type of annotation it has to override this
   * method.
   * 
   * @return
   */
  @SuppressWarnings("unchecked")
  protected A createAnnotations()
  {
    // The cast is only valid when A is Annotations; subclasses with another A must override this.
    return (A) new Annotations();
  }

  /**
   * Retrieves the annotation value by the given name from the object. The
   * method uses default decoding from the annotations class. The method returns
   * null if no such annotation value exists.
   * 
   * @param <T>
   * @param name
   * @return
   */
  @SuppressWarnings("unchecked")
  public <T> T getAnnotation(String name)
  {
    // Reads without creating a store, so an element never annotated gets null and the map stays
    // unchanged.
    Annotations ann = annotations.get(this);
    if (ann != null) return (T) ann.getAnnotation(name);
    return null;
  }

  public void setAnnotations(A annotation)
  {
    annotations.put(this, annotation);
  }
}
