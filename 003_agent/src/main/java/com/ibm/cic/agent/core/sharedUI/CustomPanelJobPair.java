package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is a object contains a pair of a custom panel and the job it belongs to.
 */
public class CustomPanelJobPair {
	private final ICustomPanel panel;
	private final AgentJob job;
	/**
	 * Optional profile that is used when there is no job
	 */
	private Profile profile;

	/**
	 * Orders offerings by identity id, with null first, so panels with no job sort ahead of any
	 * offering.
	 */
	private static final Comparator<IOffering> OFFERING_COMPARATOR = new Comparator<IOffering>() {
		public int compare(IOffering o1, IOffering o2) {
			if (o1 == o2) {
				return 0;
			}
			if (o1 == null) {
				return -1;
			}
			if (o2 == null) {
				return 1;
			}
			return o1.getIdentity().getId().compareTo(o2.getIdentity().getId());
		}
	};

	/**
	 * Groups the panels by profile, then by offering.
	 * @param panelJobs
	 * @return Map: key is profile, then its map is of offering, then list of its cust panels
	 */
	public static Map<Profile, Map<IOffering, List<CustomPanelJobPair>>> groupCustomPanels(List<CustomPanelJobPair> panelJobs) {
		// Profiles keep first-seen order; offerings inside a profile are sorted by the comparator.
		Map<Profile, Map<IOffering, List<CustomPanelJobPair>>> result = new LinkedHashMap<Profile, Map<IOffering,List<CustomPanelJobPair>>>();
		for (CustomPanelJobPair cpJob : panelJobs) {
			Profile profile = cpJob.getProfile();
			AgentJob job = cpJob.getJob();
			// A pair with no job falls under the null offering key, which the comparator allows in
			// the TreeMap.
			IOffering offering = job == null ? null : job.getOffering();
			Map<IOffering, List<CustomPanelJobPair>> mapPanel = result.get(profile);
			if (mapPanel == null) {
				mapPanel = new TreeMap<IOffering, List<CustomPanelJobPair>>(OFFERING_COMPARATOR);
				result.put(profile, mapPanel);
			}
			List<CustomPanelJobPair> listPanels = mapPanel.get(offering);
			if (listPanels == null) {
				listPanels = new ArrayList<CustomPanelJobPair>();
				mapPanel.put(offering, listPanels);
			}
			listPanels.add(cpJob);
		}
		return result;
	}
	
	public CustomPanelJobPair(ICustomPanel panel, AgentJob job){
		this.panel = panel;
		this.job = job;
	}

	public ICustomPanel getPanel() {
		return panel;
	}

	public AgentJob getJob() {
		return job;
	}

	/**
	 * Returns the job's profile, or the profile set explicitly if there is no job.
	 * @return
	 */
	public Profile getProfile() {
		// The job's profile takes precedence; a profile set by setProfile is ignored when there is
		// a job.
		if (job != null) {
			return job.getProfile();
		}
		return profile;
	}
	
	public void setProfile(Profile profile) {
		this.profile = profile;
	}

}
