/*
 * Unchecked exception that, like its checked counterpart, skips stack capture by overriding
 * fillInStackTrace; the four constructors mirror RuntimeException's.
 */
package com.norlator.util;

public class UntraceableRuntimeException extends RuntimeException {
	
	/**
	 * A fixed value keeps the serialized form stable across recompiles.
	 */
	private static final long serialVersionUID = 289045635047216215L;

	public UntraceableRuntimeException() {
		super();
	}

	public UntraceableRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UntraceableRuntimeException(String message) {
		super(message);
	}

	public UntraceableRuntimeException(Throwable cause) {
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
