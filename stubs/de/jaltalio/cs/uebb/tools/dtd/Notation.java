/*
 * Stand-in for Notation of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

/** NOTATION declaration.
 */
public class Notation implements MarkupDecl {
}
