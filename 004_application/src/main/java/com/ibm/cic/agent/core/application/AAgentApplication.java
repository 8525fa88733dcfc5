/*
 * Shared base for Equinox agent applications that runs the common command-line steps and reports
 * results to the console. processCommonCommandLineArguments handles help, access rights, data
 * location, keyring setup and the version command in that order. It returns a non-null status when
 * the caller should stop, or null when processing should continue. Error and cancel text goes to
 * System.err, while other text is appended to the agent's stdout buffer. Status trees are printed
 * recursively, with each level indented further. Subclasses supply the interactive data-location
 * prompt.
 */
package com.ibm.cic.agent.core.application;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentRegistry;
import com.ibm.cic.agent.core.AgentSettings;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.cmd.CmdInputBuilder;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.auth.AuthorizationInfo;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.StatusFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.UidUtil;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public abstract class AAgentApplication implements IApplication {
	@Override
	public void stop() {
	}

	protected void reportError(IStatus status, String msg) {
		printErrorOrWarning(status, msg, 0);
	}

	protected void reportInfo(String msg) {
		printMessage(msg, 0, null, IStatus.INFO);
	}

	/**
	 * Prefixes indentLevel copies of INDENT, then the optional uid. It re-indents each later line
	 * that has a non-blank character, leaving blank lines untouched. For example, level 1 with
	 * "a\nb" prints "  a\n  b".
	 */
	private void printMessage(String msg, int indentLevel, String uid,
			int severity) {
		StringBuffer newString = new StringBuffer();

		for (int i = 0; i < indentLevel; i++) {
			newString.append(INDENT);
		}
		// Save the indent for multi-line messages
		String indent = newString.toString();

		if (uid != null) {
			newString.append(uid);
			newString.append(" "); //$NON-NLS-1$
		}

		newString.append(msg.replaceAll("\n(?= *\\S)", //$NON-NLS-1$
				"\n" + indent)); //$NON-NLS-1$

		// Only ERROR and CANCEL go to stderr; INFO and WARNING text is buffered.
		if (severity == IStatus.ERROR || severity == IStatus.CANCEL) {
			System.err.println(newString);
		} else {
			// Other messages go to the stdout buffer
			Agent.getInstance().getStdoutBuffer()
					.appendNTnl(newString.toString());
		}
	}

	/**
	 * Statuses that StatusUtil reports as neither error nor warning are skipped, and so are their
	 * children.
	 */
	private void printErrorOrWarning(IStatus status, String msg, int indentLevel) {
		if (!StatusUtil.isErrorOrWarning(status)) {
			// do nothing
			return;
		}

		if (msg != null) {
			// Post-increment: the heading prints at the current level and the status below it one
			// level deeper. The heading always uses ERROR severity, so it goes to stderr even for
			// a warning.
			printMessage(msg, indentLevel++, null, IStatus.ERROR);
		}

		String uid = UidUtil.getUid(status);

		// A status with an empty message adds no line and no indent, so its children stay at its
		// level. Severities other than ERROR and WARNING print nothing here but still indent their
		// children.
		if (!status.getMessage().isEmpty()) {
			String statusString = new StatusFormatter().omitUid(true).format(
					status);

			if (status.getSeverity() == IStatus.ERROR) {
				printMessage(NLS.bind(Messages.MessageError, statusString),
						indentLevel, uid, status.getSeverity());
			} else if (status.getSeverity() == IStatus.WARNING) {
				printMessage(NLS.bind(Messages.MessageWarning, statusString),
						indentLevel, uid, status.getSeverity());
			}
			indentLevel++;
		}

		// Example: reportError(s, "Failed"), where s has one child, prints "Failed" at level 0, s
		// at level 1 and the child at level 2.
		for (IStatus child : status.getChildren()) {
			printErrorOrWarning(child, null, indentLevel);
		}
	}

	protected IStatus processCommonCommandLineArguments() {
		IStatus return_value = null;

		// A help request ends processing with its own status, reported as info when OK and as an
		// error otherwise.
		return_value = CmdLine.CL.processHelpCommand();
		if (return_value != null) {
			if (return_value.isOK()) {
				reportInfo(return_value.getMessage());
			} else {
				reportError(return_value, return_value.getMessage());
			}
			return return_value;
		}

		String value = CmdLine.CL.getParam1StrVal("-accessRights");
		// Apply the access rights mode given on the command line
		CicCommonSettings.setAccessRightsMode(value);

		// prompt for data location
		if (Agent.getInstance().dataLocationPromptRequired()) {
			int dataLocationStatus = promptForDataLocation();

			// A non-zero prompt result stops processing with OK_STATUS rather than an error.
			if (dataLocationStatus != 0) {
				return Status.OK_STATUS;
			}
		} else {
			// validate and set the data location
			IStatus dataLocationStatus = AgentUtil.validateAndSetDataLocation();
			if (StatusUtil.isErrorOrCancel(dataLocationStatus)) {
				reportError(dataLocationStatus, dataLocationStatus.getMessage());
				return dataLocationStatus;
			}
		}

		// determine the keyring mechanism
		IStatus keyringStatus = AuthorizationInfo
				.determineKeyringMechanism(CmdLine.CL.isInteractiveMode()
						|| CmdLine.CL.shouldPrompt());
		// Only ERROR stops processing; warnings and other non-OK results are printed and
		// processing continues.
		if (!keyringStatus.isOK()) {
			reportError(keyringStatus, keyringStatus.getMessage());
			if (keyringStatus.getSeverity() == IStatus.ERROR) {
				return keyringStatus;
			}
		}

		if (AuthorizationInfo.isLegacyKeyringActive()) {
			String keyRingFilePath = CmdLine.CL.getParam1StrVal("-keyring");
			// A relative -keyring path is rejected only while the legacy keyring is active.
			if (keyRingFilePath != null) {
				File file = new File(keyRingFilePath);
				if (!file.isAbsolute()) {
					return_value = Statuses.ERROR.get(
							Messages.Agent_keyringPathRelative, new Object[0]);
					reportError(return_value, null);
					return return_value;
				}
			}
		}

		if (CmdLine.CL.containsCommand("version")) {
			// Builds a single info message: an installer or Lite line when one is running, then
			// either the installed agent's version or a not-installed notice.
			StringBuffer sb = new StringBuffer();

			if (AgentInstall.getInstance().isAgentInstallerRunning()) {
				Version imVersion, imInternalVersion;

				imVersion = AgentInstall.getInstance().getInstallerVersion();
				imInternalVersion = AgentInstall.getInstance()
						.getInstallerInternalVersion();

				appendVersionAndArchitecture(sb, imVersion, imInternalVersion,
						Messages.Agent_IK_Version_Architecture_Msg,
						Messages.Agent_IK_Version_Msg,
						BitModeUtils.is64bitIM());
			} else if (AgentInstall.getInstance().isIMLiteRunning()) {
				Version imliteVersion, imliteInternalVersion;

				imliteVersion = AgentSettings.getRunningAgentVersion();
				imliteInternalVersion = AgentSettings
						.getRunningAgentInternalVersion();

				appendVersionAndArchitecture(sb, imliteVersion,
						imliteInternalVersion,
						Messages.Agent_Lite_Version_Architecture_Msg,
						Messages.Agent_Lite_Version_Msg,
						BitModeUtils.is64bitIM());
			}

			boolean agentInstalled = AgentInstall.getInstance()
					.isAgentInstalled();
			if (agentInstalled) {
				Version agentVersion, agentInternalVersion;

				agentVersion = AgentInstall.getInstance()
						.getInstalledAgentVersion();
				agentInternalVersion = AgentInstall.getInstance()
						.getInstalledAgentInternalVersion();

				appendVersionAndArchitecture(sb, agentVersion,
						agentInternalVersion,
						Messages.Agent_Version_Architecture_Msg,
						Messages.Agent_Version_Msg,
						AgentRegistry.getInstance().isInstalledAgent64Bit());
			} else {
				sb.append(Messages.Agent_NotInstalled_Msg);
			}

			reportInfo(sb.toString());

			return_value = Status.OK_STATUS;

			return return_value;
		} else {
			// Generates a list of the input commands
			CmdInputBuilder.generateInputCommandList();
		}

		return return_value;
	}

	protected abstract int promptForDataLocation();

	/**
	 * Multi-bit platforms get the architecture message, with "32" or "64" bit-mode text as the
	 * third argument; other platforms get the two-argument version message.
	 */
	private void appendVersionAndArchitecture(StringBuffer sb, Version version,
			Version internalVersion, String versionArchMsg, String versionMsg,
			boolean is64) {

		if (BitModeUtils.isMultiBitModePlatform()) {
			int bitMode = 32;

			if (is64) {
				bitMode = 64;
			}

			sb.append(NLS.bind(versionArchMsg, new Object[] { version,
					internalVersion, BitModeUtils.getBitModeText(bitMode) }));
		} else {
			sb.append(NLS.bind(versionMsg, version, internalVersion));
		}
	}

	/**
	 * One indent level is two spaces.
	 */
	private static final String INDENT = "  "; //$NON-NLS-1$
}
