/*
 * A socket factory for the Commons Net client that applies configured timeouts to the sockets it
 * makes. Server sockets get the read timeout as their accept timeout. Client sockets go through
 * createConnectedSocket, which binds, connects within the connect timeout, sets the read timeout,
 * and fires SocketEvents before connecting, after connecting and on failure. Timeouts are read
 * from PreferencesHolder in seconds and converted to milliseconds on each call, so a changed
 * preference applies to the next socket.
 */
package com.ibm.cic.common.transports.commons.net;

import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.downloads.SocketEvents;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.SocketFactory;

public class TimeoutSocketFactory implements SocketFactory {

	public ServerSocket createServerSocket(int port) throws IOException {
		ServerSocket socket = new ServerSocket(port);
		// The read timeout in seconds times 1000; a value of 0 makes accept wait without limit.
		socket.setSoTimeout(PreferencesHolder.INSTANCE.getReadTimeout() * 1000);
		return socket;
	}

	public ServerSocket createServerSocket(int port, int backlog) throws IOException {
		ServerSocket socket = new ServerSocket(port, backlog);
		socket.setSoTimeout(PreferencesHolder.INSTANCE.getReadTimeout() * 1000);
		return socket;
	}

	public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr)
			throws IOException {
		ServerSocket socket = new ServerSocket(port, backlog, bindAddr);
		socket.setSoTimeout(PreferencesHolder.INSTANCE.getReadTimeout() * 1000);
		return socket;
	}

	public Socket createSocket(String host, int port) throws UnknownHostException, IOException {
		// A null host resolves to the loopback address through InetAddress.getByName(null).
		InetSocketAddress address = host != null ? new InetSocketAddress(host, port)
				: new InetSocketAddress(InetAddress.getByName(null), port);
		// Port 0 on the wildcard address lets the system choose the local port and interface.
		InetSocketAddress localAddress = new InetSocketAddress(0);
		return createConnectedSocket(localAddress, address);
	}

	private Socket createConnectedSocket(InetSocketAddress localAddress, InetSocketAddress address)
			throws IOException {
		if(address == null)
			throw new NullPointerException();
		Socket socket = javax.net.SocketFactory.getDefault().createSocket();
		// Address reuse is turned on only on Windows Vista, and before bind, which is when it
		// takes effect.
		if (CicCommonSettings.isWindowsVista()) {
			socket.setReuseAddress(true);
		}
		SocketEvents.SocketToConnect stc = new SocketEvents.SocketToConnect(socket, address, localAddress);
		try {
			// Fired before bind, so listeners receive the socket while it is still unbound and
			// unconnected.
			SocketEvents.FIRE.onBeforeSocketConnected(stc);
			socket.bind(localAddress);
			int timeout = PreferencesHolder.INSTANCE.getConnectTimeout() * 1000;
			// A 30-second preference gives 30000 ms. When that runs out, connect throws
			// SocketTimeoutException, which the IOException branch handles.
			socket.connect(address, timeout);
			socket.setSoTimeout(PreferencesHolder.INSTANCE.getReadTimeout() * 1000);
			SocketEvents.FIRE.onSocketConnected(stc);
			// The caller receives the event-emitting wrapper, not the raw socket.
			return new SocketEvents.SocketEventEmittingWrapper(socket, null);
		} catch (SocketException e) {
			// On any failure the socket is closed before listeners are told, and the original
			// exception is rethrown.
			socket.close();
			SocketEvents.FIRE.onSocketConnectFailed(stc, e);
			throw e;
		} catch (IOException e) {
			socket.close();
			SocketEvents.FIRE.onSocketConnectFailed(stc, e);
			throw e;
		}
	}
	
	public Socket createSocket(InetAddress address, int port) throws IOException {
		// Unlike the variants that take a host string, these reject a null address up front.
		if(address == null)
			throw new NullPointerException();
		InetSocketAddress socketAddress = new InetSocketAddress(address, port);
		InetSocketAddress localAddress = new InetSocketAddress(0);
		return createConnectedSocket(localAddress, socketAddress);
	}

	public Socket createSocket(String host, int port, InetAddress localAddr, int localPort)
			throws UnknownHostException, IOException {
		InetSocketAddress socketAddress = host != null ? new InetSocketAddress(host, port)
				: new InetSocketAddress(InetAddress.getByName(null), port);
		// Binds to the caller's local address and port; a null localAddr means the wildcard
		// address.
		InetSocketAddress localAddress = new InetSocketAddress(localAddr, localPort);
		return createConnectedSocket(localAddress, socketAddress);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddr, int localPort)
			throws IOException {
		if(address == null)
			throw new NullPointerException();
		InetSocketAddress socketAddress = new InetSocketAddress(address, port);
		InetSocketAddress localAddress = new InetSocketAddress(localAddr, localPort);
		return createConnectedSocket(localAddress, socketAddress);
	}

}
