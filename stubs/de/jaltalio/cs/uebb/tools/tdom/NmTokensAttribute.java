/*
 * Stand-in for the typed-DOM toolkit's NMTOKENS attribute (de.jaltalio.cs.uebb.tools.tdom), which
 * no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * An attribute of type NMTOKENS: a list of tokens.
 */
public class NmTokensAttribute {

    private final String name;

    private final String[] values;

    public NmTokensAttribute(final String name, final String... values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public int countValues() {
        return values.length;
    }

    public String[] getValues() {
        return values;
    }
}
