/*
 * Declares the packet contract the socket implementations read from and fill: a window of a byte
 * array (data, offset, length) plus the peer address.
 */
package com.norlator.util.socket;

/**
* An interface that represents a Datagram Packet
*
*/

public interface DatagramPacket {

	public byte[] getData();
	public int getOffset();
	public int getLength();
	public void setData(byte[] data, int offset, int length);
	public void setSocketAddress(SocketAddress sa);
	public SocketAddress getSocketAddress();
	public void setData(byte[] tmpPacket);
	public void setLength(int i);

}
