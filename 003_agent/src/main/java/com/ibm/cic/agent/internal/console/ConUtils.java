/*
 * Holds static checks that console pages run before agent jobs start, plus helpers for filtering
 * profiles and choosing the cancel action. The checks gather child statuses into a CicMultiStatus.
 * They cover permission and location checks for profiles, bundle prechecks per job, and
 * console-mode and platform support for offerings.
 */
package com.ibm.cic.agent.internal.console;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.LocationCheckManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Utils used by multiple console components
 */
public class ConUtils {

	/**
	 * Every install directory is checked for permissions first. If any check is an error or
	 * cancel, the combined status gets a summary message and the location checks are skipped.
	 * Otherwise LocationCheckManager checks all profiles together under a console monitor of
	 * unknown length.
	 */
	public static IStatus performLocationChecks(Set<Profile> profiles, AgentJob.AgentJobType jobType) {
		// check permissions first
		CicMultiStatus manifoldStatus = Statuses.ST.createMultiStatus();
		for (Profile iProfile : profiles) {
			IStatus status = AgentUtil.validateInstallDirectoryPermissions(iProfile.getInstallLocation());
			manifoldStatus.add(status);
		}
		if (StatusUtil.isErrorOrCancel(manifoldStatus)) {
			manifoldStatus.setMessage(com.ibm.cic.agent.core.sharedUI.Messages.ProfileSelectionPage_Permission_Check_ErrMsg);
			return manifoldStatus;
		}

		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		String progressString = Messages.ConDataCtxtUpdateVersionSelector_CheckLocation;
		// The sub-monitor is given 0 ticks, so it does not advance the parent.
		monitor.beginTask(progressString, IProgressMonitor.UNKNOWN);
		
		return LocationCheckManager.getInstance().perform(profiles.toArray(new Profile[profiles.size()]), jobType, new SubProgressMonitor(monitor, 0));
	}
	
	/**
	 * Stops at the first job whose precheck is an error or cancel and returns that status.
	 * Warnings from other jobs are not passed on, so a run without errors yields OK_STATUS.
	 */
	public static IStatus performPreCheck(List<? extends AgentJob> jobs) {
		for (AgentJob job : jobs) {
			IStatus status = performPreCheck(job);
			if (StatusUtil.isErrorOrCancel(status)) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	public static IStatus performPreCheck(AgentJob job) {
		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
		// Jobs with no offering or fix have no precheck bundles to evaluate, so they pass.
		if (offeringOrFix != null) {
			ISelectionExpression.ISelectedByBundle[] precheckBundles = Agent.getInstance().getPrecheckBundles(offeringOrFix);
			return Agent.getInstance().evaluateOfferingBundles(precheckBundles, job, false);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Returns OK when the profile has no installed offerings. Only failing offering statuses are
	 * collected, and the summary message naming the profile is set only when one of them is an
	 * error or cancel, so warnings come back without it.
	 */
	public static IStatus containPkgNotSupportConsoleMode(Profile iProfile) {
		IOffering[] installedPkgs = Agent.getInstance().getInstalledOfferings(iProfile);
		if (installedPkgs == null || installedPkgs.length == 0) {
			return Status.OK_STATUS;
		}

		CicMultiStatus returnStatus = Statuses.ST.createMultiStatus();
		for (int i = 0; i < installedPkgs.length; i++) {
			IStatus offeringStatus = OfferingUtil.supportsConsoleMode(installedPkgs[i]);
			if (!offeringStatus.isOK()) {
				returnStatus.add(offeringStatus);
			}
		}

		if (StatusUtil.isErrorOrCancel(returnStatus)) {
			returnStatus.setMessage(NLS.bind(com.ibm.cic.common.core.internal.Messages.SingleProfileNotSupportConsoleMode, iProfile.getProfileId()));
		}
		return returnStatus;
	}

	/**
	 * Null or empty lists and jobs without an offering are skipped. If exactly one offering fails,
	 * its own status is returned unwrapped. For example, three jobs with one failure return that
	 * child, while two failures return the multi-status.
	 */
	public static IStatus checkOfferingSupportConsoleMode(List<? extends AgentJob> jobList) {
		CicMultiStatus return_result = Statuses.ST.createMultiStatus();
		IStatus status;
		if (jobList == null || jobList.isEmpty()) {
			return return_result;
		}
		for (int i = 0; i < jobList.size(); i++) {
			IOffering offering = jobList.get(i).getOffering();
			if (offering == null) {
				continue;
			}
			status = OfferingUtil.supportsConsoleMode(offering);
			if (!status.isOK()) {
				return_result.add(status);
			}
		}
		if (!return_result.isOK() && return_result.getChildren().length == 1) {
			return return_result.getChildren()[0];
		}
		return return_result;
	}

	public static IStatus checkOfferingSupportCurrentPlatform(List<? extends AgentJob> jobList) {
		CicMultiStatus return_result = Statuses.ST.createMultiStatus();
		IStatus status;
		if (jobList == null || jobList.isEmpty()) {
			return return_result;
		}
		for (int i = 0; i < jobList.size(); i++) {
			IOffering offering = jobList.get(i).getOffering();
			// The profile is only used when the offering is set, so any job that has an offering
			// needs a profile.
			Profile profile = jobList.get(i).getProfile();
			if (offering == null) {
				continue;
			}
			// Platform support is judged against the OS and architecture of each job's own
			// profile.
			status = SliceUtils.checkPlatform(offering, profile.getOS(), profile.getArch());
			if (!status.isOK()) {
				return_result.add(status);
			}
		}
		if (!return_result.isOK() && return_result.getChildren().length == 1) {
			return return_result.getChildren()[0];
		}
		return return_result;
	}

	/**
	 * Keeps the profiles shown to users: the agent and licence profiles and phantoms are left out.
	 */
	public static Profile[] getProductProfiles(Profile[] profiles) {
		List<Profile> return_result = new ArrayList<Profile>();
		// Input order is kept, and each profile decides its own visibility.
		for (Profile profile : profiles) {
			if (profile.shouldBeVisible()) {
				return_result.add(profile);
			}
		}
		return return_result.toArray(new Profile[return_result.size()]);
	}

	public static AConActionEntry getCancelAction() {
		AgentInput input = AgentInput.getInstance();
		// mode 1 exits instead of returning to the previous page
		if( input.getMode() == 1 ) {
			return (AConActionEntry) ConActionExit.INSTANCE;
		}
		// Any other mode cancels by going back to the previous page.
		return (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_FIRST; 
	}
	
}
