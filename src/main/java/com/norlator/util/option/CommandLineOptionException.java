package com.norlator.util.option;

import com.norlator.util.StringUtil;

/**
 * Exceptions related to parsing or handling command line objects are
 * subclasses of this. A first level of exception handling should return the
 * exception or its string representation to the user.
 */
public abstract class CommandLineOptionException extends Exception {
	protected String[] commandLine;
	protected int position;
	protected CommandLineOptionSet optionSet;

	public CommandLineOptionException(String[] commandLine, int position,
			CommandLineOptionSet optionSet) {
		super();
		// Exceptions built with only a cause or with no arguments lack this context until
		// extendException is called.
		extendException(commandLine, position, optionSet);
	}

	public CommandLineOptionException(Exception cause) {
		super(cause);
	}

	public CommandLineOptionException() {
		super();
	}

	public void extendException(String[] commandLine, int position,
			CommandLineOptionSet optionSet) {
		this.commandLine = commandLine;
		this.position = position;
		this.optionSet = optionSet;
	}

	public String toString() {
		// Requires commandLine to be set and position to be a valid index into it; the position is
		// shown one-based.
		return getDescription() + ": \"" + commandLine[position]
				+ "\" at position " + (position + 1) + " in ["
				+ StringUtil.join(commandLine, " ") + "]";
	}

	abstract protected String getDescription();
}
