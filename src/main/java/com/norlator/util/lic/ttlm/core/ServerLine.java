/*
 * Checks that a line is a SERVER line with the expected shape and keeps its name and host id.
 */
package com.norlator.util.lic.ttlm.core;

public class ServerLine
{
	private String serverName;
	private String serverHostId;

	public ServerLine(TokenizedLicenseLine line) throws TTLicenseException
	{
		if (line.getType() != LineType.SERVER)
		{
			throw new TTLicenseException("Invalid server line.");
		}

		// Exactly three tokens are accepted, e.g. "SERVER lic1 00AB" gives name lic1 and host id
		// 00AB.
		if (line.getTokens().size() != 3)
		{
			throw new TTLicenseException("Wrong sysntax in SERVER line.");
		}

		this.serverName = line.getTokens().get(1);
		this.serverHostId = line.getTokens().get(2);
	}

	public String getServerHostId()
	{
		return serverHostId;
	}
	
	@Override
	public String toString()
	{
		return "SERVER " + serverName + " " + serverHostId;
	}
}
