package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.console.PrompterUtils;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Lists the offerings and fixes found in the repositories the agent is
 * configured with.
 */
public class ListAvailablePackagesCommand extends AbstractListPackagesCommand implements IListAvailablePackagesCommand {

	public ListAvailablePackagesCommand() {
		super("listAvailablePackages"); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		PrompterUtils.ConsoleCredentialPrompter credentialPrompts = CmdLine.CL.getConsoleCredentialPrompter();
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
		try {
			Collection<IOffering> offerings = agent.findAllOfferings(false, spm.next());
			Collection<IFix> fixes = agent.findAllFixes(false, spm.next());
			OutputFormatter output = new OutputFormatter();
			outputPackages(output, "available", offerings, fixes); //$NON-NLS-1$
			System.out.print(output.toString());
			return Status.OK_STATUS;
		} finally {
			spm.done();
			credentialPrompts.restore();
		}
	}
}
