/*
 * Wraps java.net.ServerSocket for ServerSocketAPI. The constructors bind a listening socket,
 * accept hands out each incoming connection as a plain java.net.Socket, and close releases the
 * listener. A failure in accept comes back as null, not as an exception, so callers must check the
 * result.
 */
package com.norlator.util.socket;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
* This an implementation of Server Socket
*
*/

public class ServerSocketAPIImpl implements ServerSocketAPI {

	ServerSocket fSSocket = null;

	InetSocketAddress fLocalAddress = null;

	InetSocketAddress fRemoteAddress = null;

	private boolean timeout = false;

	/**
	 * Port 0 binds a free port. If binding fails, the error is printed and fSSocket stays null;
	 * accept then returns null and close prints the resulting exception.
	 */
	public ServerSocketAPIImpl() throws SocketException {

		try{
		this.fSSocket = new ServerSocket(0);
		}
		catch(Exception e){

			System.out.println(e);
		}

	}

	public ServerSocketAPIImpl(int port) throws SocketException {

		this.fLocalAddress = new InetSocketAddress(port);
		try{

			// The backlog allows 65534 pending connections. InetSocketAddress(port) carries the
			// wildcard address, so this listens on all interfaces.
			this.fSSocket = new ServerSocket(fLocalAddress.getPort(), 65534, fLocalAddress.getAddress());
			}
			catch(Exception e){

				throw (SocketException) new SocketException(e.toString()).initCause(e);
			}

	}

	public ServerSocketAPIImpl(SocketAddress localAddress) throws SocketException {

		if(localAddress instanceof SocketAddressImpl){

			this.fLocalAddress = ((SocketAddressImpl) localAddress).getInetAddress();

		}else{

			this.fLocalAddress = new InetSocketAddress(localAddress.getHostName(), localAddress.getPort());

		}

		try{

		this.fSSocket = new ServerSocket(fLocalAddress.getPort(), 65534, fLocalAddress.getAddress());
		}
		catch(Exception e){

			throw (SocketException) new SocketException(e.toString()).initCause(e);
		}
	}

	@Override
	public Socket accept() {

		try{

			return fSSocket.accept();

		}catch(Exception e){

			return null;
		}
	}

	@Override
	public void close() {
		try{
		this.fSSocket.close();
		}
		catch(Exception e){

			System.out.println(e);
		}
	}
}
