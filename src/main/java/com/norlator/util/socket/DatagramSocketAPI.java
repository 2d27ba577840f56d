package com.norlator.util.socket;

/**
 * An interface for a Datagram Socket
 *
 */

public interface DatagramSocketAPI {

	/**
	 * Connects in CONNECTED mode
	 * @param remoteAddress the remote address
	 */
	public boolean connect(SocketAddress remoteAddress);

	/**
	 * Disconnects the socket
	 */
	public void disconnect();

	/**
	 * Returns connection state
	 * @return connection state
	 */
	public boolean isConnected();

	/**
	 * Sends the datagram packet
	 * @param packet the packet to send
	 * @return boolean whether the packet has been sent or not
	 */
	public boolean send(DatagramPacket packet);

	/**
	 * Receives a datagram packet, blocking at most for the given timeout
	 * @param packet the packet to receive
	 * @param timeout the timeout to block the operation
	 * @return boolean false if receiving failed, true otherwise (also on timeout)
	 */
	public boolean receive(DatagramPacket packet, int timeout);

	/**
	 * Closes the socket
	 */
	public void close();

	/**
	 * Returns whether the blocked operation has timed out or not
	 * @return boolean timeout or not
	 */
	public boolean isTimeout();

}
