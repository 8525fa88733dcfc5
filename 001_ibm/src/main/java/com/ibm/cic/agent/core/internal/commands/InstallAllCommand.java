/*
 * Installs the newest known version of each offering. It asks the agent for all offerings and
 * keeps the highest version per identity. For each survivor it builds an install command that
 * inherits this command's input and accept-license setting, then runs it. All the statuses are
 * gathered into one MultiStatus. Execution point 4 places it after the profile and install context
 * commands, which run at 2.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.IInstallAllCommand;
import com.ibm.cic.agent.core.internal.headless.IInstallCommand;
import com.ibm.cic.agent.core.internal.headless.InstallFixesAction;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class InstallAllCommand extends AbstractAcceptLicenseCommand implements IInstallAllCommand {
	
	public InstallAllCommand() {
		super(InputModel.ELEMENT_INSTALL_ALL);
	}

	/**
	 * Returns 4, the main execution point, after the profile, server and install context
	 * commands (2).
	 */
	public int getExecutionPoint() {
		return 4;
	}

	public IStatus execute(Agent agent, IProgressMonitor monitor) {
	
		MultiStatus result = new MultiStatus();
		// The search gets its own NullProgressMonitor, so the caller's monitor only sees progress
		// from the installs below.
		Collection offerings = agent.findAllOfferings(false, new NullProgressMonitor());
		// Reduces the list to one offering per identity. For example, A 1.0, A 2.0 and B 1.0
		// become A 2.0 and B 1.0.
		offerings = getLatestVersions(offerings);

		if (offerings != null) {
			Iterator iter = offerings.iterator();
			while (iter.hasNext()) {
				IOfferingOrFix offering = (IOfferingOrFix) iter.next();
				
				IInstallCommand installCommand = CommandFactory.createInstallCommand();
				installCommand.setInput(getInput()); 
				installCommand.setAcceptLicense(isAcceptLicense());
				// into the -installationDirectory, if given, like the offerings of the install command
				((AbstractInstallCommand) installCommand).addOffering(offering.getIdentity().getId(), offering.getVersion().toString(), null, "", //$NON-NLS-1$
						CmdLine.CL.getInstallationDirectory());
			
				// A failed install does not stop the loop. Its status is added and the next
				// offering is still tried.
				result.add(installCommand.execute(agent, monitor));
			}
			return result;
		}
		
		return result;
	}
	
	/**
	 * Groups the offerings into lists keyed by identity, then keeps the one with the greatest
	 * version in each list. When two versions compare equal, the first one in the list is kept.
	 * The output follows HashMap key order, not the input order.
	 */
	private Collection getLatestVersions(Collection offerings) {
		Map idToOfferings = new HashMap();
		Iterator it = offerings.iterator();
		while (it.hasNext()) {
			IOffering o = (IOffering)it.next();
			Collection c = (Collection)idToOfferings.get(o.getIdentity());
			if (c == null)
				c = new ArrayList();
			c.add(o);
			idToOfferings.put(o.getIdentity(), c);
		}
		
		Collection latestVersions = new ArrayList();
		Iterator keyIterator = idToOfferings.keySet().iterator();
		while (keyIterator.hasNext()) {
			Collection versions = (Collection)idToOfferings.get(keyIterator.next());
			IOffering latest = null;
			Iterator versionIterator = versions.iterator();
			while (versionIterator.hasNext()) {
				IOffering o = (IOffering)versionIterator.next();
				// The first offering seen becomes latest. A later one replaces it only when its
				// version compares strictly greater.
				if (latest == null || o.getVersion().compareTo(latest.getVersion()) > 0) {					
					latest = o;
				}
			}	
			if (latest != null)
				latestVersions.add(latest);
		}
		return latestVersions;
	}

	/**
	 * Adds the attribute "installFixes" with the name of the action; a null action adds nothing.
	 */
	public void addInstallFixesAttribute(InstallFixesAction installFixes) {
		if (installFixes != null) {
			addAttribute("installFixes", installFixes.getName()); //$NON-NLS-1$
		}
	}
}
