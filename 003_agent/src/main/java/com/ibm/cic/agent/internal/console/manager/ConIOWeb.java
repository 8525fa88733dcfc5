/*
 * Runs the console dialog through a web page instead of a terminal, using a Jetty server bound to
 * localhost on the port given with -webMode. The console thread calls display to build an HTML
 * page with an input form. It then blocks in retrieveInput until a browser submits a value. Each
 * request to "/" that carries the random token records its input, waits for the next page in
 * getWebOuput and returns it. Both sides share the fields below and hand off through wait and
 * notify on this object's monitor.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.api.utils.PlatformUtils;
import com.ibm.cic.common.core.console.manager.ConIOSimple;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.AbstractHandler;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.HandlerList;
import org.mortbay.jetty.handler.ResourceHandler;
import org.mortbay.jetty.nio.SelectChannelConnector;

public class ConIOWeb extends ConIOSimple implements IConIO {

	/**
	 * Holds the page built by display until one request takes it; null means no page is waiting.
	 */
	String m_currentOutput;
	/**
	 * Holds the latest value submitted in the form; null until a request carries an input
	 * parameter, and cleared again by retrieveInput.
	 */
	String m_newWebInput;
	/**
	 * Holds the last input consumed by retrieveInput, which getString returns; null before any
	 * input.
	 */
	String m_oldWebInput;
	int m_port = 8083;
	/**
	 * Generated once per instance and placed in the browser URL and the hidden form field;
	 * requests to "/" without it fall through to the other handlers.
	 */
	final String m_token = UUID.randomUUID().toString();

	class RunServer implements Runnable {

		@Override
		public void run() {
			Server server = new Server();
			SelectChannelConnector connector = new SelectChannelConnector();
			connector.setHost("localhost"); //$NON-NLS-1$
			connector.setPort(m_port);
			server.addConnector(connector);
			try {

				Handler helloHandler = new HelloHandler();

				ResourceHandler resource_handler = new ResourceHandler();

				ResourceHandler resource_handler2 = new ResourceHandler();
				resource_handler2.setResourceBase("C:\\ProgramData\\IBM\\Installation Manager\\logs"); //$NON-NLS-1$;

				HandlerList handlers = new HandlerList();
				// HelloHandler runs first and marks only token-bearing requests to "/" as handled;
				// all others reach the resource handlers and then DefaultHandler.
				handlers.setHandlers(new Handler[] { helloHandler,
						resource_handler, resource_handler2,
						new DefaultHandler() });
				server.setHandler(handlers);

				server.start();
				// join blocks until the server stops, which is why the constructor runs this on
				// its own thread.
				server.join();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		/**
		 * Get the canonical file system path of an entry in the plugin.
		 * 
		 * @param activator
		 *            The plugin activator class.
		 * @param localPath
		 *            The path in the plugin that should be returned.
		 * @return The directory path or null
		 */
		protected String getPluginRootDir(Plugin activator, String localPath) {
			try {
				// Resolves the bundle entry to a file URL; an IOException leads to the null return
				// below.
				URL localURL = FileLocator.resolve(activator.getBundle().getEntry(localPath));
				String pluginRootDirPath = new File(localURL.getPath()).getCanonicalPath();
				return pluginRootDirPath;
			} catch (IOException e1) {
			}
			return null;
		}

	}

	public ConIOWeb() {
		String port = CmdLine.CL.getParam1StrVal("-webMode");
		// A value that is not numeric makes parseInt throw here, before any server thread starts.
		m_port = Integer.parseInt(port);
		RunServer server2 = new RunServer();
		Thread t1 = new Thread(server2);
		t1.start();
		startBrowser();
	}

	public class HelloHandler extends AbstractHandler {
		public void handle(String target, HttpServletRequest request,
				HttpServletResponse response, int dispatch) throws IOException {

			if (target.equals("/") && m_token.equals(request.getParameter("token"))) { //$NON-NLS-1$ //$NON-NLS-2$
				response.setContentType("text/html;charset=utf-8"); //$NON-NLS-1$;
				response.setStatus(HttpServletResponse.SC_OK);
				// setHandled stops HandlerList from passing this request on to the later handlers.
				Request baseRequest = (request instanceof Request ? (Request) request
						: HttpConnection.getCurrentConnection().getRequest());
				baseRequest.setHandled(true);
				// Input is recorded before waiting for output, so the returned page can be the one
				// the console produces after handling that input.
				getWebInput(request);
				response.getWriter().println(getWebOuput());
			}

		}
	}

	public synchronized IStatus display(IConManager manager,
			OutputFormatter content) {

		// Secure pages get a password field, so the browser masks what is typed.
		String inputType = manager.getCurrentPage().isPageSecure() ? "password" //$NON-NLS-1$
				: "text"; //$NON-NLS-1$

		m_currentOutput = "<html><head></head><body onload='document.Form1.input.focus();' style=\"background-image:url('/imcl/BG.png');\" >" + content.toString(); //$NON-NLS-1$

		// keep line feeds
		m_currentOutput = m_currentOutput.replaceAll("\n", "</br>\n"); //$NON-NLS-1$ //$NON-NLS-2$

		// add an input form for the response
		m_currentOutput += ("<form name='Form1' action='/' method='POST'>" //$NON-NLS-1$
				+ "<input type='hidden' name='token' value='" + m_token + "'/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<input type='" //$NON-NLS-1$
				+ inputType
				+ "' name='input' size='80'  style=\"background-color:#FFFF99\"/>" //$NON-NLS-1$
				+ "<input type='submit' value='Submit' style=\"color:#blue\" />" //$NON-NLS-1$
				+ "</form></body></html>"); //$NON-NLS-1$

		// Only the first "View Logs" in the page becomes a link to /index.xml, which the resource
		// handlers serve.
		m_currentOutput = m_currentOutput.replaceFirst(
				"View Logs", "<a href='/index.xml'>View Logs</a>"); //$NON-NLS-1$ //$NON-NLS-2$

		// notify wakes one thread waiting on this monitor, such as a request blocked in
		// getWebOuput.
		this.notify();
		return getStatus();
	}

	private synchronized String getWebOuput() {

		// The loop rechecks after every wake, because notifyAll for input also wakes threads here;
		// an interrupt is printed and the wait goes on.
		while (m_currentOutput == null) {
			// if no current page then wait
			try {
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String return_value = m_currentOutput;
		// Clearing the page means each page is returned to a single request, and the next request
		// waits for the next display.
		m_currentOutput = null;
		return return_value;
	}

	private synchronized void getWebInput(HttpServletRequest request) {

		// A request whose only parameter is the token sets this to null, so no thread is woken.
		m_newWebInput = request.getParameter("input"); //$NON-NLS-1$

		// wake all waiting threads: the console thread takes the new input, page requests waiting for output wait on
		if (m_newWebInput != null)
			this.notifyAll();
	}

	public String getString() {
		return m_oldWebInput;
	}

	protected synchronized String retrieveInput(IConManager ma,
			String a_defaultInput) {

		while (m_newWebInput == null) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Input that is empty after trimming is replaced by a_defaultInput; for example "   "
		// yields the default.
		if (m_newWebInput.trim().length() == 0)
			m_newWebInput = a_defaultInput;

		m_oldWebInput = m_newWebInput;
		// Reset so the next call waits for a fresh submission.
		m_newWebInput = null;
		return m_oldWebInput;
	}

	class ExternalBrowser implements Runnable {

		@Override
		public void run() {
			String browser;
			// On Windows the path is built from ProgramFiles(x86), then ProgramFiles, then a fixed
			// folder; elsewhere "firefox" is resolved by the process launcher.
			if (CicCommonSettings.isWindows()) {
				browser = PlatformUtils.getEnvironmentVariable("ProgramFiles(x86)"); //$NON-NLS-1$
				if (browser == null || browser.isEmpty())
					browser = PlatformUtils.getEnvironmentVariable("ProgramFiles"); //$NON-NLS-1$
				if (browser == null || browser.isEmpty())
					browser = "c:\\Program Files (x86)"; //$NON-NLS-1$
				browser += "\\Mozilla Firefox\\firefox.exe"; //$NON-NLS-1$
			} else {
				browser = "firefox"; //$NON-NLS-1$
			}
			String[] browserAgent = { browser, "http://localhost:" + Integer.toString(m_port) + "/?token=" + m_token }; //$NON-NLS-1$ //$NON-NLS-2$

			StringWriter out = new StringWriter();
			StringWriter err = new StringWriter();
			PlatformUtils.runProcess(browserAgent, null, null, out, err);


			// The address is printed after runProcess returns, whatever the outcome of the launch.
			System.err
					.println("If the browser does not start automatically, please start a web browser manually \n and open this address:"); //$NON-NLS-1$
			System.err
					.println("http://localhost:" + Integer.toString(m_port) + "/?token=" + m_token); //$NON-NLS-1$ //$NON-NLS-2$

		}
	}

	private void startBrowser() {

		// Ports up to 8100 launch the browser on a daemon thread, so it does not keep the JVM
		// alive; higher ports only print the address.
		if (m_port <= 8100) {
			Thread t1 = new Thread(new ExternalBrowser());
			t1.setDaemon(true);
			t1.start();
		} else
			System.err.println("http://localhost:" + Integer.toString(m_port) + "/?token=" + m_token); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
