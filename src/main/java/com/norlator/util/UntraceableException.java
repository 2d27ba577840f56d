/*
 * Checked exception whose fillInStackTrace returns without capturing the call stack, so creating
 * one skips that work and it carries no stack frames; the four constructors mirror Exception's.
 */
package com.norlator.util;

public class UntraceableException extends Exception {

	/**
	 * A fixed value keeps the serialized form stable across recompiles.
	 */
	private static final long serialVersionUID = -6904665568000163795L;

	public UntraceableException() {
		super();
	}

	public UntraceableException(String message, Throwable cause) {
		super(message, cause);
	}

	public UntraceableException(String message) {
		super(message);
	}

	public UntraceableException(Throwable cause) {
		super(cause);
	}

	/**
	 * Overridden to save performance and memory on stacktrace generation.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		// Returning this without calling the superclass method skips capturing the stack.
		return this;
	}

}
