package com.norlator.ui;

/**
 * Generic interface for e.g. MenuActions to perform a clean Exit.
 *
 */

public interface IExit {
	/**
	 * Called to end the application and perform the implementor's shutdown work.
	 */
	public void doExit();
}
