/*
 * Reads one logical license line on construction and classifies raw lines by their leading
 * keyword. It acts as its own LineType, so readNextLine calls back into getLineType.
 */
package com.norlator.util.lic.ttlm.core;

import java.io.IOException;
import java.io.LineNumberReader;

public class TokenizedLicenseLine extends TokenizedLine implements LineType
{
	protected TokenizedLicenseLine(LineNumberReader lnReader, String fileName) throws IOException
	{
		super(lnReader, fileName);
		// Reading happens in the constructor, so each new instance moves the shared reader past
		// one logical line.
		readNextLine(this);
	}

	/**
	 * Keywords must be followed by a space, so "SERVERX" or a bare "SERVER" is UNKNOWN, and only
	 * USE_SERVER may stand alone. DAEMON maps to VENDOR and INCREMENT to FEATURE.
	 */
	public int getLineType(String line)
	{
		int lineType;
		String trimmedLine = line.trim();

		if (trimmedLine.length() > 0)
		{
			if (trimmedLine.startsWith("SERVER "))
			{
				lineType = LineType.SERVER;
			}
			else if (trimmedLine.startsWith("VENDOR ") || trimmedLine.startsWith("DAEMON "))
			{
				lineType = LineType.VENDOR;
			}
			else if (trimmedLine.startsWith("PACKAGE "))
			{
				lineType = LineType.PACKAGE;
			}
			else if (trimmedLine.startsWith("FEATURE ") || trimmedLine.startsWith("INCREMENT "))
			{
				lineType = LineType.FEATURE;
			}
			else if (trimmedLine.startsWith("UPGRADE "))
			{
				lineType = LineType.UPGRADE;
			}
			else if (trimmedLine.equals("USE_SERVER") || trimmedLine.startsWith("USE_SERVER "))
			{
				lineType = LineType.USE_SEVER;
			}
			else if (trimmedLine.startsWith("#"))
			{
				lineType = LineType.COMMENT;
			}
			else
			{
				lineType = LineType.UNKNOWN;
			}
		}
		else
		{
			lineType = UNKNOWN;
		}
		return lineType;
	}

	public String typeString()
	{
		// UPGRADE has no case here, so it yields "undefined type: 5".
		switch (type)
		{
		case SERVER:
			return "SERVER";
		case VENDOR:
			return "VENDOR";
		case PACKAGE:
			return "PACKAGE";
		case FEATURE:
			return "FEATURE";
		case USE_SEVER:
			return "USE_SERVER";
		case UNKNOWN:
			return "UNKNOWN";
		case COMMENT:
			return "COMMENT";
		default:
			return "undefined type: " + type;
		}
	}
}
