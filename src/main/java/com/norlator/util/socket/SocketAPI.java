package com.norlator.util.socket;

/**
 * An interface for a Socket
 *
 */

public interface SocketAPI {

	/**
	 * Connects in CONNECTED mode
	 * @param remote the remote address
	 */
	public boolean connect(SocketAddress remote);

	/**
	 * Closes the connection
	 */
	public void disconnect();

	/**
	 * Returns connection state
	 * @return connection state
	 */
	public boolean isConnected();

	/**
	 * Sends the datagram packet
	 * @param sendPacket the packet to send
	 * @return boolean whether the packet has been sent or not
	 */
	public boolean send(DatagramPacket sendPacket);

	/**
	 * Receives a datagram packet, blocking at most for the given timeout
	 * @param packet the packet to receive
	 * @param timeout the timeout to block the operation
	 * @return boolean false if receiving failed, true otherwise (also on timeout)
	 */
	public boolean receive(DatagramPacket packet, int timeout);

	/**
	 * Receives at most expectedNoOfBytes bytes into the packet
	 */
	public boolean receive(DatagramPacket packet, int timeout, int expectedNoOfBytes);

	/**
	 * Reads at most expectedNoOfBytes bytes into the start of buff
	 */
	public boolean receive(byte[] buff, int timeout, int expectedNoOfBytes);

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
