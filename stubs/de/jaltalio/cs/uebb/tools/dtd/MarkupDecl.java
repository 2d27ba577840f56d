/*
 * Stand-in for MarkupDecl of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

/** Markup declaration of a DTD: element, attribute list, entity, notation, processing instruction
 * or comment. Its toString() gives the declaration in DTD syntax.
 */
public interface MarkupDecl {
}
