package com.norlator.ui;

/**
 * Generic interface for e.g. Worker Threads to show their status in a GUI's
 * StatusBar.
 *
 */

public interface IStatusBar
{
	public void showStatus(String msg);
	/**
	 * Sets the total that later incProgress increments are counted against.
	 */
	public void showProgress(int totalSize);
	public void incProgress(int inc);
	public void reset();
}
