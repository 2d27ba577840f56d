/*
 * Keeps a changeable host and port by swapping in a new immutable InetSocketAddress on each
 * setter. An object already returned by getInetAddress is therefore not changed by later setters.
 * The socket classes unwrap this class directly instead of rebuilding an address from host name
 * and port.
 */
package com.norlator.util.socket;

import java.net.InetSocketAddress;

/**
* An implementation of the Socket Address
*
*/

public class SocketAddressImpl implements SocketAddress {

	private InetSocketAddress fSAImpl = null;

	/**
	 * Resolves the host name now; if that fails, the address is marked unresolved rather than
	 * throwing.
	 */
	public SocketAddressImpl(String hostName, int port) {
		this.fSAImpl = new InetSocketAddress(hostName, port);

	}

	public SocketAddressImpl(int port) {
		fSAImpl = new InetSocketAddress(port);

	}

	@Override
	public String getHostName() {
		return fSAImpl.getHostName();
	}

	@Override
	public void setByHostName(String hostName) {
		int port = fSAImpl.getPort();
		fSAImpl = new InetSocketAddress(hostName, port);

	}

	@Override
	public void setPort(int port) {
		String hostName = fSAImpl.getHostName();
		if(hostName==null || hostName.equals("")){
			fSAImpl = new InetSocketAddress(port);
		}
		else{
			fSAImpl = new InetSocketAddress(hostName, port);
		}

	}

	@Override
	public int getPort() {
		return fSAImpl.getPort();
	}

	/**
	 * Returns the unresolved status
	 * @return True, if the address could not be resolved
	 */
	public boolean isUnresolved() {
		return fSAImpl.isUnresolved();
	}

	public InetSocketAddress getInetAddress()
	{
		return fSAImpl;
	}

}
