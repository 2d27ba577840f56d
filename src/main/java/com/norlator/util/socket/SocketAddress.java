package com.norlator.util.socket;

/**
* This interface represents a Socket Address
*
*/

public interface SocketAddress {

	public String getHostName();
	/**
	 * Replaces the host while keeping the port.
	 */
	public void setByHostName(String hostName);

	public void setPort(int port);
	public int getPort();

}
