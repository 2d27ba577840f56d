/*
 * Gives typed access to the string-keyed annotation store inherited from
 * com.norlator.util.tdom.Annotations, each accessor reading or writing one fixed key through
 * getAnnotation and setAnnotation. Element-valued slots record a node's type, parent, declared
 * type and reference target. Other slots hold a list of comment locators, a scope and a type class
 * name. Getters cast whatever is stored under their key without checking, so the setter and getter
 * of one key must agree on the value's type.
 */
package com.norlator.util.ttcn;

import de.jaltalio.cs.uebb.tools.message.Locator;
import de.jaltalio.cs.uebb.tools.tdom.TypedElement;

import java.util.LinkedList;
import java.util.List;

public class Annotations<Element extends TypedElement> extends
        com.norlator.util.tdom.Annotations {

    private static final long serialVersionUID=-6707826320878960171L;

    /**
     * These are the key strings for the inherited store; a value can be found again only through
     * the same string it was stored under.
     */
    private static final String TYPE= "type"; //$NON-NLS-1$

    private static final String COMMENTS= "comments"; //$NON-NLS-1$

    private static final String PARENT= "parent"; //$NON-NLS-1$

    private static final String DECLARED_TYPE= "declared_type"; //$NON-NLS-1$

    private static final String REFERENCE= "reference"; //$NON-NLS-1$

    private static final String SCOPE= "scope"; //$NON-NLS-1$

    private static final String TYPE_CLASS= "type_class"; //$NON-NLS-1$

    @SuppressWarnings("unchecked")
    public Element getType() {
        return (Element)getAnnotation( TYPE );
    }

    public void setType(final Element type) {
        setAnnotation( TYPE, type );
    }

    @SuppressWarnings("unchecked")
    public List<Locator> getComments() {
        return (List<Locator>)getAnnotation( COMMENTS );
    }

    /**
     * Creates and stores the list on first use, then appends to it, so repeated calls accumulate
     * in one list in call order; a null newComments fails at addAll.
     */
    @SuppressWarnings("unchecked")
    public void addComments(final List<Locator> newComments) {
        List<Locator> comments= (List<Locator>)getAnnotation( COMMENTS );
        if (comments == null) {
            comments= new LinkedList<Locator>();
            setAnnotation( COMMENTS, comments );
        }
        comments.addAll( newComments );
    }

    @SuppressWarnings("unchecked")
    public Element getParent() {
        return (Element)getAnnotation( PARENT );
    }

    public void setParent(final Element value) {
        setAnnotation( PARENT, value );
    }

    @SuppressWarnings("unchecked")
    public Element getDeclaredType() {
        return (Element)getAnnotation( DECLARED_TYPE );
    }

    public void setDeclaredType(final Element value) {
        setAnnotation( DECLARED_TYPE, value );
    }

    @SuppressWarnings("unchecked")
    public Element getReference() {
        return (Element)getAnnotation( REFERENCE );
    }

    public void setReference(final Element value) {
        setAnnotation( REFERENCE, value );
    }

    /**
     * Unlike the other slots this one holds a String, and the plain cast is checked at run time.
     */
    public String getTypeClass() {
        return (String)getAnnotation( TYPE_CLASS );
    }

    public void setTypeClass(final String typeClass) {
        setAnnotation( TYPE_CLASS, typeClass );
    }

    @SuppressWarnings("unchecked")
    public Scope<Element> getScope() {
        return (Scope<Element>)getAnnotation( SCOPE );
    }

    public void setScope(final Scope<Element> scope) {
        setAnnotation( SCOPE, scope );
    }

}
