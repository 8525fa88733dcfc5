package com.ibm.ims.drda.db;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import com.ibm.ims.dli.DLIErrorMessages;
import com.ibm.ims.dli.IMSConnectionSpecImpl;
import com.ibm.ims.drda.base.DisconnectException;

/**
 * The TCP/IP connection of a type-4 connection to the datastore server (plain or SSL), on
 * which the DRDA flows run.
 */
public class DRDAEngine {

	private IMSConnectionSpecImpl imsConnSpec;
	private Socket socket;

	public DRDAEngine(IMSConnectionSpecImpl imsConnSpec) {
		this.imsConnSpec = imsConnSpec;
	}

	/**
	 * Opens the socket to the datastore server and port of the connection spec.
	 */
	public void establishAuthenticatedSocketConnection() throws DisconnectException {
		try {
			socket = imsConnSpec.getSSLConnection() ? SSLSocketFactory.getDefault().createSocket() : new Socket();
			socket.connect(new InetSocketAddress(imsConnSpec.getDatastoreServer(), imsConnSpec.getPortNumber()));
		} catch (IOException e) {
			Object[] inserts = { imsConnSpec.getDatastoreServer(), Integer.valueOf(imsConnSpec.getPortNumber()), e.toString() };
			throw new DisconnectException(DLIErrorMessages.getIMSBundle().getString("CONNECT_FAILED", inserts));
		}
	}

	/**
	 * Native SQL is used when the connection asks for it and does not turn it off.
	 */
	public boolean isNativeSQLDRDASupportEnabled() {
		return imsConnSpec.getNativeSQLForceEnable() && !imsConnSpec.getNativeSQLForceDisable();
	}

	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// the socket is gone either way
			}
			socket = null;
		}
	}
}
