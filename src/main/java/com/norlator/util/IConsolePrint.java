/*
 * Interface for one method that receives a message string to print.
 */
package com.norlator.util;

public interface IConsolePrint {
	public void printMsg(String string);
}
