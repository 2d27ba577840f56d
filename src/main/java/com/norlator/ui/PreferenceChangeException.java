package com.norlator.ui;

/**
 * Exception to indicate anomalies during a preference change.
 *
 */

public class PreferenceChangeException extends Exception {

	public PreferenceChangeException() {
		super();
	}

	/**
	 * When thrown by setPreference, msg is the DOMException's message.
	 */
	public PreferenceChangeException(String msg) {
		super(msg);
	}
}
