package com.ibm.cic.common.transports.commons.net;

import com.ibm.cic.common.downloads.DownloadTrace;
import com.ibm.cic.common.downloads.HostInfo;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.downloads.RequestStatus;
import com.ibm.cic.common.downloads.handlerImpl.FtpUrlEncodedLogin;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The FTP connections of the download handler: logged-in clients pooled per transfer session
 * by a connection manager; a new one is connected and logged in when the pool has none for the
 * server.
 */
public class FTPClientConnections {

	public static final FTPClientConnections INSTANCE = new FTPClientConnections();

	/**
	 * A logged-in connection to one server.
	 */
	public interface IFTPClientConnection extends FtpConnectionManager.IFTPConnection {

		FTPClient getFTPClient();

		Socket getControlSocket();
	}

	public static class FTPClientConnection implements IFTPClientConnection {

		/**
		 * An FTP client that shows its control socket.
		 */
		public static class RevealingFTPClient extends FTPClient {
			public Socket getControlSocket() {
				return _socket_;
			}
		}

		private final String authority;
		private final RevealingFTPClient ftpClient;

		FTPClientConnection(String authority, RevealingFTPClient ftpClient) {
			this.authority = authority;
			this.ftpClient = ftpClient;
		}

		public String getAuthority() {
			return authority;
		}

		public FTPClient getFTPClient() {
			return ftpClient;
		}

		public Socket getControlSocket() {
			return ftpClient.getControlSocket();
		}

		/**
		 * A pooled connection is still usable when the server answers a NOOP positively.
		 */
		public void assureConnected() throws IOException {
			if (!ftpClient.isConnected())
				throw new IOException(toString());
			ftpClient.sendNoOp();
			FTPClientUtil.checkNegativeReply(ftpClient);
		}

		public void disconnect() throws IOException {
			if (DownloadTrace.traceMcpConnect.enabled) {
				DownloadTrace.traceMcpConnect.println("Disconnecting {0}", toString()); //$NON-NLS-1$
			}
			if (ftpClient.isConnected())
				ftpClient.disconnect();
		}

		public String toString() {
			return "FTP " + authority + ' ' + getControlSocket(); //$NON-NLS-1$
		}
	}

	/**
	 * Connects to the URI's server (port 21 when none is given), logs in with the login of the
	 * URI (see FtpUrlEncodedLogin; the user is asked only when the server refuses a login that is
	 * not in the URI) and sets binary passive transfers.
	 */
	private final FtpConnectionManager.IFTPConnectionFactory factory = new FtpConnectionManager.IFTPConnectionFactory() {
		public FtpConnectionManager.IFTPConnection createConnection(URI uri) throws IOException {
			FTPClientConnection.RevealingFTPClient ftp = new FTPClientConnection.RevealingFTPClient();
			ftp.setSocketFactory(new TimeoutSocketFactory());
			ftp.addProtocolCommandListener(new FTPClientCommandListener(DownloadTrace.traceMcpConnect));
			ftp.setDataTimeout(PreferencesHolder.INSTANCE.getReadTimeout() * 1000);
			int port = uri.getPort() == -1 ? FTP.DEFAULT_PORT : uri.getPort();
			ftp.connect(uri.getHost(), port);
			FTPClientConnection connection = new FTPClientConnection(uri.getAuthority(), ftp);
			try {
				FTPClientUtil.checkNegativeReply(ftp);
				String[] login = FtpUrlEncodedLogin.getLogin(uri, FtpCredentialsProvider.INSTANCE, false);
				if (!ftp.login(login[0], login[1]) && uri.getRawUserInfo() == null) {
					// refused: the stored or anonymous login no longer counts, the user is asked
					FtpCredentialsProvider.INSTANCE.getAuthenticator().setResult(new HostInfo(uri.getHost(), port), RequestStatus.EXCEPTION);
					if (FtpCredentialsProvider.INSTANCE.getUsernameAndPassword(uri, true, login)) {
						ftp.login(login[0], login[1]);
					}
				}
				FTPClientUtil.checkNegativeReply(ftp);
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				FTPClientUtil.checkNegativeReply(ftp);
				ftp.enterLocalPassiveMode();
				return connection;
			} catch (IOException e) {
				connection.disconnect();
				throw e;
			}
		}
	};

	private final FtpConnectionManager connectionManager = createConnectionManager();

	protected FTPClientConnections() {
	}

	protected FtpConnectionManager createConnectionManager() {
		return new FtpConnectionManager();
	}

	/**
	 * A pooled connection of the current transfer session to the URI's server, else a new one.
	 */
	public IFTPClientConnection getFtpConnection(URI uri) throws IOException {
		return (IFTPClientConnection) connectionManager.getFtpConnection(factory, uri);
	}

	/**
	 * Gives a connection whose last transfer is complete back to the pool.
	 */
	public void returnConnection(IFTPClientConnection connection) {
		connectionManager.returnConnection(connection);
	}
}
