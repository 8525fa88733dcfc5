/*
 * Runs prerequisite checks for a list of install jobs and gathers only the failures.
 * validateFeatures walks the jobs in order, checking each job's agent requirement and prerequisite
 * bundles. It then calls validateOfferingFeaturesAndFeatureGroups, which checks each offering's
 * root group and recurses through collectStatus into required features and groups. Results flow
 * back through a shared multi-status and two output lists per job. A cancel on the nested monitors
 * is recorded as a CANCEL status rather than thrown.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class PrerequisiteCheckerUtils {
	
	/**
	 * Returns one OfferingFeatureStatus for each job that had a problem; jobs that pass cleanly
	 * add nothing. Every element of allJobs is cast to AbstractJob.
	 */
	public static List<OfferingFeatureStatus> validateFeatures(
			IProgressMonitor monitor, List allJobs,
			boolean displayInternalVersion, boolean isSingleProfileInstall) {

		List<OfferingFeatureStatus> statusList = new ArrayList<OfferingFeatureStatus>();
		AgentJob[] allJobsArray = AgentJob.toArray(allJobs);
		Set offeringsSeenBefore = AgentJob.getOfferingSetFromJobs(allJobsArray);

		// Each job is worth 9 units: 1 for the agent requirement check and 8 for the sub-monitor
		// given to the feature checks. For 3 jobs the task totals 27.
		monitor.beginTask(Messages.ConditionalInstallPage_ProgressCheckPrereq,
				9 * allJobs .size());
		try {
			for (int i = 0; i < allJobs.size(); i++) {
				List<FeatureStatus> featureStatusList = new ArrayList<FeatureStatus>();
				List<FeatureGroupStatus> featureGroupStatusList = new ArrayList<FeatureGroupStatus>();

				AbstractJob job = (AbstractJob) allJobs.get(i);
				if (isSingleProfileInstall) {
					job.setRelatedJobs(allJobsArray, true);
				} else {
					job.setRelatedJobs(allJobsArray);
				}

				IOfferingOrFix selectedOfferingOrFix = job.getOfferingOrFix();
				CicMultiStatus offeringOrFixStatus = Statuses.ST
						.createMultiStatus();
				IStatus agentToleranceStatus = Agent.getInstance()
						.checkAgentRequirement(selectedOfferingOrFix,
								displayInternalVersion);
				monitor.worked(1);
				// A cancel seen here replaces the agent check result with a CANCEL status, which
				// then blocks the bundle and feature checks for this job.
				if (monitor.isCanceled()) {
					agentToleranceStatus = new Status(IStatus.CANCEL,
							Agent.getBundleId(),
							Messages.ConditionalInstallPage_ProgressCheckPrereqCanceled);
				}
				offeringOrFixStatus.add(agentToleranceStatus);

				// Prerequisite bundles run only when the agent check gave no error or cancel and
				// the job has an offering or fix.
				if (!offeringOrFixStatus.isErrorOrCancel()
						&& selectedOfferingOrFix != null) {
					IStatus status = runPrereqBundles(job);
					if (!status.isOK()) {
						offeringOrFixStatus.add(status);
					}
				}

				// do an overall validation on the root
				validateOfferingFeaturesAndFeatureGroups(job,
						offeringOrFixStatus, offeringsSeenBefore,
						featureStatusList, featureGroupStatusList,
						new SubProgressMonitor(monitor, 8));
				if (!offeringOrFixStatus.isOK()
						|| !featureStatusList.isEmpty()
						|| !featureGroupStatusList.isEmpty()) {
					//if the offering/fix is OK but feature/group has error then a null offering status is added
					if (!offeringOrFixStatus.isOK()) {
						statusList.add(new OfferingFeatureStatus(
								selectedOfferingOrFix, offeringOrFixStatus,
								featureStatusList, featureGroupStatusList));
					} else {
						statusList.add(new OfferingFeatureStatus(
								selectedOfferingOrFix, null,
								featureStatusList, featureGroupStatusList));
					}
				}

				// Cancel is checked after the job's entry is stored, so the returned list includes
				// the current job but none after it.
				if (monitor.isCanceled())
					return statusList;
			}
		}
		finally {
			monitor.done();
		}

		return statusList;
	}

	/**
	 * Checks the root feature group of each offering the job gives for the seen-offerings set.
	 * Root failures go into offeringOrFixStatus, and deeper failures go into the two output lists.
	 */
	private static void validateOfferingFeaturesAndFeatureGroups(
			AbstractJob job, CicMultiStatus offeringOrFixStatus,
			Set offeringsSeenBefore,
			List<FeatureStatus> featureStatusList, // output param
			List<FeatureGroupStatus> featureGroupStatusList, // output param
			IProgressMonitor monitor) {

		IStatus rootFeatureGroupStatus;
		Collection offerings = job.getOfferingsForPreReqCheck(offeringsSeenBefore);
		// Each offering gets 8 units: 2 for the root group check and 6 for the child monitor used
		// by collectStatus.
		SubMonitor sm = SubMonitor.convert(monitor, offerings.size() * 8);
		Iterator j = offerings.iterator();
		// The loop stops once the shared status holds an error or cancel, including one carried in
		// from validateFeatures, so later offerings go unchecked.
		while (!offeringOrFixStatus.isErrorOrCancel() && j.hasNext()) {
			IOffering selectedOffering = (IOffering) j.next();
			IFeatureGroup rootGroup = selectedOffering.getFeatureGroup();
			rootFeatureGroupStatus = Agent.getInstance().checkPrerequisite(
					rootGroup, job);
			sm.worked(2);
			if (monitor.isCanceled()) {
				rootFeatureGroupStatus = new Status(
					IStatus.CANCEL,
					Agent.getBundleId(),
					Messages.ConditionalInstallPage_ProgressCheckGroupCanceled);
			}
			if (!rootFeatureGroupStatus.isOK()) {
				offeringOrFixStatus.add(rootFeatureGroupStatus);
			}
			// Info or warning on the root group still lets the walk continue; only an error or
			// cancel skips it.
			if (! offeringOrFixStatus.isErrorOrCancel()) {
				IProgressMonitor subMonitor = sm.newChild(6);
				collectStatus(job, rootGroup, featureStatusList, featureGroupStatusList, subMonitor);
			}
		}
	}

	/**
	 * Recursive method for collect status of group
	 *
	 * @param group
	 * @param featureStatusList
	 *            output
	 * @param featureGroupStatusList
	 *            output
	 */
	private static void collectStatus(AbstractJob job, IFeatureGroup group,
			List<FeatureStatus> featureStatusList,
			List<FeatureGroupStatus> featureGroupStatusList,
			IProgressMonitor monitor) {
		IFeature feature;
		List features = group.getFeatures();
		List groups = group.getGroups();
		// Work is one unit per feature and two per group. A required group spends one unit after
		// its check and one on the child monitor if it descends, while other groups spend one. For
		// 3 features and 2 groups the task totals 7.
		monitor.beginTask(
				Messages.ConditionalInstallPage_ProgressCheckFeatureGroup,
				features.size() + 2 * groups.size());
		try {
			for (int i = 0; i < features.size(); i++) {
				feature = (IFeature) features.get(i);
				// Only required features are checked, but optional ones still count one unit of
				// progress.
				if (feature.isRequired()) {
					IStatus status = Agent.getInstance().
						checkPrerequisite(feature, job); 
					if (!status.isOK()) {
						featureStatusList.add(new FeatureStatus(
							SharedUIUtils.getFeatureBaseLabel(feature),status));
					}
				}
				// On cancel, the current feature gets a CANCEL entry and the method returns,
				// skipping the remaining features and every group.
				if (monitor.isCanceled()) {
					featureStatusList
							.add(new FeatureStatus(
									SharedUIUtils.getFeatureBaseLabel(feature),
									new Status(
											IStatus.CANCEL,
											Agent.getBundleId(),
											Messages.ConditionalInstallPage_ProgressCheckFeatureCanceled)));
					return;
				} else {
					monitor.worked(1);
				}
			}

			for (int i = 0; i < groups.size(); i++) {
				IFeatureGroup featureGroup = (IFeatureGroup) groups.get(i);
				if (featureGroup.isRequired()) {

					IStatus status = Agent.getInstance().checkPrerequisite(
							featureGroup, job);
					monitor.worked(1);
					
					// Cancel is checked after the group's own check but before its result is
					// recorded, so a cancelled group gets only the CANCEL entry.
					if (monitor.isCanceled()) {
						featureGroupStatusList
								.add(new FeatureGroupStatus(
										SharedUIUtils
												.getFeatureBaseLabel(featureGroup),
										new Status(
												IStatus.CANCEL,
												Agent
														.getBundleId(),
												Messages.ConditionalInstallPage_ProgressCheckGroupCanceled)));
						return;
					}
					if (!status.isOK()) {
						featureGroupStatusList
								.add(new FeatureGroupStatus(
										SharedUIUtils
												.getFeatureBaseLabel(featureGroup),
										status));
					}
		
					// descend into the child group unless it failed with an error or cancel
					if (status.isOK() || status.matches(IStatus.INFO | IStatus.WARNING)) {
						IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
						collectStatus(job, featureGroup, featureStatusList, featureGroupStatusList, subMonitor);
					}
				} else {
					if (monitor.isCanceled()) {
						featureGroupStatusList
								.add(new FeatureGroupStatus(
										SharedUIUtils
												.getFeatureBaseLabel(featureGroup),
										new Status(
												IStatus.CANCEL,
												Agent
														.getBundleId(),
												Messages.ConditionalInstallPage_ProgressCheckGroupCanceled)));
						return;
					} else {
						monitor.worked(1);
					}
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Returns OK when the job has no offering or fix, or when its prereq bundles property is
	 * empty; otherwise the agent evaluates the bundles for that job. A null job throws
	 * IllegalArgumentException.
	 */
	public static IStatus runPrereqBundles(AgentJob job) {
		if (job == null) {
			throw new IllegalArgumentException("job cannot be null"); //$NON-NLS-1$
		}

		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();

		if (offeringOrFix == null
				|| OfferingProperty.getPrereqBundlesProperty(offeringOrFix)
						.length() <= 0) {
			return Status.OK_STATUS;
		}

		return Agent.getInstance().evaluatePrereqBundles(offeringOrFix, job);
	}

}
