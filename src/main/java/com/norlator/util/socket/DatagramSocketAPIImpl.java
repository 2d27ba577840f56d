/*
 * Adapts java.net.DatagramSocket to DatagramSocketAPI. Package SocketAddress values become
 * InetSocketAddress: a SocketAddressImpl is unwrapped directly, and any other implementation is
 * rebuilt from its host name and port. send copies the caller's data window into a
 * java.net.DatagramPacket. receive fills a packet backed by the caller's array, then writes the
 * received length and the sender address back. The timeout flag is shared state: each receive
 * resets it and sets it only on SocketTimeoutException, so isTimeout describes the latest receive.
 */
package com.norlator.util.socket;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
* This an implementation of Datagram Socket
*
*/

public class DatagramSocketAPIImpl implements DatagramSocketAPI {

	DatagramSocket fDatagramSocket = null;

	InetSocketAddress fLocalAddress = null;

	InetSocketAddress fRemoteAddress = null;

	/**
	 * Set by receive when the wait expired; a true result from receive means a packet arrived only
	 * when this is false.
	 */
	private boolean timeout = false;

	/**
	 * Binds to any free local port chosen by the system.
	 */
	public DatagramSocketAPIImpl() throws SocketException {

		this.fDatagramSocket = new DatagramSocket();

	}

	/**
	 * Binds the given port on the wildcard address; port 0 lets the system choose one.
	 */
	public DatagramSocketAPIImpl(int port) throws SocketException {

		this.fLocalAddress = new InetSocketAddress(port);

		this.fDatagramSocket = new DatagramSocket(fLocalAddress);

	}

	public DatagramSocketAPIImpl(SocketAddress localAddress) throws SocketException {

		if(localAddress instanceof SocketAddressImpl){

			this.fLocalAddress = ((SocketAddressImpl) localAddress).getInetAddress();

		}else{

			this.fLocalAddress = new InetSocketAddress(localAddress.getHostName(), localAddress.getPort());
		}

		this.fDatagramSocket = new DatagramSocket(fLocalAddress);
	}

	@Override
	public boolean connect(SocketAddress remoteAddress) {

		if(remoteAddress instanceof SocketAddressImpl){

			this.fRemoteAddress = ((SocketAddressImpl) remoteAddress).getInetAddress();

		}else{

			this.fRemoteAddress = new InetSocketAddress(remoteAddress.getHostName(), remoteAddress.getPort());
		}

		try{

			this.fDatagramSocket.connect(fRemoteAddress);
		}
		catch(SocketException se) {

			return false;
		}


		return true;
	}

	@Override
	public void disconnect() {

		this.fDatagramSocket.disconnect();
	}

	@Override
	public boolean isConnected() {

		// DatagramSocket.isConnected keeps returning true after close, hence the extra isClosed
		// check.
		return fDatagramSocket.isConnected() && !fDatagramSocket.isClosed();
	}


	@Override
	public boolean send(DatagramPacket packet) {

		boolean returnValue = true;

		SocketAddress sa = packet.getSocketAddress();

		java.net.SocketAddress remoteSa = null;

		// Destination rules: a SocketAddressImpl is always used, and any other address only when
		// the socket is unconnected. With no address, the send proceeds only on a connected
		// socket.
		if(sa!=null && sa instanceof SocketAddressImpl){

			remoteSa = ((SocketAddressImpl) sa).getInetAddress();
		}
		else{

			if(sa==null && !isConnected()) {

				return false;
			}

			else if(sa!=null && !isConnected()){

				remoteSa = new InetSocketAddress(sa.getHostName(), sa.getPort());
			}
		}

		// send(packet) could be in a connected mode

		java.net.DatagramPacket dp = null;

		try{

			// With a null address, the packet goes to the connected peer. If an address is set on
			// a connected socket and differs from the peer, send throws IllegalArgumentException,
			// reported below as false.
			if(remoteSa!=null){

				dp = new java.net.DatagramPacket(packet.getData(), packet.getOffset(), packet.getLength(), remoteSa);

			}else{

				dp = new java.net.DatagramPacket(packet.getData(), packet.getOffset(), packet.getLength());
			}

		}
		catch(Exception e){

			// An offset or length outside the array ends up here.
			return false;
		}

		try{

			this.fDatagramSocket.send(dp);

		}
		catch (IOException | IllegalArgumentException e) {

			return false;
		}

		return returnValue;
	}

	@Override
	public boolean receive(DatagramPacket packet, int to) {

		boolean returnValue = true;

		timeout = false;

		// Backed by the caller's array, so the payload lands in place from the caller's offset, at
		// most getLength bytes; longer datagrams are cut.
		java.net.DatagramPacket dp = new java.net.DatagramPacket(packet.getData(), packet.getOffset(), packet.getLength());

		try{

			// A timeout of 0 blocks until a packet arrives.
			this.fDatagramSocket.setSoTimeout(to);
		}
		catch (SocketException e) {

			return false;
		}

		try {

			this.fDatagramSocket.receive(dp);

		}
		catch (SocketTimeoutException ste) {
			// No packet within the timeout
			timeout = true;
			return true;
		}
		catch(IOException e){

			return false;
		}


		InetSocketAddress remoteSa = (InetSocketAddress) dp.getSocketAddress();

		// Passes back the caller's own array and offset with the received length. For example,
		// offset 4 and 100 bytes received leave the data in data[4..103].
		packet.setData(dp.getData(), dp.getOffset(), dp.getLength());

		// The sender's host name is taken from the received address, which may need a reverse
		// lookup.
		packet.setSocketAddress(new SocketAddressImpl(remoteSa.getHostName(), remoteSa.getPort()));

		return returnValue;
	}

	@Override
	public void close() {

		this.fDatagramSocket.close();

	}

	@Override
	public boolean isTimeout() {

		return timeout;
	}

}
