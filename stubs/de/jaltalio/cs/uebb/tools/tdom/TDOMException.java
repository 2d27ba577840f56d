/*
 * Stand-in for the typed-DOM toolkit's exception (de.jaltalio.cs.uebb.tools.tdom), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * A typed document does not match what its reader expects.
 */
public class TDOMException extends Exception {

    private static final long serialVersionUID = 1L;

    public TDOMException(final String message) {
        super(message);
    }
}
