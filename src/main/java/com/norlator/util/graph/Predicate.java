/*
 * Exposes a two-argument check as a Lambda whose argument is a two-element array.
 */
package com.norlator.util.graph;

public abstract class Predicate<Node> extends Lambda {

	public Boolean apply(Object arg) {
		Node first = ((Node[]) arg)[0];
		Node second = ((Node[]) arg)[1];
		return new Boolean(check(first, second));
	}

	public abstract boolean check(Node first, Node second);
}
