package com.norlator.util.lic.ttlm.core;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Tells whether a license line's host id names this machine.
 */
public class HostId
{
	private static final String ANY = "ANY";
	private static final String DEMO = "DEMO";

	/**
	 * @param hostId
	 *            the HOSTID= value or the SERVER line's host id, may be null
	 * @return true for ANY, DEMO and the Ethernet address (12 hex digits, separators and case
	 *         ignored) of one of this machine's network interfaces; false for null and any other id
	 */
	public static boolean isThisHost(String hostId)
	{
		if (hostId == null)
		{
			return false;
		}
		if (hostId.equals(ANY) || hostId.equals(DEMO))
		{
			return true;
		}
		String id = hostId.replaceAll("[-:.]", "").toLowerCase(Locale.ENGLISH);
		if (!id.matches("[0-9a-f]{12}"))
		{
			return false;
		}
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements())
			{
				byte[] address = interfaces.nextElement().getHardwareAddress();
				if (address != null && id.equals(toHex(address)))
				{
					return true;
				}
			}
		}
		catch (SocketException e)
		{
			// no interface can be read, so none matches
		}
		return false;
	}

	private static String toHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
