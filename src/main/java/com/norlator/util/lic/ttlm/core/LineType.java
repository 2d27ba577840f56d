/*
 * Defines the numeric license line types and the contract for classifying a raw line and naming
 * its type.
 */
package com.norlator.util.lic.ttlm.core;

public interface LineType
{
	public static final int UNKNOWN = 0;
	public static final int SERVER = 1;
	public static final int VENDOR = 2;
	public static final int PACKAGE = 3;
	public static final int FEATURE = 4;
	public static final int UPGRADE = 5;
	public static final int USE_SEVER = 6;
	public static final int COMMENT = 8;

	int getLineType(String line);

	String typeString();
}
