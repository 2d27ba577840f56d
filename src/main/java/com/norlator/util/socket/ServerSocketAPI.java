package com.norlator.util.socket;

import java.net.Socket;

/**
 * An interface for a Server Socket
 *
 */

public interface ServerSocketAPI  {

	/**
	 * Blocks until a client connects; returns null if accepting fails.
	 */
	public Socket accept();

	/**
	 * Closes the socket
	 */
	public void close();

}
