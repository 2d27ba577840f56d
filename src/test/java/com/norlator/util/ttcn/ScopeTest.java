/*
 * Checks how nested scopes store and find names. Group scopes, built with true, pass their
 * definitions up to the module under dotted names. Other scopes, built with false, keep them local
 * but can still see outer definitions. Module scopes also record imports by source module,
 * together with a flag that decides whether each import is exported.
 */
package com.norlator.util.ttcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import de.jaltalio.cs.uebb.tools.tdom.TypedElement;

public class ScopeTest
{
    /**
     * Minimal typed element used as the definition type.
     */
    private static class Def extends TypedElement
    {
        Def(final String name)
        {
            super(name);
        }
    }

    /**
     * Builds an unordered set, so the assertions on key sets do not depend on order.
     */
    private static Set<String> set(final String... names)
    {
        return new HashSet<String>(Arrays.asList(names));
    }

    @Test
    public void groupsPassNamesUpAndInnerScopesSeeOuterDefinitions()
    {
        final ModuleScope<Def> module = new ModuleScope<Def>("M");
        final SubScope<Def> group = new SubScope<Def>(module, true, "g");
        final SubScope<Def> inner = new SubScope<Def>(group, true, "h");
        final SubScope<Def> function = new SubScope<Def>(module, false, "f");
        final Def x = new Def("x");
        final Def y = new Def("y");
        // x is defined two group levels down, in h inside g.
        inner.addDefinition("x", x);
        group.addGroup("h", new Def("h"));
        function.addDefinition("y", y);

        // Because g and h are both groups, x reaches the module as a local definition.
        assertSame(x, module.getLocalDefinition("x"));
        assertSame(x, function.getDefinition("x"));
        assertSame(y, function.getDefinition("y"));
        // y lives in the non-group scope f, so the module does not see it.
        assertNull(module.getDefinition("y"));
        // Keys carry the group path, so h inside g appears as g.h next to x.
        assertEquals(set("x", "g.h"), module.keySet());
        assertEquals("g.h", inner.getFullName());
        // Only the scope built with false counts as local.
        assertTrue(function.isLocal());
        assertFalse(group.isLocal());
    }

    @Test
    public void aModuleExportsItsDefinitionsAndPublicImports()
    {
        final ModuleScope<Def> module = new ModuleScope<Def>("M");
        module.addDefinition("x", new Def("x"));
        // Module A brings name a as a non-public import, B brings b as a public one, and C brings
        // b as a non-public one.
        module.addImport("A", "a", false);
        module.addImport("B", "b", true);
        module.addImport("C", "b", false);

        assertEquals(set("A", "B", "C"), module.getImportedModules());
        // getImportSources lists every module that name b is imported from, whatever the flag.
        assertEquals(set("B", "C"), module.getImportSources("b"));
        assertEquals(set("b"), module.getImports("B"));
        // With the false argument, the public import of b from B is not returned.
        assertEquals(set(), module.getImports("B", false));
        // Exports hold the module's own definition x and the public import written as module.name,
        // so B.b is included but A.a and C.b are not.
        assertEquals(set("x", "B.b"), module.getExports("Other"));
        module.removeImport("A", "a");
        // After removeImport, a has no source left, while b is still imported from B and C.
        assertFalse(module.isImported("a"));
        assertTrue(module.isImported("b"));
    }
}
