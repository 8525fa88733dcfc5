/*
 * Updates every product profile of the agent to the newest offerings found and adds applicable
 * fixes. execute first runs the agent self-update and stops if a restart is needed. It then reads
 * the optional installFixes attribute and calls updateProfile for each sorted profile, stopping at
 * the first error or cancel. updateProfile builds update jobs, prepares them, derives fix jobs
 * from the resulting offerings, prepares those, runs the permission, bit-mode, requirement and
 * dependency checks, installs all jobs in one call and then installs PEK jobs. The
 * preparedOfferings set is reset on each execute and shared across profiles, and agent.unprepare
 * runs in a finally block.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentDependencyCheckerUtil;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.core.internal.headless.IUpdateAllCommand;
import com.ibm.cic.agent.core.internal.headless.InstallFixesAction;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class UpdateAllCommand extends AbstractCommand implements IUpdateAllCommand {
	
	/**
	 * Offerings and fixes already handed to agent.prepare during the current execute; it is
	 * created in execute, so prepare must not be reached before execute runs.
	 */
	private Set preparedOfferings;
	
	public UpdateAllCommand(){
		super("updateAll");
	}
	
	
	/**
	 * Install job for a fix that also remembers the installed offering the fix targets, so
	 * prepareUpdateJob can prepare that offering before the fix itself.
	 */
	private static class InstallFixJob extends InstallJob {
		private final IOffering installedOffering;

		public InstallFixJob(Profile profile, IOffering installedOffering, IFix fix){
			super(profile, fix);
			this.installedOffering = installedOffering;
		}
		public IOffering getInstalledOffering(){
			return installedOffering;
		}	
	}
	
	@Override
	public int getExecutionPoint() {
		return 4;
	}
	

	@Override
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		preparedOfferings = new HashSet(); 
		
		// Progress weights are 1 for the self-update, 17 for all profiles together and 1 for
		// unprepare, so the profiles get 17 of 19 units.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int [] {1, 17, 1});
		try {	
			//Ensure that the agent itself is first updated. If a restart is needed insist to do this.
			boolean needRestart = installAgentUpdate(agent, result, false, spm.next());
			if (needRestart){
				return result;
			}

			String installFixesStr = getAttribute("installFixes");
			InstallFixesAction ifAction = null;
			if (installFixesStr != null){
				ifAction = InstallFixesAction.getInstallFixesAction(installFixesStr);
				// An invalid value only records an error in result; updateProfile checks result
				// after collecting update jobs and returns, so no install runs for any profile.
				if (!InstallFixesAction.isValidInstallFixesString(installFixesStr)){
					result.add(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.AbstractInstallCommand_InvalidValueInstallFixes, installFixesStr) ));
				}
			}
				
			Profile[] profiles = agent.getSortedProductProfiles(false);
			// Divides the 17-unit slice evenly among the profiles; with zero profiles the loop is
			// skipped and only unprepare runs.
			spm.splitNext(profiles.length);
			for (Profile profile : profiles) {			
				updateProfile(result, agent, profile,  spm.next(), ifAction);
				// The first profile that reports an error or cancel ends the run, and later
				// profiles are not touched.
				if (result.isErrorOrCancel()){
					return result;
				}				
				if (spm.isCanceled()){
					result.add(Status.CANCEL_STATUS);
					return result;
				}
			}		
		}finally {
			// The nested finally marks both monitors done even if unprepare throws.
			try {
				//we always call this
				result.add(agent.unprepare(null, spm.next()));
			}finally {
				spm.done();				
				monitor.done();
			}
		}
		return result;
	}
	
	private void updateProfile(CicMultiStatus result, Agent agent, Profile profile, IProgressMonitor monitor, InstallFixesAction installFixes) {
		// Ten slices, consumed in order by the spm.next() calls below: repositories, update jobs,
		// preparing updates, fix jobs, preparing fixes, installed fixes, requirement checks,
		// dependency check (2), install (22) and PEK install (1), 32 units in all.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int [] {1, 1, 1, 1, 1, 1, 1, 2, 22,1});
		try {
			// Captured before agent.install, so the PEK jobs at the end are computed from the
			// offerings installed before this update.
			IOffering[] installedOfferings = agent.getInstalledOfferings(profile);
			ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(agent.getRepositoryGroup(), installedOfferings, spm.next());
			List updateJobs = new ArrayList();
			getUpdateJobs(result, agent, profile, updateJobs, spm.next());
			if (result.isErrorOrCancel()){
				return;
			}
			result.add(prepareUpdateJobs(agent, updateJobs, spm.next()));
			if (result.isErrorOrCancel()){
				return;
			}
			
			List fixJobs = new ArrayList();
			getFixJobs(result, agent, profile, updateJobs, fixJobs, spm.next(), installFixes);
			if (result.isErrorOrCancel()){
				return;
			}
			result.add(prepareUpdateJobs(agent, fixJobs, spm.next()));		
			if (result.isErrorOrCancel()){
				return;
			}
			// Update jobs come before fix jobs in the combined list that the checks and the
			// install receive.
			ArrayList allJobs = new ArrayList(updateJobs);
			allJobs.addAll(fixJobs);

			AgentJob[] arrAllJobs = AgentJob.toArray(allJobs);

			//Prepare the installed fixes of the profile
			result.add(prepareInstalledFixes(agent, profile, spm.next()));
			if (StatusUtil.isErrorOrCancel(result)){
				return;
			}
			result.add(AbstractInstallCommand.performLocationPermissionCheck(arrAllJobs));		
			if (result.isErrorOrCancel()){
				return;
			}

			result.add(BitModeUtils.check64bitImSupported(arrAllJobs));
			if (result.isErrorOrCancel()){
				return;
			}

			//Check requirements before the installation.
			result.add(checkUpdateJobs(agent, allJobs, spm.next()));
			if (result.isErrorOrCancel()){
				return;
			}
			result.add(AgentDependencyCheckerUtil.checkOfferingFixDependenciesMultipleProfiles(arrAllJobs, spm.next()));
			if (result.isErrorOrCancel()){
				return;
			}
			
			// Updates and new fixes are installed together in one agent.install call.
			result.add(agent.install(arrAllJobs, spm.next()));						
			if (result.isErrorOrCancel()){
				return;
			}
			// Calculate the PEKs
			List pekJobs = new ArrayList();
			for (int j = 0; j < installedOfferings.length; j++) {
				pekJobs.addAll(AgentUtil.getPekInstallJobs(installedOfferings[j]));
			}
			result.add(agent.install(AgentJob.toArray(pekJobs), spm.next()));
		}finally {
			// Repositories loaded at the start are unloaded even when a check returns early.
			ServiceRepositoryUtils.unloadServiceRepositories( agent.getRepositoryGroup());
			spm.done();
			monitor.done();
		}
	}
	
	private void getUpdateJobs(CicMultiStatus result, Agent agent, Profile profile, List updateJobs, IProgressMonitor monitor){
		IOffering[] installedOfferings = agent.getInstalledOfferings(profile);
		// One progress slice per installed offering.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, installedOfferings.length);
		try {
			for (int j = 0; j < installedOfferings.length; j++) {
				IOffering installedOffering = installedOfferings[j];
				// A hidden agent offering is skipped, but its slice is still consumed so the
				// progress totals stay consistent.
				if (agent.isAgentOffering(installedOffering) && agent.isAgentOfferingHidden()) {
					// Ignore hidden agent offerings
					spm.next().done();
					continue;
				}

				getUpdateJobs(result, agent, profile, installedOffering, updateJobs, spm.next());
				if (result.isErrorOrCancel()){
					return;
				}
				if (spm.isCanceled()){
					result.add(Status.CANCEL_STATUS);
					return;
				}
			}
		}finally {
			spm.done();
			monitor.done();
		}
	}
	
	private void getUpdateJobs(CicMultiStatus result, Agent agent, Profile profile, IOffering installedOffering, List updateJobs, IProgressMonitor monitor){
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 1);
		try {
			IOffering[] updates = agent.findUpdates(profile, installedOffering, spm.next());
			if (updates.length == 0)  {
				return;
			} 
			//the last update found is used
			IOffering updateOffering = updates[updates.length - 1];
			UpdateOfferingJob job = new UpdateOfferingJob(profile, updateOffering, installedOffering);
			updateJobs.add(job);
		}finally {
			spm.done();
			monitor.done();
		}
	}
	
	private void getFixJobs(CicMultiStatus result, Agent agent, Profile profile, List updateJobs, List fixJobs, IProgressMonitor monitor, InstallFixesAction installFixes) {
		final boolean adjustJobs = true;
		// The update jobs are passed so that pkgs reflects the profile with those updates applied;
		// the loop below separates fixes already present from offerings a new fix could target.
		IOfferingOrFix[] pkgs = AgentUtil.getResultingOfferingsAndFixes(profile, AgentJob.toArray(updateJobs), adjustJobs);		
		ArrayList offerings = new ArrayList(pkgs.length);
		Set fixes = new HashSet();
		for (int i = 0; i < pkgs.length; i++) {
			IOfferingOrFix pkg = pkgs[i];
			if (pkg instanceof IFix) {
				fixes.add(pkg);
			} else {
				offerings.add(pkg);
			}
		}
		
		//Ensure to have always a sane value
		if (installFixes == null){
			installFixes = InstallFixesAction.ALL;
		}
		
		Collection allFixes = agent.addAllApplicableFixes(monitor, installFixes);

		for (Iterator i = allFixes.iterator(); i.hasNext();) {
			IFix fix = (IFix) i.next();			
			// Fixes already present are skipped; for the others a job is created only when an
			// applicable offering is found, and a fix with no matching offering is dropped without
			// a status.
			if (!fixes.contains(fix)) {
				// fix not found, so find applicable offering
				IOffering offering = FixUtil.findApplicableOffering(fix, offerings);
				if (offering != null) {
					fixJobs.add(new InstallFixJob(profile, offering, fix));
				}
			}
			// Cancellation is checked once per fix, after that fix has been handled.
			if (monitor.isCanceled()){
				result.add(Status.CANCEL_STATUS);
				return;
			}
		}
	}
	
	private IStatus checkUpdateJobs(Agent agent, List jobs, IProgressMonitor monitor){
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		AgentJob[] arrAllJobs = AgentJob.toArray(jobs);
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, arrAllJobs.length);
		try {
			// Computed once from all jobs and shared by every checkUpdateJob call for the
			// prerequisite check.
			Set offeringsSeenBefore = AgentJob.getOfferingSetFromJobs(arrAllJobs);			
			for (Iterator iterator = jobs.iterator(); iterator.hasNext();) {
				AgentJob agentJob = (AgentJob) iterator.next();
				// Each job receives the full array of jobs in the batch before it is checked;
				// prepareUpdateJobs does the same.
				agentJob.setRelatedJobs(arrAllJobs);
				result.add(checkUpdateJob(agent, agentJob, offeringsSeenBefore, spm.next()));
				if (result.isErrorOrCancel()){
					// Stops at the first failing job, so later jobs in the list are not checked.
					break;
				}			
			}	
		}finally {
			spm.done();
			monitor.done();
		}
		return result;
	}
	
	private IStatus prepareUpdateJobs(Agent agent, List jobs, IProgressMonitor monitor){
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		AgentJob[] arrAllJobs = AgentJob.toArray(jobs);
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, arrAllJobs.length);
		try {			
			for (Iterator iterator = jobs.iterator(); iterator.hasNext();) {
				AgentJob agentJob = (AgentJob) iterator.next();
				agentJob.setRelatedJobs(arrAllJobs);
				result.add(prepareUpdateJob(agent, agentJob, spm.next()));
				if (result.isErrorOrCancel()){
					break;
				}			
			}	
		}finally {
			spm.done();
			monitor.done();
		}
		return result;
	}
	
	private IStatus prepareUpdateJob(Agent agent, AgentJob job, IProgressMonitor monitor){
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		// Two slices, the first for the installed offering and the second for the update or fix.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
		
		IOffering installedOffering ;
		if (job instanceof UpdateOfferingJob){
			UpdateOfferingJob updateOfferingJob = (UpdateOfferingJob) job;
			// For an update job this is the offering being replaced, prepared before its
			// replacement.
			installedOffering = updateOfferingJob.getUpdatedOffering();
		}else if (job instanceof InstallFixJob){
			InstallFixJob installFixJob = (InstallFixJob) job;
			installedOffering = installFixJob.getInstalledOffering();
		}else {
			// Only the two job kinds built by this class are accepted.
			throw new IllegalArgumentException("internal error");
		}
		
		IOfferingOrFix updateOfferingOrFix = job.getOfferingOrFix();
		try {
			/* prepare both the installed offering and its update or fix */
			result.add(prepare(agent, installedOffering, spm.next()));
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
			/* an update offering's assembly may be kept apart from it (an offering jar's shareable entities jar) */
			if (job instanceof UpdateOfferingJob){
				// Resolving happens between the two prepares and uses no progress slice.
				result.add(agent.resolve(updateOfferingOrFix, null));
				if (StatusUtil.isErrorOrCancel(result)){
					return result;
				}
			}
			result.add(prepare(agent, updateOfferingOrFix, spm.next()));					
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
		}finally {
			spm.done();
			monitor.done();
		}	
		return result;
	}
	
	private IStatus checkUpdateJob(Agent agent, AgentJob job, Set offeringsSeenBefore, IProgressMonitor monitor){
		// The single slice is used only by checkPrerequisite; the other checks report no progress.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int [] {1});
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		
		IOfferingOrFix updateOfferingOrFix = job.getOfferingOrFix();
		IOffering updateOffering = null;
		// Fixes leave updateOffering null, so the user-rights and group-mode checks apply only to
		// offerings.
		if (updateOfferingOrFix instanceof IOffering){
			updateOffering = (IOffering) updateOfferingOrFix;
		}		
		try {
			/* check if this offering has any non admin install requirements and the user is not an admin */
			if (updateOffering != null && OfferingProperty.hasUnacceptableRequirementForUserRights(updateOffering)){
				 // A warning with code 2 is added, and the method returns at once, so the
				 // remaining checks for this job are skipped.
				 result.add( new Status (IStatus.WARNING, Agent.PI_AGENT, 2, 
							NLS.bind(Messages.AbstractInstallCommand_NonAdminError0, updateOffering.getName(), updateOffering.getVersion() ), null));			 
				return result;
			}
			
			if (updateOffering != null && OfferingProperty.hasUnacceptableRequirementForGroupMode(updateOffering)) {
				result.add(new Status(IStatus.WARNING, Agent.PI_AGENT, 2, NLS.bind(Messages.OfferingsDoNotSupportGroupMode,
						OfferingUtil.getOfferingOrFixLabel(updateOffering)), null));
				return result;

			}

			/*check if this offering has any bundle conditions that fail */
			result.add(agent.evaluatePrecheckBundles(updateOfferingOrFix, job));
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}

			/* check if this offering has unsatisfied beta requirements  */
			result.add(Agent.getInstance().checkBetaRequirement(updateOfferingOrFix));
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
			
			/* check if this offering has unsatisfied agent requirement */
			result.add(agent.checkAgentRequirement(updateOfferingOrFix));
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
			
			result.add(agent.evaluatePrereqBundles (updateOfferingOrFix, job));
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
			
			result.add(AbstractInstallCommand.checkPrerequisite(agent, job, offeringsSeenBefore, spm.next()));
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
			

			result.add(job.checkOfferingApplicability());
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
		
			result.add(AbstractInstallCommand.checkPlatformSupport(agent, job));
			if (StatusUtil.isErrorOrCancel(result)){
				return result;
			}
	
		}finally {
			spm.done();
			monitor.done();
		}	
		return result;
	}
	
	
	@Override
	public int getCommandType() {
		return 7;
	}
	
	@Override
	public int getWeight() {
		return 100;
	}
	
	private IStatus prepare(Agent agent, IOfferingOrFix offeringOrFix, IProgressMonitor monitor){
		// Set.add returns false for a repeat, so an offering shared by two profiles or jobs is
		// prepared only once per execute; a repeat just finishes its monitor and returns OK.
		if(preparedOfferings.add(offeringOrFix)){
			return agent.prepare(offeringOrFix, ExtensionCategory.ALL, monitor);
		}else{
			monitor.done();
			return Status.OK_STATUS;
		}
	}
	
	public void addProfile(String profileId) {
		// A null id adds no attribute.
		if (profileId != null)
			super.addAttribute("profile", profileId); //$NON-NLS-1$
	}

	public void addInstallLocation(String installLocation) {
		// A null location adds no attribute.
		if (installLocation != null)
			super.addAttribute("installLocation", installLocation); //$NON-NLS-1$
	}

	/**
	 * Adds the attribute "installFixes" to the updateAll command, using the name of the
	 * specified action. A null action adds nothing.
	 */
	@Override
	public void addInstallFixesAttribute(InstallFixesAction installFixes) {
		if (installFixes != null) {
			super.addAttribute("installFixes", installFixes.getName());
		}
	}

}
