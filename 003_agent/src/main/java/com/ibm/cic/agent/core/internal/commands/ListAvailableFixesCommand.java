/*
 * Runs the listAvailableFixes command by handing it to a list-available-fixes operation bound to
 * the shared command line. Its preference handling is changed the same way as for listAvailable:
 * setting a preference does nothing and the log location preference is accepted. The console
 * credential prompter is restored when the operation finishes or fails.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.cmd.ListPackagesUtil;
import com.ibm.cic.common.core.console.PrompterUtils;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class ListAvailableFixesCommand extends AbstractCommand implements IListAvailableFixesCommand {
	
	private final ListPackagesUtil.ListAvailableFixesCmdOp op = new ListPackagesUtil.ListAvailableFixesCmdOp(CmdLine.CL) {

		// Overridden as a no-op, so preferences passed to the operation are not applied through
		// it.
		protected void setPreference(String key, String value) {
			// intentionally empty
		}

		@Override
		protected Map<String, String> checkPreferences(Map<String, String> preferences) throws CoreException {
			// The log location key is taken out of the unknown-preference result, so supplying it
			// does not count as an unknown preference.
			Map<String, String> unknownPreferences = super.checkPreferences(preferences);
			// the log location preference is accepted
			unknownPreferences.remove(ICicPreferenceConstants.LOG_LOCATION.key());
			return unknownPreferences;
		}
	}; 

	public ListAvailableFixesCommand() {
		super("listAvailableFixes"); //$NON-NLS-1$
	}
	
	@Override
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		// Obtained first so that the finally block can restore the console prompter even when the
		// operation throws.
		PrompterUtils.ConsoleCredentialPrompter credentialPrompts = CmdLine.CL.getConsoleCredentialPrompter();
		try {
			return op.execute(monitor);
		} finally {
			credentialPrompts.restore();
		}
	}

	@Override
	public int getExecutionPoint() {
		// Uses the same execution point as the other list commands in this package.
		return 4;
	}
}
