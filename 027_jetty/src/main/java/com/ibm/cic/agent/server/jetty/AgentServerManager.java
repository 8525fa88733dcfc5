package com.ibm.cic.agent.server.jetty;

import com.ibm.cic.agent.core.ICommandExtension;
import com.ibm.cic.common.core.utils.ApplicationArguments;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.eclipse.equinox.http.jetty.JettyConstants;

/**
 * The agent's server mode (-server): starts the HTTP service with the settings the configuration
 * gives under org.eclipse.equinox.http.jetty.* (host, port, context path, the agent's customizer)
 * and serves until the agent is stopped. With -secure the HTTPS connector is enabled too (its key
 * store given by the ssl.* settings), and the customizer keeps only that one.
 */
public class AgentServerManager implements ICommandExtension {

	private static final String SECURE = "-secure"; //$NON-NLS-1$
	private static final String SERVER_ID = "agent"; //$NON-NLS-1$

	private boolean serving = false;

	public void start() {
		boolean secure = ApplicationArguments.getInstance().contains(SECURE);
		// the customizer reads the server password from the console in secure mode
		if (secure && System.console() == null) {
			System.out.println(Messages.AgentServerManager_NoConsole_error);
			return;
		}
		try {
			JettyConfigurator.startServer(SERVER_ID, getSettings(secure));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		serving = true;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				stop();
			}
		});
		synchronized (this) {
			while (serving) {
				try {
					wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		stop();
	}

	synchronized void stop() {
		if (!serving)
			return;
		serving = false;
		try {
			JettyConfigurator.stopServer(SERVER_ID);
		} catch (Exception e) {
			// the server is going down with the agent
		}
		notifyAll();
	}

	private static Dictionary getSettings(boolean secure) {
		Dictionary settings = new Hashtable();
		Properties props = System.getProperties();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.startsWith(JettyConstants.PROPERTY_PREFIX))
				settings.put(name.substring(JettyConstants.PROPERTY_PREFIX.length()), props.getProperty(name));
		}
		settings.put(JettyConstants.HTTP_ENABLED, Boolean.TRUE);
		settings.put(JettyConstants.HTTPS_ENABLED, Boolean.valueOf(secure));
		// the customizer takes the ports as numbers
		settings.put(JettyConstants.HTTP_PORT, Integer.getInteger(JettyConstants.PROPERTY_PREFIX + JettyConstants.HTTP_PORT,
				Integer.getInteger("org.osgi.service.http.port", 0))); //$NON-NLS-1$
		settings.put(JettyConstants.HTTPS_PORT, Integer.getInteger(JettyConstants.PROPERTY_PREFIX + JettyConstants.HTTPS_PORT,
				Integer.getInteger("org.osgi.service.http.port.secure", 443))); //$NON-NLS-1$
		return settings;
	}
}
