package com.norlator.util.xml;

/**
 * Thrown when something can't be set up correctly.
 */
public class InvalidInitialisationException extends Exception {
	/**
	 * Public revision marker; nothing in this class reads it.
	 */
	public static final String version = "$Revision: 1.3 $ $Date: 2010/11/01 11:12:04 $";
	
	public InvalidInitialisationException() {
		super();
	}

	/**
	 * @param message
	 */
	public InvalidInitialisationException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public InvalidInitialisationException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public InvalidInitialisationException(String message, Throwable cause) {
		super(message, cause);
	}

}
