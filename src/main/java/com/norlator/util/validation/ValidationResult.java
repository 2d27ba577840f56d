package com.norlator.util.validation;

/**
 * This class can be used to represent the result of a comparison or validation
 * that may have an error result.
 */
public class ValidationResult {


	/**
	 * The error message.
	 */
	protected String errorMessage;

	/**
	 * The error kind.
	 */
	protected ErrorKind errorKind;
	
	/**
	 *  An optional locator that points to the place where the error has 
	 *  occurred.
	 */
	protected ValidationLocator locator;

	/**
	 * Constructs an error result consisting only of a message and a kind of
	 * error.
	 * 
	 * @param errorMessage
	 *            May be null.
	 * @param errorKind
	 *            May not be null.
	 */
	public ValidationResult(String errorMessage, ErrorKind errorKind) {
		// The kind is stored as given; isSuccess and toString do not guard against a null kind.
		this.errorMessage = errorMessage;
		this.errorKind = errorKind;
	}
	
	
	/**
	 * Default CTor. Does not set any field values except for the error kind
	 * which initially is set to ErrorKind.success.
	 */
	public ValidationResult() {
		this.errorKind = ErrorKind.success;
	}


	/**
	 * @param errorKind
	 *            the errorKind to set
	 */
	public void setErrorKind(ErrorKind errorKind) {
		this.errorKind = errorKind;
	}


	/**
	 * sets/replaces the error message
	 * 
	 * @param errorMessage the error message to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	/**
	 * @return the errorKind
	 */
	final public ErrorKind getErrorKind() {
		return errorKind;
	}

	/**
	 * @return true if the error kind is success
	 */
	final public boolean isSuccess() {
	    // Only success counts; a result of kind info or warning makes this return false.
	    if (getErrorKind() == ErrorKind.success) return true;
	    return false;
	}
	

	/**
	 * @return the errorMessage
	 */
	final public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the locator (may be <code>null</code>)
	 */
	public ValidationLocator getLocator() {
		return locator;
	}

	/**
	 * @param locator
	 *            the locator to set
	 */
	public void setLocator(ValidationLocator locator) {
		this.locator = locator;
	}


	@Override
    public String toString() {
		 // A message of "Missing id" with kind error gives "error Missing id"; with no message
		 // only "error" is printed.
		 return errorKind + (errorMessage!=null?" "+errorMessage:"");
	}
	
	/**
	 * Reset result to default (success)
	 *
	 */
	public void reset() {
		// Only the kind is reset; any message and locator from earlier use are kept.
		errorKind = ErrorKind.success;
	}



}
