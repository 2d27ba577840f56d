/*
 * Stand-in for the typed-DOM toolkit's text node (de.jaltalio.cs.uebb.tools.tdom), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * Parsed character data inside a typed element.
 */
public class TypedPCData extends TypedNode {

    private final String pcdata;

    public TypedPCData(final String pcdata) {
        this.pcdata = pcdata;
    }

    public String getPCData() {
        return pcdata;
    }
}
