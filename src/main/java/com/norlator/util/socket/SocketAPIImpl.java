/*
 * Adapts a stream java.net.Socket to the packet-shaped SocketAPI. send writes a packet's data
 * window to the output stream, and the receive overloads read from the input stream into the
 * caller's packet or array. A packet's address only decides whether send goes ahead, because the
 * stream writes to whatever peer it is connected to. Each receive sets the read timeout, resets
 * the shared timeout flag and sets it only on SocketTimeoutException. Instances wrap a connected
 * Socket, such as one from ServerSocketAPI.accept, or are connected later through connect.
 */
package com.norlator.util.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
* This an implementation of Socket
*
*/

public class SocketAPIImpl implements SocketAPI {

	Socket fSocket = null;

	InetSocketAddress fLocalAddress = null;

	InetSocketAddress fRemoteAddress = null;

	private boolean timeout = false;

	public SocketAPIImpl() throws SocketException {

		this.fSocket = new Socket();

	}

	/**
	 * Connects out to the given port at the host name of InetSocketAddress(port). If that fails,
	 * the error is printed and an unconnected Socket is kept, so connect can be called later.
	 */
	public SocketAPIImpl(int port) throws SocketException {

		this.fLocalAddress = new InetSocketAddress(port);
		try{

			this.fSocket = new Socket(fLocalAddress.getHostName(), fLocalAddress.getPort());
			}
			catch(Exception e){

				System.out.println(e);
				this.fSocket = new Socket();
			}

	}

	/**
	 * Connects to the given address rather than binding it; on failure an unconnected Socket
	 * replaces it.
	 */
	public SocketAPIImpl(SocketAddress localAddress) throws SocketException {

		if(localAddress instanceof SocketAddressImpl){

			this.fLocalAddress = ((SocketAddressImpl) localAddress).getInetAddress();

		}else{

			this.fLocalAddress = new InetSocketAddress(localAddress.getHostName(), localAddress.getPort());

		}

		try{

		this.fSocket = new Socket(fLocalAddress.getHostName(), fLocalAddress.getPort());
		}
		catch(Exception e){

			System.out.println(e);
			this.fSocket = new Socket();
		}
	}

	/**
	 * The socket is used as given, for example one returned by ServerSocketAPI.accept.
	 */
	public SocketAPIImpl(Socket socket) {
		this.fSocket = socket;
	}

	@Override
	public boolean connect(SocketAddress remote) {

		if(remote instanceof SocketAddressImpl){

			this.fRemoteAddress = ((SocketAddressImpl) remote).getInetAddress();

		}else{

			this.fRemoteAddress = new InetSocketAddress(remote.getHostName(), remote.getPort());
		}

		try{

			// Returns false if the socket is already connected, which is the case after a
			// host-and-port constructor succeeded.
			this.fSocket.connect(fRemoteAddress);
		}
		catch(Exception se) {

			return false;
		}


		return true;
	}

	@Override
	public void disconnect() {

		try{

		this.fSocket.close();
		}
		catch(Exception e){

			System.out.println(e);
		}
	}

	@Override
	public boolean isConnected() {

		// Socket.isConnected stays true after close, hence the isClosed check.
		return fSocket.isConnected() && !fSocket.isClosed();
	}


	@Override
	public boolean send(DatagramPacket datagramPacket) {

		boolean returnValue = true;

		SocketAddress sa = datagramPacket.getSocketAddress();

		java.net.SocketAddress remoteSa = null;

		// Same address rules as the datagram send: an unconnected socket with no address fails at
		// once.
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

			if(remoteSa!=null){

				dp = new java.net.DatagramPacket(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength(), remoteSa);

			}else{

				dp = new java.net.DatagramPacket(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());
			}

		}
		catch(Exception e){

			return false;
		}

		try{

			// Only the data window is written; the address built above does not reach the stream.
			// A bad offset or length was already rejected while building dp.
			this.fSocket.getOutputStream().write(dp.getData(), dp.getOffset(), dp.getLength());

		}
		catch (IOException e) {
			return false;
		}


		return returnValue;
	}

	@Override
	public boolean receive(DatagramPacket packet, int to) {

		boolean returnValue = true;

		timeout = false;

		java.net.DatagramPacket dp = new java.net.DatagramPacket(packet.getData(), packet.getOffset(), packet.getLength());

		try{

			this.fSocket.setSoTimeout(to);
		}
		catch (SocketException e) {

			return false;
		}

		try {
			// Reads whatever is available, up to 65534 bytes, in one call. This may be part of a
			// message or several messages together.
			int bytesToBeRead = 65534;
			byte[] buf = new byte[bytesToBeRead];
			int noBytes = 0;
			if((noBytes = this.fSocket.getInputStream().read(buf)) != -1){

				// dp now refers to buf, so the caller's packet gets buf rather than its own array.
				// For example, 10 bytes read give setData(buf, 0, 10).
				dp.setData(buf, 0, noBytes);
			}
			else {

				// Returns -1 when the peer has closed its output.
				return false;
			}
		}
		catch (SocketTimeoutException ste) {
			// No data within the timeout
			timeout = true;
			return true;
		}
		catch(IOException e){

			return false;
		}

		packet.setData(dp.getData(), dp.getOffset(), dp.getLength());

		return returnValue;
	}


	@Override
	public boolean receive(DatagramPacket packet, int to, int expectedNoOfBytes) {

		boolean returnValue = true;

		timeout = false;

		java.net.DatagramPacket dp = new java.net.DatagramPacket(packet.getData(), packet.getOffset(), packet.getLength());

		try{

			this.fSocket.setSoTimeout(to);
		}
		catch (SocketException e) {

			return false;
		}

		try {

			int bytesToBeRead = 65534;
			byte[] buf = new byte[bytesToBeRead];
			int noBytes = 0;

			// expectedNoOfBytes above 65534 makes read throw IndexOutOfBoundsException. That is
			// not an IOException, so it reaches the caller.
			if((noBytes = this.fSocket.getInputStream().read(buf, 0, expectedNoOfBytes)) != -1){

				dp.setData(buf, 0, noBytes);
			}
			else {

				return false;
			}
		}
		catch (SocketTimeoutException ste) {
			// No data within the timeout
			timeout = true;
			return true;
		}
		catch(IOException e){

			return false;
		}

		packet.setData(dp.getData(), dp.getOffset(), dp.getLength());

		return returnValue;
	}

	@Override
	public boolean receive(byte[] packet, int to, int expectedNoOfBytes) {

		boolean returnValue = true;

		timeout = false;

		try{

			this.fSocket.setSoTimeout(to);
		}
		catch (SocketException e) {

			return false;
		}

		try {

			// Fills packet from index 0. The number of bytes read is not reported; only end of
			// stream (false) is told apart.
			if(this.fSocket.getInputStream().read(packet, 0, expectedNoOfBytes) == -1){

				return false;
			}
		}
		catch (SocketTimeoutException ste) {
			// No data within the timeout
			timeout = true;
			return true;
		}
		catch(IOException e){

			return false;
		}

		return returnValue;
	}

	@Override
	public void close() {
		try{

			this.fSocket.close();

		}
		catch(Exception e){

			System.out.println(e);

		}
	}

	@Override
	public boolean isTimeout() {

		return timeout;
	}

}
