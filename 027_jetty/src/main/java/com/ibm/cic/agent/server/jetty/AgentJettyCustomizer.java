/*
 * Customizes the agent's embedded Jetty server. On its first complete run it reads the secure flag
 * from the application arguments and takes a passcode from stored data or the console. It then
 * takes the HTTP or HTTPS port from the settings and stops startup if something already answers at
 * that host and port. The context, HTTP and HTTPS hooks each call init first. The connector hooks
 * then pass on only the connector that matches the mode, and the context hook turns off
 * cookie-based sessions.
 */
package com.ibm.cic.agent.server.jetty;

import com.ibm.cic.common.core.utils.ApplicationArguments;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.InternetUtils;
import com.ibm.cic.common.core.utils.JettyDataKeeper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Dictionary;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.http.jetty.JettyCustomizer;
import org.eclipse.jetty.server.SessionManager;
import org.eclipse.jetty.server.session.AbstractSessionManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.osgi.util.NLS;

public class AgentJettyCustomizer extends JettyCustomizer {
	private static final String SECURE = "-secure"; //$NON-NLS-1$
	private static final String URL_CONTEXT_PATH = "ibmim"; //$NON-NLS-1$

	/**
	 * Stays -1 until init runs; together with host it marks that init has already done its setup.
	 */
	private int port = -1;

	@SuppressWarnings("restriction")
	private static void customizeSessionManager(Object context) {
		if (context instanceof ServletContextHandler) {
			ServletContextHandler jettyContext = (ServletContextHandler) context;
			SessionHandler sessionHandler = jettyContext.getSessionHandler();
			if (sessionHandler != null) {
				SessionManager sessionManager = sessionHandler.getSessionManager();
				// Only an AbstractSessionManager gets setUsingCookies(false); a non-servlet
				// context, a missing session handler or another manager type is left as it is.
				if (sessionManager instanceof AbstractSessionManager) {
					((AbstractSessionManager) sessionManager).setUsingCookies(false);
				}
			}
		}
	}

	@Override
	public Object customizeContext(Object context, Dictionary<String, ?> settings) {
		// init runs before delegating, so a port conflict throws before the base customizer sees
		// the context.
		init(settings);
		Object result = super.customizeContext(context, settings);

		customizeSessionManager(result);

		return context;
	}

	private String host = null;

	private void init(Dictionary<String, ?> settings) {
		// The first complete run sets both fields, so later context and connector hooks skip the
		// prompt and the conflict check.
		if (port != -1 && host != null)
			return;

		boolean isSecureMode = ApplicationArguments.getInstance().contains(SECURE);

		// Use jettydatakeeper to check if we already have a passcode
		JettyDataKeeper.INSTANCE.load();
		// The console prompt happens only in secure mode, and only when the loaded data holds no
		// passcode.
		if (isSecureMode && JettyDataKeeper.INSTANCE.getPasscode() == null) {
			JettyDataKeeper.INSTANCE.setPasscode(promptUserForServerPassword());
		}

		StringBuffer url = new StringBuffer();
		port = 80;
		if (isSecureMode) {
			url.append("https://"); //$NON-NLS-1$
			// The setting must be an Integer, since a missing key makes this unboxing cast throw
			// NullPointerException.
			port = (int) settings.get("https.port"); //$NON-NLS-1$
		} else {
			url.append("http://"); //$NON-NLS-1$
			port = (int) settings.get("http.port"); //$NON-NLS-1$
		}

		host = InternetUtils.getCurrentHostIp();
		url.append(host);
		url.append(":"); //$NON-NLS-1$
		url.append(port);
		url.append("/"); //$NON-NLS-1$
		url.append(URL_CONTEXT_PATH);

		// If something already answers at the URL for the agent server .. then we have a conflict
		if (checkUrlAvailability()) {
			String message = NLS.bind(Messages.AgentJettyCustomizer_ProcessConflictMessage, url);
			println(message);
			throw new RuntimeException(message);
		}

		println(NLS.bind(Messages.AgentJettyCustomizer_StartMessage, url));
	}

	private boolean checkUrlAvailability() {
		final int ATTEMPTS_UNTIL_ADDRESS_IS_AVAILABLE = 15;
		final int ATTEMPT_DELAY = 1 * 1000;
		boolean connected = false;
		try {
			InetSocketAddress address = new InetSocketAddress(host, port);
			// When restarting an agent server, the previous one may not be completely shut down before the next one is
			// initialized, so we must check more than once for a potential conflict
			int attemptsCount = JettyDataKeeper.INSTANCE.isRestarting() ? ATTEMPTS_UNTIL_ADDRESS_IS_AVAILABLE : 1;
			for (int i = 0; i < attemptsCount; ++i) {
				Socket socket = new Socket();
				// A refused or timed-out connect throws, which leaves the loop; the catch blocks
				// then fall through to return the current value of connected.
				socket.connect(address, ATTEMPT_DELAY);
				connected = socket.isConnected();
				socket.close();
				if (connected && JettyDataKeeper.INSTANCE.isRestarting()) {
					Thread.sleep(ATTEMPT_DELAY);
				}
			}
		} catch (UnknownHostException e) {
			// Worst case treat as false.
		} catch (IOException e) {
			// worst case ignore and say connected is false. This check is only to find the conflict condition
			boolean isTimeout = e instanceof SocketTimeoutException;
		} catch (InterruptedException ie) {
			// ignore
		}
		return connected;
	}

	private String promptUserForServerPassword() {
		// Ask until a non-empty password is entered twice identically
		do {
			// Both entries are read every round, even when the first one is empty.
			String password = FileUtil.readPasswordFromStdIn(Messages.AgentServerManager_PasswordPrompt);
			String passwordConf = FileUtil.readPasswordFromStdIn(Messages.AgentServerManager_PasswordPromptConfirmation);

			boolean validEntry = password != null && !password.isEmpty();
			if (!validEntry) {
				println(Messages.AgentJettyCustomizer_EmptyPasswordError);
			} else if (password.contentEquals(passwordConf)) {
				return password;
			} else {
				println(Messages.AgentJettyCustomizer_NonMatchingEntries);
			}
		} while (true);
	}

	@Override
	public Object customizeHttpConnector(Object connector, Dictionary<String, ?> settings) {
		init(settings);
		boolean isSecureMode = ApplicationArguments.getInstance().contains(SECURE);
		// In secure mode the HTTP hook returns null rather than delegating, and the HTTPS hook
		// does the reverse.
		if (isSecureMode) {
			return null;
		}
		return super.customizeHttpConnector(connector, settings);
	}

	@Override
	public Object customizeHttpsConnector(Object connector, Dictionary<String, ?> settings) {
		init(settings);
		boolean isSecureMode = ApplicationArguments.getInstance().contains(SECURE);
		if (!isSecureMode) {
			return null;
		}
		return super.customizeHttpsConnector(connector, settings);
	}

	private void println(String text) {
		// On Windows with an attached console, text goes through the console writer; in every
		// other case it goes to standard output.
		if ("win32".equals(Platform.getOS()) && System.console() != null) {
			System.console().writer().println(text);
		} else {
			System.out.println(text);
		}
	}
}
