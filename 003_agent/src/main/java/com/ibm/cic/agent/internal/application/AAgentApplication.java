/*
 * Provides a base for agent command-line applications that handles the shared command-line options
 * and prints status trees to the console. processCommonCommandLineArguments answers a help
 * request, checks the keyring path, applies the access-rights and data-location settings, and
 * answers a version request. If none of these ended processing, it builds the input command list
 * and returns null. Errors and cancellations are printed to standard error, while other messages
 * go to the agent's stdout buffer. printErrorOrWarning walks a status and its children
 * recursively, going one indent level deeper below each status that printed text.
 */
package com.ibm.cic.agent.internal.application;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.cmd.CmdInputBuilder;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.console.manager.ConManager;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.CicStatus;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.logging.UidUtil;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Base class for agent applications.
 */
abstract public class AAgentApplication implements IApplication {

	/**
	 * Two spaces per indent level; its length also sets the OutputFormatter tab width, so report
	 * text lines up with the prefix indent.
	 */
	private static final String INDENT = "  ";

	public void stop() {
		// Do nothing
	}
	
	protected void reportError(IStatus status, String message) {
		printErrorOrWarning(status, message, 0);
	}
	
	protected void reportInfo(String message) {
		printMessage(message, 0, null, IStatus.INFO);
	}
	
	/**
	 * The line is the indent prefix, then the uid and a space if present, then the message, so
	 * indent 2 with uid "U" gives four spaces, "U " and the text. Only ERROR and CANCEL go to
	 * System.err; WARNING and INFO go to the stdout buffer.
	 */
	private void printMessage(String message, int indent, String uid, int severity) {
		StringBuffer output = new StringBuffer();
		for (int i=0 ;i<indent; i++) {
			output.append(INDENT);
		}
		if (uid != null) {
			output.append(uid);
			output.append(" ");
		}
		output.append(message);
		if (severity == IStatus.ERROR || severity == IStatus.CANCEL) {
			System.err.println(output);
		}
		else {
			//print any informational messages to stdout
			Agent.getInstance().getStdoutBuffer().appendNTnl(output.toString());
		}
	}

	private void printErrorOrWarning(IStatus status, String headerMessage, int indent) {
		// Returning here also skips the children, so a warning nested under an OK status is never
		// printed.
		if (!StatusUtil.isErrorOrWarning(status)) {
			return;
		}

		if (headerMessage != null) {
			// The header prints at the current level and the post-increment pushes the status
			// lines one level deeper: header at 0, status at 1, children at 2.
			printMessage(headerMessage, indent++, null, IStatus.ERROR);
		}

		String message = status.getMessage();
		String uid = UidUtil.getUid(status);
		if (message != null && message.length() > 0) {
			OutputFormatter formatter = new OutputFormatter(INDENT.length());
			for (int i=0 ;i<indent; i++) {
				formatter.incTab();
			}
			//report via System.err or System.out
			if (status.getSeverity() == IStatus.ERROR) {
				message = NLS.bind(Messages.MessageError, CicStatus.getStatusReport(formatter, status, false, false, false));
				printMessage(message, indent, uid, status.getSeverity());
			}
			else if (status.getSeverity() == IStatus.WARNING) {
				message = NLS.bind(Messages.MessageWarning, CicStatus.getStatusReport(formatter, status, false, false, false));
				printMessage(message, indent, uid, status.getSeverity());
			}
			// Deepens only when this status printed text, so children of a status with an empty
			// message stay at the same level.
			indent++;
		}

		IStatus[] children = status.getChildren();
		for (int i = 0; i < children.length; i++) {
			printErrorOrWarning(children[i], null, indent);
		}
	}
	
	/**
	 * Look for common command line arguments and process them
	 * 
	 * @return <code>null</code> if no -help or -version command was processed and no error occurred,
	 *         otherwise the status of the processed -help or -version command or of the error
	 */
	protected IStatus processCommonCommandLineArguments() {
		IStatus result = null;
		// Help is handled first and returns before any setting below is applied.
		result = CmdLine.CL.processHelpCommand();
		if (result != null) {
			if (result.isOK()) {
				reportInfo(result.getMessage());
			}
			else {
				reportError(result, result.getMessage());
			}
			return result;
		}		
		//the command line 'keyring' parameter must be an absolute path
        String keyRingFilePath = CmdLine.CL.getParam1StrVal("-keyring"); //$NON-NLS-1$
        if (keyRingFilePath != null) {
            File file = new File(keyRingFilePath);
            if (file != null) {
                if (!file.isAbsolute()) {
                    result = new Status(IStatus.ERROR, Agent.PI_AGENT, 0, Messages.Agent_keyringPathRelative, null);
                    // A null header means only the status report lines are printed.
                    reportError(result, null);
                    return result;
                }
            }
        }		
		String value = CmdLine.CL.getParam1StrVal("-accessRights");
		CicCommonSettings.setAccessRightsMode(value);
		// prompt for data location; a dialog left without OK ends the run
		if (Agent.getInstance().dataLocationPromptRequired() && ConManager.promptForDataLocation() != 0) {
			// Ends with OK without reporting anything, before any command-line data location is
			// applied.
			return Status.OK_STATUS;
		}
		// The command-line data location is applied only when one is given.
		value = CmdLine.CL.getCommandApplicationDataLocation();
		if (value != null) {
			CicCommonSettings.setApplicationDataLocation(value);
		}
		
		// The installer line comes first, if the installer is running, followed by the agent
		// version or the not-installed text, all as one info message.
		if (CmdLine.CL.containsCommand("version")) { //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();

			//Get Installer Kit version level info
			if(AgentInstall.getInstance().isAgentInstallerRunning()){
				Version installerVersion = AgentInstall.getInstance().getInstallerVersion();
				Version installerInternalVersion = AgentInstall.getInstance().getInstallerInternalVersion();												
				sb.append(NLS.bind(Messages.Agent_IK_Version_Msg, installerVersion, installerInternalVersion));
			}

			//Get Agent version level info - if the agent is installed.
			boolean installed = AgentInstall.getInstance().isAgentInstalled();	
			if (installed){
				Version installedVersion = AgentInstall.getInstance().getInstalledAgentVersion();				
				Version installedInternalVersion = AgentInstall.getInstance().getInstalledAgentInternalVersion();								
				sb.append(NLS.bind(Messages.Agent_Version_Msg, installedVersion, installedInternalVersion));
			}
			else{
				sb.append(Messages.Agent_NotInstalled_Msg);
			}

			reportInfo(sb.toString());
			result = Status.OK_STATUS;
			return result;
		}

		//generate the input command list
		CmdInputBuilder.generateInputCommandList();
		return result;
	}
	
}
