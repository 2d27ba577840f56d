/*
 * Wraps a parsed license line that needs no parsing of its own, exposing its raw text and type.
 */
package com.norlator.util.lic.ttlm.core;

public class CommonLicenseLine
{
	private final TokenizedLicenseLine line;
	
	public CommonLicenseLine(TokenizedLicenseLine line)
	{
		this.line = line;
	}
	
	@Override
	public String toString()
	{
		return line.getLineText();
	}

	public int getType()
	{
		return line.getType();
	}

}
