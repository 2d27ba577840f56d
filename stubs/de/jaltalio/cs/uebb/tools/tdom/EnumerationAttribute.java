/*
 * Stand-in for the typed-DOM toolkit's enumerated attribute (de.jaltalio.cs.uebb.tools.tdom), which
 * no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * An attribute whose value is one of a fixed list of names.
 */
public class EnumerationAttribute {

    private final String name;

    private final String[] names;

    private final int value;

    /**
     * @param names the allowed values
     * @param value the index of this attribute's value in names
     */
    public EnumerationAttribute(final String name, final String[] names, final int value) {
        this.name = name;
        this.names = names;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the index of the value among the allowed ones
     */
    public int getValue() {
        return value;
    }

    public String getValueString() {
        return names[value];
    }
}
