/*
 * Maps names to definitions for one level of scoping; the base looks names up only locally, and
 * SubScope overrides lookup and insertion to reach its parent.
 */
package com.norlator.util.ttcn;

import de.jaltalio.cs.uebb.tools.tdom.TypedElement;

import java.util.HashMap;

public class Scope<Element extends TypedElement> extends
        HashMap<String, Element> {

    public enum DeclarationKind {
        Group, Type, Template, Function, Testcase, NamedAlt, Signature, Const, Modulpar, Import
    }

    private static final long serialVersionUID= -6830700248406496144L;

    public Element getLocalDefinition(final String name) {
        return get( name );
    }

    public Element getDefinition(final String name) {
        return getLocalDefinition( name );
    }

    public void addDefinition(final String name, final Element def) {
        put( name, def );
    }

    /**
     * Here this is the same as addDefinition; SubScope instead registers groups under a qualified
     * name in its parent.
     */
    public void addGroup(final String name, final Element def) {
        put( name, def );
    }

    public boolean isLocal() {
        return false;
    }

}
