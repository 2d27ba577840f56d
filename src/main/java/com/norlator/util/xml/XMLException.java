package com.norlator.util.xml;

/**
 * Thrown when an XML document can't be parsed, serialized, queried or transformed.
 */
public class XMLException extends Exception {

	/**
	 * @param message
	 */
	public XMLException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public XMLException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}

}
