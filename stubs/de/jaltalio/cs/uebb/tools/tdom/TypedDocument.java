/*
 * Stand-in for the typed-DOM toolkit's document base class (de.jaltalio.cs.uebb.tools.tdom), which
 * no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * The root node of a typed document.
 */
public abstract class TypedDocument extends TypedNode {
}
