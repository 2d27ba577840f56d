package com.norlator.util.xml;

import java.util.List;

/**
 * Thrown when a document does not conform to its W3C XML schema.
 */
public class ValidationException extends Exception {

	/**
	 * The org.jdom.contrib.schema.ValidationError objects the schema returned.
	 */
	private final List errors;

	/**
	 * @param message
	 * @param errors the validation errors found in the document
	 */
	public ValidationException(String message, List errors) {
		super(message);
		this.errors = errors;
	}

	/**
	 * @return the validation errors (org.jdom.contrib.schema.ValidationError) found in the
	 *         document
	 */
	public List getErrors() {
		return errors;
	}

}
