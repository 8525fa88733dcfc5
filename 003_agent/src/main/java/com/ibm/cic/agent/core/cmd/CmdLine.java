package com.ibm.cic.agent.core.cmd;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.cmd.ACmdLine;
import com.ibm.cic.common.core.cmd.ACmdManager;
import com.ibm.cic.common.core.cmd.ICmdLink;
import com.ibm.cic.common.core.console.PrompterUtils;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * CmdLine responsibilities: Retrieves arguments from a command line. Provides
 * methods to retrieve arguments.
 * 
 */
public class CmdLine extends ACmdLine {

	/**
	 * The only instance, because the constructor is private. All accessors below read from it.
	 */
	public static final CmdLine CL = new CmdLine();

	private static final String IS_LIVEINPUT = "LIVEINPUT";

	private CmdLine() {
	}

	/**
	 * Creates a new instance of the command manager used. @return a new
	 * instance of the command manager for this command-line
	 */
	protected ACmdManager createCommandManager() {
		return new CmdManager();
	}

	/**
	 * extends super and checks if the -silent command is also used.
	 * 
	 * @param lnk
	 *            a command.
	 * @return <code>true</code> if the command is to not be reported.
	 * @see ACmdLine#isDoNotReportCommand(ICmdLink)
	 */
	protected boolean isDoNotReportCommand(ICmdLink lnk) {
		// Links whose parent is -silent are suppressed in addition to those the base class
		// suppresses.
		return super.isDoNotReportCommand(lnk) || lnk.getParent().id() == "-silent";
	}

	/**
	 * @return <code>true</code> if we want to avoid popping up any UI windows.
	 */
	public boolean isSilentMode() {
		return CL.containsCommand("-silent");
	}

	public String getResponseFile() {
		return replacePlatformLocationVar(CL.getParam1StrVal("input"));
	}

	public boolean isUrlInput() {
		return CL.containsCommand("-url") || CL.containsCommand("-installUrl");
	}

	public boolean isLiveInput() {
		// Live input can also be switched on by setting the LIVEINPUT system property to any
		// value.
		return CL.containsCommand("-liveInput") || System.getProperty(IS_LIVEINPUT) != null;
	}

	public String getCommandApplicationDataLocation() {
		// -skipInstall takes precedence over -dataLocation when both are given.
		String return_value = CL.getParam1StrVal("-skipInstall");
		if (return_value == null) {
			return_value = CL.getParam1StrVal("-dataLocation");
		}
		return return_value;
	}

	public String getInstallationDirectory() {
		// A relative path is resolved against the process working directory. Null is returned when
		// the option is absent.
		String return_value = CL.getParam1StrVal("-installationDirectory");

		if (return_value != null) {
			File file = new File(return_value);
			if (!file.isAbsolute()) {
				return_value = file.getAbsolutePath();
			}
		}
		return return_value;
	}

	/**
	 * returns absolute path. if the user entered a relative path, then the
	 * agent converts that to absolute
	 * 
	 * @return the absolute path, or <code>null</code> if none was given
	 */
	public String getSharedResourcesDirectory() {
		String return_value = CL.getParam1StrVal("-sharedResourcesDirectory");

		if (return_value != null) {
			File file = new File(return_value);
			if (!file.isAbsolute()) {
				return_value = file.getAbsolutePath();
			}
		}
		return return_value;
	}

	/**
	 * string, replace @osgi.install.area with running agent location
	 * 
	 * @param value
	 *            the string to alter
	 * @return the updated string
	 */
	public String replacePlatformLocationVar(String value) {
		// Only the first occurrence of the token is replaced. The installer's location is used
		// while the agent installer runs; otherwise the agent's own location is used. Example:
		// "@osgi.install.area/response.xml" with location "/opt/im" becomes
		// "/opt/im/response.xml".
		if (value != null) {
			String platformLocation = null;
			if (AgentInstall.getInstance().isAgentInstallerRunning()) {
				platformLocation = AgentInstall.getInstance()
						.getInstallerLocation().getAbsolutePath();
			} else {
				platformLocation = Agent.getInstance().getAgentSelfLocation()
						.getAbsolutePath();
			}
			if (platformLocation != null) {
				StringBuffer result = new StringBuffer();
				// FIXME this is a hack, should be regex interpreter
				int pos = value.indexOf("@osgi.install.area"); //$NON-NLS-1$
				if (pos >= 0) {
					if (pos > 0) {
						result.append(value.substring(0, pos));
					}
					result.append(platformLocation);
					if (pos + "@osgi.install.area".length() < value.length()) { //$NON-NLS-1$
						result
								.append(value
										.substring(pos
												+ "@osgi.install.area".length())); //$NON-NLS-1$
					}
					value = result.toString();
				}
			}
		}
		return value;
	}

	/*
	 * we will want to ignore the -accessRights command, the responseFile path,
	 * -toolId <toolId>, and -silent
	 */
	public String[] ignoreArguments(String[] arguments) {
		// "input" is the response file parameter that getResponseFile reads.
		String[] rightsArgument = { "-accessRights", "input",
			"-toolId", "-silent" };
		arguments = filterOutCommands(arguments, rightsArgument);
		return arguments;
	}

	/**
	 * Without -toolId the prompts are named after the installer, as in console mode.
	 */
	public PrompterUtils.ConsoleCredentialPrompter getConsoleCredentialPrompter() {
		String toolId = getParam1StrVal("-toolId"); //$NON-NLS-1$
		return new PrompterUtils.ConsoleCredentialPrompter(toolId != null ? toolId : com.ibm.cic.agent.internal.console.Messages.PageWelcome_Header);
	}

	public boolean isConsoleMode() {
		return CL.containsCommand("-consoleMode");
	}

	public boolean isWebMode() {
		return CL.containsCommand("-webMode");
	}

	public boolean isConsoleOrWebMode() {
		return isConsoleMode() || isWebMode();
	}

	public String getRestartScriptLocation() {
		return CL.getParam1StrVal("-restartScriptLocation");
	}

	public IStatus processHelpCommand() {
		IStatus status = super.processHelpCommand();
		// A null status from the base class is passed through unchanged. Only a single, OK status
		// receives the prefix.
		if (status == null) {
			return null;
		}

		String s = getParam1StrVal("-toolId");
		// when running as iimcl, prefix the help with a note about installing the kit
		if ("iimcl".equals(s) && status.isOK() && !status.isMultiStatus()) {
			status = new Status(IStatus.OK, Agent.PI_AGENT, Messages.CmdLine_Imcl_Install_Kit_Help_Prefix + "\n\n" + status.getMessage()); //$NON-NLS-1$
		}

		return status;
	}
	
	public boolean reinstallIM() {
		return CL.containsCommand("-reinstallIM");
	}
	
}
