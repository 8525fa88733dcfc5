package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.cmd.ListPackagesUtil;
import com.ibm.cic.common.core.console.PrompterUtils;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Lists the offerings and fixes found in the repositories of the command
 * line (-repositories).
 */
public class ListAvailablePackagesCommand extends AbstractListPackagesCommand implements IListAvailablePackagesCommand {

	// -repositories are opened by the op, in a group of its own, as for the fixes.
	private final ListPackagesUtil.ListAvailableCmdOp op = new ListPackagesUtil.ListAvailableCmdOp(CmdLine.CL) {

		protected void setPreference(String key, String value) {
			// intentionally empty
		}

		protected IStatus execute(IRepositoryGroup group, IProgressMonitor monitor) {
			OutputFormatter output = new OutputFormatter();
			outputPackages(output, "available", UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(group, true, monitor), group.getAllFixes(monitor)); //$NON-NLS-1$
			System.out.print(output.toString());
			return Status.OK_STATUS;
		}
	};

	public ListAvailablePackagesCommand() {
		super("listAvailablePackages"); //$NON-NLS-1$
	}

	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		PrompterUtils.ConsoleCredentialPrompter credentialPrompts = CmdLine.CL.getConsoleCredentialPrompter();
		try {
			return op.execute(monitor);
		} finally {
			credentialPrompts.restore();
		}
	}
}
