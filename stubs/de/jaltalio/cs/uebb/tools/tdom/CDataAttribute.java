/*
 * Stand-in for the typed-DOM toolkit's CDATA attribute (de.jaltalio.cs.uebb.tools.tdom), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * An attribute of type CDATA: any string.
 */
public class CDataAttribute {

    private final String name;

    private final String value;

    public CDataAttribute(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
