/*
 * Stand-in for the typed-DOM toolkit's tokenized attribute (de.jaltalio.cs.uebb.tools.tdom), which
 * no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * An attribute whose value is a token, such as an NMTOKEN.
 */
public abstract class TokenizedAttribute {

    private final String name;

    private final String value;

    protected TokenizedAttribute(final String name, final String value) {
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
