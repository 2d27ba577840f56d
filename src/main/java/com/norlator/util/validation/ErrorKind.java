package com.norlator.util.validation;

/**
 * The kinds of errors that a validation can produce. These values are
 * arranged in the order of their severity, the lowest severity coming first.
 */
public enum ErrorKind {
	/** No error occurred. */
	success,
	
	/** 
	 * No error occurred, but some information may be given. 
	 */
	info,
	
	/**
	 * No error occurred, but a warning is given.
	 */
	warning,
	
	/** An error occurred. */
	error;
}
