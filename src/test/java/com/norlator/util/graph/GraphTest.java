/*
 * Runs Graph's built-in self-check as a program and compares the four maps it prints to stderr.
 */
package com.norlator.util.graph;

import static org.junit.Assert.assertEquals;

import com.norlator.util.ProgramRun;

import org.junit.Test;

public class GraphTest
{
    @Test
    public void selfCheckPrintsComponentsAndClosure() throws Exception
    {
        final ProgramRun run = ProgramRun.run(Graph.class, "");

        assertEquals(0, run.exit);
        // The maps are the edges; each node's strongly connected component; the graph of
        // components, with [A, B, C] pointing at [D]; and the reachable nodes, where D reaches
        // none.
        assertEquals("{A=[B, C], B=[C, D], C=[A, D], D=[]}\n"
            + "{A=[A, B, C], B=[A, B, C], C=[A, B, C], D=[D]}\n"
            + "{[D]=[], [A, B, C]=[[D]]}\n"
            + "{A=[A, B, C, D], B=[A, B, C, D], C=[A, B, C, D], D=[]}\n", run.err);
    }
}
