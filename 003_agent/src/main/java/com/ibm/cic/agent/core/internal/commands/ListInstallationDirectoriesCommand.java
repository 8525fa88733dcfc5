/*
 * Collects the install locations of the profiles that should be visible, sorted and without
 * duplicates, and prints them to standard output one per line, then returns OK.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Prints the installation directory of every visible profile, one per line.
 */
public class ListInstallationDirectoriesCommand extends AbstractCommand implements IListInstallationDirectoriesCommand {

	public ListInstallationDirectoriesCommand() {
		super("listInstallationDirectories"); //$NON-NLS-1$
	}

	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		// A TreeSet drops a location shared by several profiles and keeps the rest in natural
		// string order, so the output comes out sorted.
		Set<String> locations = new TreeSet<String>();
		for (Profile p : agent.getProfiles()) {
			if (p.shouldBeVisible() && p.getInstallLocation() != null)
				locations.add(p.getInstallLocation());
		}
		OutputFormatter output = new OutputFormatter();
		for (String location : locations) {
			output.appendNT(new String[] { location });
			output.nl();
		}
		System.out.print(output.toString());
		return Status.OK_STATUS;
	}

	public int getExecutionPoint() {
		// The execution point is a bit mask, so this command runs whenever the requested point
		// includes the bit of value 4.
		return 4;
	}
}
