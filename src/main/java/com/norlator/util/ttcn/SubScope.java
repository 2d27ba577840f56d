/*
 * Chains a nested scope to a parent: a lookup falls back to the parent when a name is missing
 * locally. A scope marked as a group also copies its definitions upward, so they stay visible in
 * the enclosing scope.
 */
package com.norlator.util.ttcn;

import de.jaltalio.cs.uebb.tools.tdom.TypedElement;

public class SubScope<Element extends TypedElement> extends Scope<Element> {

    private static final long serialVersionUID= -3798710826001790486L;

    private final Scope<Element> parent;

    private boolean group;

    private String name;

    public SubScope(final Scope<Element> parent, final boolean group,
            final String name) {
        this.parent= parent;
        this.group= group;
        this.name= name;
    }

    /**
     * Walks up the chain recursively until some scope has the name; the parent must be non-null
     * whenever the name is not local.
     */
    @Override
    public Element getDefinition(final String name) {
        final Element localDefinition= getLocalDefinition( name );
        if (localDefinition != null)
            return localDefinition;
        return parent.getDefinition( name );
    }

    @Override
    public void addDefinition(final String name, final Element def) {
        super.addDefinition( name, def );
        if (group) {
            parent.addDefinition( name, def );
        }
    }

    @Override
    public void addGroup(final String name, final Element def) {
        // The group is stored here under its simple name but registered in the parent as e.g.
        // "G.T" for group G and name T; a parent that is itself a group prefixes its own name
        // again.
        super.addDefinition( name, def );
        if (group) {
            parent.addGroup( this.name + "." + name, def );
        }
    }

    /**
     * Returns the full name of this <code>SubScope</code>, consisting of its
     * simple name prepended with all simple names of its <code>parent</code>,
     * separated by <code>.</code>.
     * 
     * @return full name of this <code>SubScope</code>
     */
    public String getFullName() {
        // Recursion stops at a ModuleScope; any other parent that is not a SubScope makes the cast
        // fail.
        if (parent instanceof ModuleScope<?>) {
            return name;
        }
        return ((SubScope<?>)parent).getFullName() + "." + name;
    }

    public Scope<Element> getParent() {
        return parent;
    }

    @Override
    public boolean isLocal() {
        return !group;
    }

}
