/*
 * Holds the message texts the Jetty customizer uses for prompts, errors and start notices. The
 * static initializer passes the bundle name and this class to Statuses.ST.initializeMessages once,
 * when the class loads. The private constructor keeps the class from being instantiated.
 */
package com.ibm.cic.agent.server.jetty;

import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.server.jetty.messages"; //$NON-NLS-1$

	public static String AgentJettyCustomizer_EmptyPasswordError;
	public static String AgentJettyCustomizer_NonMatchingEntries;
	public static String AgentJettyCustomizer_ProcessConflictMessage;
	public static String AgentJettyCustomizer_StartMessage;
	public static String AgentServerManager_PasswordPrompt;
	public static String AgentServerManager_PasswordPromptConfirmation;
	public static String AgentServerManager_NoConsole_error;
	
	static {
		Statuses.ST.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
