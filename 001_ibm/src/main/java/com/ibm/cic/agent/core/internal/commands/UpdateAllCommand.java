/*
 * Updates the installed offerings of each agent profile to their newest available update, then
 * applies the fixes found for the resulting installs, and collects every step's status in one
 * MultiStatus. Agent updates are handled first and may end the command early. For each profile,
 * service repositories are loaded, update jobs are prepared and installed as one batch, the
 * installed list is reread, fix jobs are prepared and installed as a second batch, and the
 * repositories are unloaded. A set of id-plus-version keys shared across profiles and both phases
 * stops any offering or fix from being prepared twice.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.ExtensionCategory;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.IUpdateAllCommand;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class UpdateAllCommand extends AbstractCommand implements IUpdateAllCommand {
	
	public UpdateAllCommand() {
		super("updateAll");
	}
	
	public IStatus execute(Agent agent) {
		
		MultiStatus result = new MultiStatus();
		
		try {
			//install all agent update first if there are any
			boolean needRestart = installAgentUpdate(agent, result);
			// A true result returns at once; the finally block still adds the unprepare status.
			if (needRestart) {
				//we need restart
				return result;
			}
			
			// Keys come from getOfferingUniqueString and last for the whole run, so an offering
			// prepared for an earlier profile or phase is not prepared again.
			Set preparedOfferings = new HashSet();
			Profile[] profiles = agent.getProfiles();			
			if (profiles == null)
				return result;
			for (int i = 0; i < profiles.length; i++) {
				IOffering[] installedOfferings = agent.getInstalledOfferings(profiles[i]);
				
				// This load is paired with the unload at the end of the same loop pass, so
				// repositories are loaded per profile.
				ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(agent.getRepositoryGroup(), installedOfferings, null);
				if (installedOfferings != null && installedOfferings.length > 0) {
					List agentJobs = new ArrayList();
					for (int j = 0; j < installedOfferings.length; j++) {
						if("com.ibm.cic.agent".equals(installedOfferings[j].getIdentity().getId())) {
							// skip the agent offering.
							continue;
						}
						IOffering[] updates = agent.findUpdates(profiles[i], installedOfferings[j], null, true);
						if (updates != null && updates.length > 0) {
							//Use the update with highest version
							IOffering updateOffering = updates[updates.length - 1];
							String installedOfferingIdVersion = getOfferingUniqueString(installedOfferings[j]);
							String updateOfferingIdVersion = getOfferingUniqueString(updateOffering);

							// When the key is already in the set, prepare is skipped and this
							// fresh status is what the check below tests.
							IStatus status = new MultiStatus();
							if (!preparedOfferings.contains(installedOfferingIdVersion)) {
								status = agent.prepare(installedOfferings[j], ExtensionCategory.ALL, new NullProgressMonitor());
								preparedOfferings.add(installedOfferingIdVersion);
							}
							// The update is prepared only after the installed offering prepared
							// cleanly, and a job is queued only if both did; the status is
							// recorded either way.
							if(status.isOK()) {
								if (!preparedOfferings.contains(updateOfferingIdVersion)) {
									status = agent.prepare(updateOffering, ExtensionCategory.ALL, new NullProgressMonitor());
									preparedOfferings.add(updateOfferingIdVersion);
								}
								if(status.isOK()) {
									AgentInstallJob job = new AgentInstallJob(updateOffering, profiles[i]);
									agentJobs.add(job);
								}
							}
							result.add(status);
						}
					}
					// All update jobs for the profile go to a single install call, whose status
					// joins the result.
					if (!agentJobs.isEmpty()) {
						AgentJob[] jobs = (AgentJob[]) agentJobs.toArray(new AgentJob[agentJobs.size()]);
						result.add(agent.install(jobs, null));
					}
				}
				
				//Refresh the list of the installed offerings with the installed updates
				installedOfferings = agent.getInstalledOfferings(profiles[i]);
				// The list is reread after installing so that fixes are searched for the versions
				// now installed, not the ones replaced.
				if (installedOfferings != null && installedOfferings.length > 0) {
					List agentJobs = new ArrayList();
					for (int j = 0; j < installedOfferings.length; j++) {
						// Each fix follows the update step's prepare pattern with the same keys,
						// so offerings prepared during updates are not prepared again.
						List fixes = agent.findFixes(installedOfferings[j], null);
						Iterator iter = fixes.iterator();
						while (iter.hasNext()) {
							IFix fix = (IFix) iter.next();
							IStatus status = new MultiStatus();
							String installedOfferingIdVersion = getOfferingUniqueString(installedOfferings[j]);
							String fixIdVersion = getOfferingUniqueString(fix);

							if (!preparedOfferings.contains(installedOfferingIdVersion)) {
								status = agent.prepare(installedOfferings[j], ExtensionCategory.ALL, new NullProgressMonitor());
								preparedOfferings.add(installedOfferingIdVersion);
							}
							if(status.isOK()) {
								if (!preparedOfferings.contains(fixIdVersion)) {
									status = agent.prepare(fix, ExtensionCategory.ALL, new NullProgressMonitor());
									preparedOfferings.add(fixIdVersion);
								}
								// As in the update step, the fix job is added only when preparing
								// the fix itself succeeded.
								if(status.isOK()) {
									agentJobs.add(new AgentInstallJob(fix, profiles[i]));
								}
							}							
							result.add(status);
						}
					}
					if (!agentJobs.isEmpty()) {
						AgentJob[] jobs = (AgentJob[]) agentJobs.toArray(new AgentJob[agentJobs.size()]);
						result.add(agent.install(jobs, null));
					}
				}
				ServiceRepositoryUtils.unloadServiceRepositories(agent.getRepositoryGroup());
			}
		} finally {
			// This runs on every exit path, including the early return and exceptions.
			result.add(agent.unprepare(null, new NullProgressMonitor()));
		}
		return result;
	}
	
	/**
	 * Joins id and version with no separator, e.g. id "a.b" and version "1.0" give "a.b1.0";
	 * String.valueOf turns a null id into "null".
	 */
	private String getOfferingUniqueString(IOfferingOrFix offeringOrFix) {
		return new StringBuffer(String.valueOf(offeringOrFix.getIdentity().getId())).append(offeringOrFix.getVersion().toString()).toString();
	}
	public int getExecutionPoint() {
		return 3;
	}
	
	/**
	 * A non-static inner class that only fixes the job type to INSTALL_JOB, used for both update
	 * offerings and fixes.
	 */
	public class AgentInstallJob extends AgentJob {
		public AgentInstallJob(IOfferingOrFix offeringOrFix, Profile profile) {
			super(AgentJob.AgentJobType.INSTALL_JOB, offeringOrFix, profile);
		}
	}

	
}
