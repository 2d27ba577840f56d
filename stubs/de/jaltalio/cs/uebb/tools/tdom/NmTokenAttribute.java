/*
 * Stand-in for the typed-DOM toolkit's NMTOKEN attribute (de.jaltalio.cs.uebb.tools.tdom), which
 * no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * An attribute of type NMTOKEN.
 */
public class NmTokenAttribute extends TokenizedAttribute {

    public NmTokenAttribute(final String name, final String value) {
        super(name, value);
    }
}
