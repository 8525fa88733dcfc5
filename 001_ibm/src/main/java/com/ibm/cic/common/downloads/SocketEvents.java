/*
 * Defines the callbacks of a socket's life, a default listener that only writes each event to a
 * download trace channel, a printable description of a pending connection, and a Socket subclass
 * that forwards calls to a wrapped socket and reports its close. Connection events go to
 * traceMcpConnect, connect failures to traceIssues, and the no-response spans to traceMcpLease.
 * The wrapper opens nothing itself: its connection state and I/O live in the socket it is given,
 * so it needs an existing socket.
 */
package com.ibm.cic.common.downloads;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Events of the sockets the download handlers open: connecting, connected, failed, closed, and
 * the stretches where a socket waits with no response expected. FIRE writes them to the
 * connection trace.
 */
public class SocketEvents {

	/**
	 * The three connect callbacks receive the SocketToConnect description, while the close and
	 * no-response callbacks receive the socket alone.
	 */
	public interface ISocketListener {
		void onBeforeSocketConnected(SocketToConnect socketToConnect);

		void onSocketConnected(SocketToConnect socketToConnect);

		void onSocketConnectFailed(SocketToConnect socketToConnect, IOException exception);

		void onSocketClosed(Socket socket);

		/**
		 * Opens a span in which no reply is expected on the socket; endNoResponseExpected closes
		 * that span.
		 */
		void beginNoResponseExpected(Socket socket);

		void endNoResponseExpected(Socket socket);
	}

	/**
	 * Keeps no state, so this one shared instance can serve every socket. Each callback prints a
	 * single line, with its arguments filled into the {0} and {1} placeholders.
	 */
	public static final ISocketListener FIRE = new ISocketListener() {
		public void onBeforeSocketConnected(SocketToConnect stc) {
			DownloadTrace.traceMcpConnect.println("Connecting {0}", stc); //$NON-NLS-1$
		}

		public void onSocketConnected(SocketToConnect stc) {
			DownloadTrace.traceMcpConnect.println("Connected {0}", stc); //$NON-NLS-1$
		}

		public void onSocketConnectFailed(SocketToConnect stc, IOException exception) {
			// Failures go to the issues channel rather than the connect channel, with the
			// exception as the second argument.
			DownloadTrace.traceIssues.println("Connecting {0} failed: {1}", stc, exception); //$NON-NLS-1$
		}

		public void onSocketClosed(Socket socket) {
			DownloadTrace.traceMcpConnect.println("Closed {0}", socket); //$NON-NLS-1$
		}

		public void beginNoResponseExpected(Socket socket) {
			DownloadTrace.traceMcpLease.println("No response expected on {0}", socket); //$NON-NLS-1$
		}

		public void endNoResponseExpected(Socket socket) {
			DownloadTrace.traceMcpLease.println("Responses expected again on {0}", socket); //$NON-NLS-1$
		}
	};

	/** A socket about to be connected from a local address to a remote one. */
	public static class SocketToConnect {
		private final Socket socket;
		private final InetSocketAddress address;
		private final InetSocketAddress localAddress;

		public SocketToConnect(Socket socket, InetSocketAddress address, InetSocketAddress localAddress) {
			this.socket = socket;
			this.address = address;
			this.localAddress = localAddress;
		}

		public String toString() {
			// Prints as "<socket> <local> -> <remote>"; a null local address shows as "null".
			return socket + " " + localAddress + " -> " + address; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * A connected socket handed to a client in place of the raw one; it tells its listener (FIRE
	 * when none is given) when it is closed.
	 */
	public static class SocketEventEmittingWrapper extends Socket {
		/**
		 * Every overridden method delegates here. Socket methods that are not overridden act on
		 * the wrapper's own unconnected superclass state instead.
		 */
		private final Socket socket;
		private final ISocketListener listener;

		public SocketEventEmittingWrapper(Socket socket, ISocketListener listener) {
			this.socket = socket;
			// A null listener falls back to FIRE, so close never has to check for null.
			this.listener = listener == null ? FIRE : listener;
		}

		/**
		 * Connecting or binding through the wrapper fires no listener event; only close is
		 * reported.
		 */
		public void connect(SocketAddress endpoint) throws IOException {
			socket.connect(endpoint);
		}

		public void connect(SocketAddress endpoint, int timeout) throws IOException {
			socket.connect(endpoint, timeout);
		}

		public void bind(SocketAddress bindpoint) throws IOException {
			socket.bind(bindpoint);
		}

		public InetAddress getInetAddress() {
			return socket.getInetAddress();
		}

		public InetAddress getLocalAddress() {
			return socket.getLocalAddress();
		}

		public int getPort() {
			return socket.getPort();
		}

		public int getLocalPort() {
			return socket.getLocalPort();
		}

		public SocketAddress getRemoteSocketAddress() {
			return socket.getRemoteSocketAddress();
		}

		public SocketAddress getLocalSocketAddress() {
			return socket.getLocalSocketAddress();
		}

		public InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}

		public OutputStream getOutputStream() throws IOException {
			return socket.getOutputStream();
		}

		public void setTcpNoDelay(boolean on) throws SocketException {
			socket.setTcpNoDelay(on);
		}

		public boolean getTcpNoDelay() throws SocketException {
			return socket.getTcpNoDelay();
		}

		public void setSoLinger(boolean on, int linger) throws SocketException {
			socket.setSoLinger(on, linger);
		}

		public int getSoLinger() throws SocketException {
			return socket.getSoLinger();
		}

		public void setSoTimeout(int timeout) throws SocketException {
			socket.setSoTimeout(timeout);
		}

		public int getSoTimeout() throws SocketException {
			return socket.getSoTimeout();
		}

		public void setKeepAlive(boolean on) throws SocketException {
			socket.setKeepAlive(on);
		}

		public boolean getKeepAlive() throws SocketException {
			return socket.getKeepAlive();
		}

		public void setReceiveBufferSize(int size) throws SocketException {
			socket.setReceiveBufferSize(size);
		}

		public int getReceiveBufferSize() throws SocketException {
			return socket.getReceiveBufferSize();
		}

		public void setSendBufferSize(int size) throws SocketException {
			socket.setSendBufferSize(size);
		}

		public int getSendBufferSize() throws SocketException {
			return socket.getSendBufferSize();
		}

		public void shutdownInput() throws IOException {
			socket.shutdownInput();
		}

		public void shutdownOutput() throws IOException {
			socket.shutdownOutput();
		}

		public boolean isConnected() {
			return socket.isConnected();
		}

		public boolean isBound() {
			return socket.isBound();
		}

		public boolean isClosed() {
			return socket.isClosed();
		}

		public boolean isInputShutdown() {
			return socket.isInputShutdown();
		}

		public boolean isOutputShutdown() {
			return socket.isOutputShutdown();
		}

		/**
		 * Reads the closed flag before closing, so a second close, or the close of an already
		 * closed socket, fires no event. The method is synchronized so that two concurrent closes
		 * cannot both see the socket open. The listener gets the wrapped socket, not the wrapper.
		 */
		public synchronized void close() throws IOException {
			boolean wasClosed = socket.isClosed();
			socket.close();
			if (!wasClosed)
				listener.onSocketClosed(socket);
		}

		/**
		 * Traces therefore name the wrapped connection, not the wrapper.
		 */
		public String toString() {
			return socket.toString();
		}
	}
}
