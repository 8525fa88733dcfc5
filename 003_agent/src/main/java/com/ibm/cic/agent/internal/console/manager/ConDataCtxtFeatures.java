/*
 * Holds the feature-page state for a set of agent jobs. For each job with an offering, it walks
 * the offering's feature-group tree into a full list and a visible list. It then seeds the job's
 * features and a per-job selected/unselected flag map from the install, update or modify defaults.
 * Later selectFeature calls change the job and the flag map together and rerun the disk-space
 * check, whose result decides isPageComplete.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.ModifyJob;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public class ConDataCtxtFeatures extends AConDataCtxt {

	private final List<? extends AgentJob> m_selectedJobs;
	private final List<? extends AgentJob> m_selectedOfferingJobs;
	private final Map<AgentJob, List<IFeature>> m_jobToAllFeatureList;
	private final Map<AgentJob, List<IFeature>> m_jobToAllVisibleFeatures;
	private final Map<AgentJob, Map<IFeature, Boolean>> m_featureToStatus;

	public ConDataCtxtFeatures(JobListManager<? extends AgentJob> selectedJobs) {
		m_selectedJobs = selectedJobs.toList();
		m_selectedOfferingJobs = selectedJobs.getSelectedOfferingJobs();
		m_jobToAllFeatureList = new HashMap<>();
		m_jobToAllVisibleFeatures = new HashMap<>();
		m_featureToStatus = new HashMap<>();
		// The full feature lists must exist before the default pass runs, because that pass reads
		// the list of each job it seeds; the status reset follows both.
		generateAllFeatureList();
		generateDefaultSelectedFeatureList();
		//reset the feature status of the selected offering jobs before the feature page is shown
		for (AgentJob job : m_selectedOfferingJobs) {
			job.resetFeatureStatus();
		}
	}

	/**
	 * Returns null for a job with no offering or no visible features, because those jobs get no
	 * entry.
	 */
	public List<IFeature> getAllVisibleFeatures(AgentJob job) {
		return m_jobToAllVisibleFeatures.get(job);
	}

	/**
	 * True only when no job has a visible feature, because generateAllFeatureList stores no entry
	 * for an empty visible list.
	 */
	public boolean noVisibleFeatures() {
		return m_jobToAllVisibleFeatures.isEmpty();
	}

	public IStatus selectFeature(AgentJob job, IFeature feature, boolean select) {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		//when we deselect a feature, we should make sure that either the feature is not required
		//or if required there exists a group in the ancestor hierarchy that is not required
		if (!select && feature.isRequired() && !isAnyParentGroupNotRequired(feature.getParent())) {
			// Such a deselection is refused silently: the returned multi-status is empty and
			// neither the job nor the flag map changes.
			return status;
		}
		if (select) {
			// If the job refuses the change, the job and the flag stay as they are, but the
			// applicability status is still reported.
			if (job.canBeSelected(feature)) {
				status.add(updateFeatureState(job, feature, select));
			}
			status.add(job.getFeatureOrGroupApplicabilityStatus(feature));
		} else {
			if (job.canBeRemoved(feature)) {
				status.add(updateFeatureState(job, feature, select));
			}
			status.add(job.getFeatureOrGroupApplicabilityStatus(feature));
		}

		return status;
	}

	/**
	 * Keeps the job's feature set and its flag map in step, then reruns the disk-space check
	 * because the selection changed.
	 */
	private IStatus updateFeatureState(AgentJob job, IFeature feature, boolean select) {
		if (select) {
			job.addFeature(feature);
			Map<IFeature, Boolean> featureStatusMap = m_featureToStatus.get(job);
			featureStatusMap.put(feature, Boolean.TRUE);
		} else {
			job.removeFeature(feature);
			Map<IFeature, Boolean> featureStatusMap = m_featureToStatus.get(job);
			featureStatusMap.put(feature, Boolean.FALSE);
		}

		return checkDiskSpaceInfoStatus();
	}

	public boolean isFeatureSelected(AgentJob job, IFeature feature) {
		// Jobs with no flag map, such as those with a PEK offering, read as unselected, and so do
		// features outside the offering's tree.
		Map<IFeature, Boolean> featureToStatusMap = m_featureToStatus.get(job);
		if (featureToStatusMap != null) {
			Boolean selected = featureToStatusMap.get(feature);
			if (selected != null) {
				return selected.booleanValue();
			}
		}
		return false;
	}
	
	/**
	 * Builds the initial flags and the job's features: installs start from the offering's default
	 * features, updates from the agent defaults, and modifies from what is installed in the
	 * profile. Jobs without an offering or with a PEK offering get no flag map.
	 */
	private void generateDefaultSelectedFeatureList(){
		for (AgentJob job : m_selectedOfferingJobs) {
			IOffering offering = job.getOffering();
			if (offering == null) {
				continue;
			}
			if (LicenseUtils.isPEKOffering(offering)) {
				continue;
			}
			Map<IFeature, Boolean> featureStatusMap = new HashMap<>();
			List<IFeature> defaultSelectedFeatures= new ArrayList<>();
			job.resetFeatures();
			if (job.isInstall())
			{
				defaultSelectedFeatures.addAll(Arrays.asList(OfferingUtil.getDefaultFeatures(job, offering)));
			}
			else if (job.isUpdate())
			{
				defaultSelectedFeatures.addAll(Arrays.asList(Agent.getInstance().getDefaultFeatures((UpdateOfferingJob) job)));
			}
			else if (job.isModify())
			{
				ModifyJob modifyJob = (ModifyJob) job;
				// Installed features are added to the job directly, so any that lie outside the
				// offering's tree stay on the job even though they get no flag below.
				Set<IFeature> installedFeatures = Agent.getInstance().getInstalledFeatures(modifyJob.getProfile(), offering);
				for (IFeature feature:installedFeatures)
				{
					job.addFeature(feature);
				}
				defaultSelectedFeatures.addAll(installedFeatures);
			}			
			List<IFeature> allFeatures =  m_jobToAllFeatureList.get(job);
			// Every feature in the tree gets a flag, TRUE only when it equals one of the defaults.
			// For example, with features A, B, C and defaults [B], B is added to the job and the
			// map becomes {A=false, B=true, C=false}.
			for (IFeature feature:allFeatures)
			{
				if (isDefaultSelectedFeature(feature,defaultSelectedFeatures))
				{ 
					job.addFeature(feature);
					featureStatusMap.put(feature, Boolean.TRUE);
				}
				else{					
					featureStatusMap.put(feature, Boolean.FALSE);
				}
			}
			m_featureToStatus.put(job, featureStatusMap);	
		}
	}
	
	/**
	 * Uses a linear equals() scan, so the cost is the number of features times the number of
	 * defaults.
	 */
	private boolean isDefaultSelectedFeature(IFeature feature, List defaultSelectedFeatureList){
		for (int i=0;i<defaultSelectedFeatureList.size();i++){
			IFeature selectedFeature = (IFeature)defaultSelectedFeatureList.get(i);
			if (feature.equals(selectedFeature)) return true;
		}
		return false;
	}
	
	private void generateAllFeatureList(){
		for (AgentJob job : m_selectedOfferingJobs) {
			IOffering offering = job.getOffering();
			// Jobs without an offering get no lists, and jobs whose visible list is empty get only
			// the full list.
			if (offering == null) {
				continue;
			}
			List<IFeature> allFeatureList = new ArrayList<>();
			List<IFeature> visibleFeatureList = new ArrayList<>();
			collectFeatures(job,offering.getFeatureGroup(), allFeatureList, visibleFeatureList, true);
			m_jobToAllFeatureList.put(job, allFeatureList);
			if (!visibleFeatureList.isEmpty()) {
				m_jobToAllVisibleFeatures.put(job, visibleFeatureList);
			}
		}
	}

	private void collectFeatures(AgentJob job, IFeatureGroup group, List allList, List visibleList,
			boolean visibleGroup) {
		// Walks the tree depth-first: every feature under the group, at any depth, lands in
		// allList in tree order; nested groups are recursed into but never listed themselves.
		List<IFeatureBase> children = group.getChildren();
		for (IFeatureBase base : children) {
			if (base instanceof IFeature) {
				allList.add(base);
				// A feature counts as visible when the job says so, or else only when it is
				// hidden, required, and its group and every ancestor group are required.
				if (job.isFeatureOrGroupVisible(base) ||
						!(base.isVisible() || !base.isRequired() || isAnyParentGroupNotRequired(group))) {
					visibleList.add(base);
				}
			} else if (base instanceof IFeatureGroup) {
				collectFeatures(job,(IFeatureGroup) base, allList, visibleList, visibleGroup && base.isVisible());
			}
		}
	}

	/**
	 * Checks if any parent group is optional. The group is the parent of a
	 * required feature. A required feature should be hidden only if one of the
	 * parent/ancestor groups is optional.
	 * 
	 * @param group
	 * @return
	 */
	private boolean isAnyParentGroupNotRequired(IFeatureGroup group) {
		// Walks up while groups are required; stopping at a non-null group means an optional one
		// was found. For example, a required group under an optional parent gives true, while a
		// chain of required groups up to the root, or a null start, gives false.
		Object parent = group;
		while (parent != null) {
			if (((IFeatureGroup) parent).isRequired()) {
				parent = ((IFeatureGroup) parent).getParent();
			} else {
				break;
			}
		}
		return parent != null ? true : false;
	}

	/**
	 * @return the selectedOfferingJobs
	 */
	public List<AgentJob> getSelectedOfferingJobs() {
		return Collections.unmodifiableList(m_selectedOfferingJobs);
	}

	/**
	 * Starts true, so the page counts as complete until a disk-space check returns an error or
	 * cancel.
	 */
	private boolean canMoveNext = true;

	public IStatus checkDiskSpaceInfoStatus() {
		// Checks all selected jobs, not only the offering jobs, so an error or cancel for the
		// whole set blocks the page.
		IStatus status = Agent.getInstance().checkDiskSpaceInfo(m_selectedJobs,
				ConsoleProgressMonitor.createMonitorWithUnknownWork());
		canMoveNext = !StatusUtil.isErrorOrCancel(status);
		return status;
	}

	public boolean isPageComplete() {
		return canMoveNext;
	}
}
