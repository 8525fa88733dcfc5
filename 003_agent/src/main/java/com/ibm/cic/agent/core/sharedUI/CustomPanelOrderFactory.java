/*
 * Reads the customPanelsOrder extension point to decide which custom panels each job shows in a
 * given wizard, and in what order. createCustomPanelOrder groups the jobs by profile. For each
 * group and each extension, it matches wizardOfferingBinding elements to a job by offering id and
 * version. It then collects the panel ids of the wizardExtension children that match the requested
 * wizard type. The resulting JobPanelList entries drive CustomPanelFactory.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

public final class CustomPanelOrderFactory extends BoundToOfferingExtensionFactory{

	private static final String TAG_CUSTOMIZED_PANELS_ORDER = "customPanelsOrder"; //$NON-NLS-1$

	private static final String TAG_PANEL = "panel"; //$NON-NLS-1$

	private static final String TAG_PANEL_ID = "id"; //$NON-NLS-1$
	
	private static final CustomPanelOrderFactory INSTANCE = new CustomPanelOrderFactory();
	public static 	CustomPanelOrderFactory getInstance() {
		return INSTANCE;
	}


	// customPanelsOrder Extension Point
	public List<JobPanelList> createCustomPanelOrder(WizardType type, AgentJob[] allJobs) {
		IExtension[] extensions = Platform.getExtensionRegistry()
				.getExtensionPoint("com.ibm.cic.agent.ui", //$NON-NLS-1$
						TAG_CUSTOMIZED_PANELS_ORDER).getExtensions();
		// With no order extensions, no panel order exists, and CustomPanelFactory builds nothing.
		if (extensions.length == 0)
			return Collections.emptyList();

		List<JobPanelList> result = new ArrayList<JobPanelList>();
		Collection<AgentJob[]> jobsPerProfiles = AgentUtil.groupByProfile(allJobs, false);
		// Profiles form the outer loop, so all bindings of one profile come before the next,
		// following extension and element order within a profile.
		for ( AgentJob[] jobsInOneProfile : jobsPerProfiles){
			for ( IExtension e : extensions ){
				parseDefinitions(e, type, jobsInOneProfile, result);
			}
		}
		return result;
	}
	
	private void parseDefinitions(IExtension extension, WizardType type, AgentJob[] jobsInOneProfile, List<JobPanelList> result) {
		final IConfigurationElement[] configurationElements = extension.getConfigurationElements();
		for (final IConfigurationElement element : configurationElements) {

			if (element.getName().equals("wizardOfferingBinding")) { //$NON-NLS-1$
				// find the right job
				String offeringId = element
						.getAttribute("offeringId"); //$NON-NLS-1$
				String offeringVersion = element
						.getAttribute("offeringVersion"); //$NON-NLS-1$
				// A binding whose offering is not among this profile's jobs is ignored for this
				// profile.
				AgentJob requiredJob = SharedUIUtils.getJob(offeringId,
						offeringVersion, jobsInOneProfile);
				if (requiredJob != null) {
					parseWizardExtension( element, type, requiredJob, jobsInOneProfile, result);
				}
			}
		}
		
	}

	private void parseWizardExtension(IConfigurationElement element, WizardType type, AgentJob job, AgentJob[] jobsInOneProfile, List<JobPanelList> result) {
		List<String> panelIds = new ArrayList<String>();
		IConfigurationElement[] children = element.getChildren("wizardExtension"); //$NON-NLS-1$
		for ( IConfigurationElement wizard : children){
			String typeAttr = wizard.getAttribute("wizardType"); //$NON-NLS-1$
			// Ids from every wizardExtension child of the matching type are appended, so two such
			// children yield their ids concatenated in order.
			if ( typeAttr.equals(type.getType())){//only parse for matched type
				IConfigurationElement[] panels = wizard.getChildren(TAG_PANEL);
				for ( IConfigurationElement panel : panels){
					
					panelIds.add(panel.getAttribute(TAG_PANEL_ID));
				}
			}
		}
		// A binding that contributes no ids for this wizard adds no entry.
		if ( !panelIds.isEmpty() ){
			result.add( new JobPanelList(job, panelIds, jobsInOneProfile) );
		}
	}
	
	/**
	 * Pairs a job with its ordered panel ids and its profile's jobs, which CustomPanelFactory
	 * passes to each panel's CustomPanelData.
	 */
	static class JobPanelList {
		private final AgentJob job;
		private final List<String> panelIds;
		private final AgentJob[] jobsInOneProfile;
		public JobPanelList( AgentJob job,  List<String> panelIds, AgentJob[] jobsInOneProfile){
			this.job = job;
			this.panelIds =panelIds;
			this.jobsInOneProfile = jobsInOneProfile;
		}

		public AgentJob getJob() {
			return job;
		}

		public List<String> getPanelIds() {
			return panelIds;
		}
		
		public AgentJob[] getProfileJobs() { return jobsInOneProfile; }
	}
}
