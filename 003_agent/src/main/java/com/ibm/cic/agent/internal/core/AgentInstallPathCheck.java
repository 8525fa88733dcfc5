/*
 * Checks an agent install path against a set of forbidden characters chosen for the current
 * platform. On a match it returns a WARNING status built from the Windows or Unix message, id,
 * explanation and user action; otherwise it returns OK.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AgentInstallPathCheck {

	/**
	 * Besides the listed symbols, an opening parenthesis is rejected unless a space comes right
	 * before it: C:\Program Files (x86) passes, C:\app(1) matches. A closing parenthesis on its
	 * own is allowed.
	 */
	public static final String WIN_INVALID_CHARACTERS = "[`!@#$%^&,{}\\[\\]]|((^|[^ ])\\()"; //$NON-NLS-1$
	/**
	 * Rejects each listed symbol anywhere in the path, including backslash, colon, double quote,
	 * pipe, angle brackets, asterisk, question mark and both parentheses.
	 */
	public static final String UNIX_INVALID_CHARACTERS = "[`!@#$%^&*|\\\\:\"?><,{}\\[\\]()]"; //$NON-NLS-1$

	public static IStatus validate(String agentInstallPath) {
		/* Reject install locations containing characters unsupported on the current platform */
		String regex = CicCommonSettings.isWindows() ? WIN_INVALID_CHARACTERS : UNIX_INVALID_CHARACTERS;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(agentInstallPath);
		// find succeeds on a single occurrence anywhere in the path, so one bad character is
		// enough to return the warning.
		if (matcher.find()) {

			String message, uid, explanation, userAction;
			if (CicCommonSettings.isWindows()) {
				message = Messages.Agent_Profile_Install_Location_Unsupported_Chars_Windows;
				uid = Messages.Agent_Profile_Install_Location_Unsupported_Chars_Windows$uid;
				explanation = Messages.Agent_Profile_Install_Location_Unsupported_Chars_Windows$explanation;
				userAction = Messages.Agent_Profile_Install_Location_Unsupported_Chars_Windows$useraction;
			}
			else {
				message = Messages.Agent_Profile_Install_Location_Unsupported_Chars_Unix;
				uid = Messages.Agent_Profile_Install_Location_Unsupported_Chars_Unix$uid;
				explanation = Messages.Agent_Profile_Install_Location_Unsupported_Chars_Unix$explanation;
				userAction = Messages.Agent_Profile_Install_Location_Unsupported_Chars_Unix$useraction;
			}

			// escape markup characters so the explanation is not interpreted as html content in the UI
			if (!CmdLine.CL.isSilentMode() && !CmdLine.CL.isConsoleMode()) {
				explanation = escapeXml(explanation);
			}

			return Statuses.createStatus(ComIbmCicCommonCorePlugin.getPluginId(), IStatus.WARNING, 0, uid, explanation, //
					userAction, null, message);
		}
		return Status.OK_STATUS;
	}

	private static String escapeXml(String orig) {
		// "&" must be replaced first, or the "&" of "&lt;" and "&gt;" would be escaped again.
		return orig.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
}
