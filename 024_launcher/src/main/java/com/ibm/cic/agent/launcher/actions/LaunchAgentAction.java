/*
 * Starts an external agent process from settings in the configuration-scope preference node
 * "com.ibm.cic.agent.core". The workbench calls init first and stores the window, which run later
 * uses as the dialog parent. run reads agentExe and shows an information dialog if it is missing.
 * Otherwise run reads the optional profileName and dispatches. A value containing newlines is a
 * Java launch spec, either a JNLP file run by javaws or a jar run by java -jar. Any other value is
 * a native executable. Launch failures only print a stack trace.
 */
package com.ibm.cic.agent.launcher.actions;

import com.ibm.cic.agent.launcher.Messages;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class LaunchAgentAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	
	private static final String PI_AGENT = "com.ibm.cic.agent.core";
	private static final String PREF_PROFILE_NAME = "profileName";
	private static final String PREF_AGENT_EXE = "agentExe";
	
	public void run(IAction action) {
		String launcher = new ConfigurationScope().getNode(PI_AGENT).get(PREF_AGENT_EXE, null);
		if (launcher == null) {
			MessageDialog.openInformation(window.getShell(), Messages.LaunchAgentAction_noLauncherErrorTitle,
					Messages.LaunchAgentAction_noLauncherErrorMessage);
			return;
		}
		// A null profile means the child process gets no "-profile" argument.
		String profileToLaunch = new ConfigurationScope().getNode(PI_AGENT).get(PREF_PROFILE_NAME, null);
		// It's a java app
		if (launcher.indexOf('\n') != -1) {
			runJava(launcher, profileToLaunch);
		} else {
			runExe(launcher, profileToLaunch);
		}
	}
	
	private void runExe(String launcher, String profileToLaunch) {
		String[] cmd = null;
		if (profileToLaunch != null) {
			cmd = new String[] {launcher, "-profile", profileToLaunch};
		} else {
			cmd = new String[] {launcher};
		}
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void runJava(String launcher, String profileToLaunch) {
		String[] segments = launcher.split("\n");
		// split drops trailing empty strings, so a value made only of newlines, such as "\n",
		// gives an empty array and nothing is launched.
		if (segments.length == 0) {
			return;
		}
		// For "JNLP" in any case, the second line is the path prefix for javaws and the third is
		// the JNLP URL. The profile is not passed.
		if (segments[0].equalsIgnoreCase("JNLP")) {
			// it's an JNLP installer, pass in the jnlp url
			String[] cmd = new String[] {segments[1] + "/javaws", segments[2]};
			try {
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		
		// it's a jar file. pass in the second segment as the environment
		// and pass in the arguments
		try {
			String[] cmd = null;
			if (profileToLaunch != null) {
				cmd = new String[] {"java", "-jar", segments[2], "-profile", profileToLaunch};
			} else {
				cmd = new String[] {"java", "-jar", segments[2]};
			}
			// The second line becomes the child's whole environment, for example a single
			// NAME=value entry, in place of the inherited one.
			Runtime.getRuntime().exec(cmd, new String[] {segments[1]});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		// Kept so run can open its dialog on this window's shell.
		this.window = window;
	}
}
