package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.utils.IAgentStatusCode;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A lint-like checker that inspects the supplied agent jobs. Groups the agent jobs by target profile, and
 * for each group with tolerance errors, checks every extension offering together with the other jobs
 * to find the extensions whose requirements cannot be resolved.
 */
public class FeatureDependencyChecker {
	private static final Logger log = Logger.getLogger();

	private final Collection<AgentJob[]> profileJobsList;

	/**
	 * Groups the specified jobs by profile.
	 */
	public FeatureDependencyChecker(Collection<AgentJob> jobs) {
		// Each array in the list holds the jobs of a single profile, so profileJobs[0] identifies
		// that group's profile.
		profileJobsList = AgentUtil.groupByProfile(AgentJob.toArray(jobs), false);
	}

	/**
	 * Runs the compatibility checker and reports the results as an IStatus object.
	 */
	public IStatus perform(IProgressMonitor monitor) {
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, profileJobsList.size());
		for (AgentJob[] profileJobs : profileJobsList) {
			// The first group with a non-OK status stops the loop, and later profiles are not
			// checked.
			IStatus status = doPerform(profileJobs[0].getProfile(), profileJobs, pm.next());
			if (!status.isOK())
				return status;
			if (pm.isCanceled())
				return ICicStatus.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
	
	private IStatus doPerform(Profile profile, AgentJob[] jobs, IProgressMonitor monitor) {
		// The work is split into one unit for the first expansion, one per job for resolving, and
		// one shared across the per-extension trials.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor,  jobs.length + 2);
		//without tolerance errors there is nothing to check.
		if (!ExpansionResult.expand(jobs, pm.next()).hasToleranceError())
			return Status.OK_STATUS;

		//Split extension jobs from the other jobs.
		List<AgentJob> extensions = new ArrayList<AgentJob>();
		List<AgentJob> others = new ArrayList<AgentJob>();
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering != null) {
				// Offerings are resolved before the extension test, so their properties are
				// loaded; a failure to resolve aborts the check.
				IStatus status = RepositoryUtils.resolve(offering, pm.next());
				if (!status.isOK())
					return status;
	
				if (Agent.isExtensionOffering(offering))
					extensions.add(job);
				else
					others.add(job);
			}
		}
		if (extensions.isEmpty())
			return Status.OK_STATUS;
		//Iterate through the extensions one by one, and report those that have tolerance errors.
		
		AgentJob[] tryJobs = new AgentJob[others.size() + 1];
		others.toArray(tryJobs);
		CicMultiStatus status2 = Statuses.ST.createMultiStatus();
		pm.splitNext(extensions.size());
		for (AgentJob job : extensions) {
			//try all of the other jobs + this one, and if there is a tolerance error, log it.
			tryJobs[tryJobs.length - 1] = job;
			// Each extension is expanded alone with the non-extension jobs, so any tolerance error
			// is traced to that one extension.
			ExpansionResult expansionResult = ExpansionResult.expand(tryJobs, pm.next());
			if (expansionResult.hasToleranceError()) {
				IStatus error = makeUnresolvedRequirementsError(job.getOffering(), job.getProfile(), expansionResult.getStatus());
				log.info(Messages.Agent_Compatibility_Error, OfferingUtil.getOfferingOrFixLabel(job.getOffering()), Util.toFeatureIdString(job.getFeaturesArray()), error);
				status2.add(error);
			}
		}
		return status2;
	}
	
	/**
	 * Convenience method. Turn an error status into a dialog message explaining that the job has unresolved requirements.
	 */
	static IStatus makeUnresolvedRequirementsError(IOffering offering, Profile profile, IStatus status) {
		CicMultiStatus error = Statuses.ERROR.getMultiStatus(Messages.AgentUtil_Installation_Package_Requires_External_Components, offering.getName(), AgentUtil.getOfferingHintMessage(offering));
		// OFFERING_HINT_MESSAGE_PACKAGE_ONLY means every dependency hint names a package, and
		// OFFERING_HINT_MESSAGE covers any other case, including an empty hint.
		error.setCode(isOfferingHintContainPackageOnly(offering) ? IAgentStatusCode.OFFERING_HINT_MESSAGE_PACKAGE_ONLY
						: IAgentStatusCode.OFFERING_HINT_MESSAGE);

		error.add(Statuses.WARNING.getMultiStatus(status.getChildren(), Messages.AgentUtil_External_Components_List, profile.getProfileId()));
		error.add(Statuses.WARNING.getMultiStatus(status.getChildren(), Messages.AgentUtil_External_Components_List, profile.getProfileId()));
		return error;
	}
	
	/**
	 * Determines if all the offering dependency hints refer to packages.
	 */
	private static boolean isOfferingHintContainPackageOnly(IOffering offering) {
		String hintProperty = offering.getProperties().getProperty("offering.dependencies.hint",""); //$NON-NLS-1$ //$NON-NLS-2$
		hintProperty = hintProperty.trim();
		if (hintProperty.length()==0){
			return false;
		}
		// Hints are separated by semicolons and fields by commas. "a,b" counts as a package hint,
		// while "a,b,c" does not.
		String[] hintArray = hintProperty.split("\\s*;\\s*"); //$NON-NLS-1$
		for(String hint: hintArray){
			String[] info = hint.trim().split("\\s*,\\s*"); //$NON-NLS-1$
			if(info.length>2){ 
				//a package hint has at most one comma
				return false;
			}
		}
		return true;
	}
}
