/*
 * Stand-in for the typed-DOM toolkit's node base class (de.jaltalio.cs.uebb.tools.tdom), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

/**
 * A node of a typed document: each kind of node is a class of its own.
 */
public abstract class TypedNode {
}
