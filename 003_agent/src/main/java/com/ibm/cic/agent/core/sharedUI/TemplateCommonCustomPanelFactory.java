/*
 * Builds custom wizard panels from extensions of the templateCommonCustomPanel extension point
 * declared by com.ibm.cic.agent.core. For each job group from getSortedJobs, it keeps extensions
 * whose contributing bundle name matches those jobs and parses their panel definitions with
 * offering and bundle numbers. It sorts them per profile and instantiates the templates that match
 * the wizard type and accept being added. createCustomPanels turns each template into a panel
 * through a generator and checks its type, while createCustomPanelTemplates returns the templates
 * themselves. The class is a singleton reached through getInstance.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CustomPanelData;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;
import com.ibm.cic.common.core.utils.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class TemplateCommonCustomPanelFactory extends TemplateCustomPanelFactory implements
		ITemplateCustomPanelFactory {

	private static final String TAG_TEMPLATE_COMMON_CUSTOM_PANELS = "templateCommonCustomPanel"; //$NON-NLS-1$

	private static final String PROJECT_TO_SKIP_IU_CHECK = "com.ibm.cic.agent.core.tests"; //$NON-NLS-1$

	private static final TemplateCommonCustomPanelFactory INSTANCE = new TemplateCommonCustomPanelFactory();
	
	public static TemplateCommonCustomPanelFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A null from the generator skips that template, but a panel that is not of panelType aborts
	 * the whole call with a CoreException. Each pair has no job and carries the profile whose
	 * extensions produced it.
	 */
	public CustomPanelJobPair[] createCustomPanels(Class<? extends ICustomPanel> panelType,
			ICustomPanelGenerator customPanelGenerator, WizardType wizardType,
			AgentJob[] allProductJobs, boolean isMultipleProfile) throws CoreException {
		
		List<CustomPanelWrapperProfilePair> pairs = getCustomPanelWrapperProfilePairsFromExtensions(allProductJobs, false, isMultipleProfile);
		if(pairs.isEmpty()) {
			return new CustomPanelJobPair[0];
		}
		
		List<CustomPanelJobPair> result = new LinkedList<CustomPanelJobPair>();
		for(CustomPanelWrapperProfilePair pair : pairs) {
			CustomPanelWrapper wrapper = pair.cpWrapper;
			ICustomPanel customPanel = customPanelGenerator.generateCustomPanel(wrapper);
			if(customPanel != null) {
				if(!panelType.isInstance(customPanel)) {
					throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 
							NLS.bind("Instance of class {0} is expected; actual type is {1}.", panelType.getName(), customPanel.getClass().getName())));  //$NON-NLS-1$
				}
				CustomPanelJobPair cpJobPair = new CustomPanelJobPair(customPanel, null);
				cpJobPair.setProfile(pair.profileWithCP);
				result.add(cpJobPair);
			}
		}
		
		return result.toArray(new CustomPanelJobPair[result.size()]);		
	}
	
	public CustomPanelWrapper[] createCustomPanelTemplates(AgentJob[] allProductJobs) throws CoreException {
		
		// Passes isSilentInstall true and isMultipleProfile false to the shared lookup, and
		// returns the wrappers without generating panels.
		List<CustomPanelWrapperProfilePair> pairs = getCustomPanelWrapperProfilePairsFromExtensions(allProductJobs, true, false);
		if(pairs.isEmpty()) {
			return new CustomPanelWrapper[0];
		}
		
		List<CustomPanelWrapper> result = new LinkedList<CustomPanelWrapper>();
		for(CustomPanelWrapperProfilePair pair : pairs) {
			result.add(pair.cpWrapper);
		}		
		return result.toArray(new CustomPanelWrapper[result.size()]);
	}

	/**
	 * Returns an empty list when the extension point is missing, has no extensions, or
	 * decideFlowType gives no wizard type. An exception from data setup or canAddPanelToWizard is
	 * wrapped as a CoreException naming the panel title, which stops the whole lookup.
	 */
	private List<CustomPanelWrapperProfilePair> getCustomPanelWrapperProfilePairsFromExtensions(AgentJob[] allProductJobs, boolean isSilentInstall, boolean isMultipleProfile) throws CoreException {
		
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.cic.agent.core", TAG_TEMPLATE_COMMON_CUSTOM_PANELS); //$NON-NLS-1$
		if(extensionPoint == null) {
			return Collections.EMPTY_LIST;
		}
		
		IExtension[] extensions = extensionPoint.getExtensions();
		if(extensions.length == 0) {
			return Collections.EMPTY_LIST;
		}
		
		WizardType wizardType = SharedUIUtils.decideFlowType(allProductJobs);
		if(wizardType == null) {
			return Collections.EMPTY_LIST;
		}
		
		List<CustomPanelWrapperProfilePair> result = new LinkedList<CustomPanelWrapperProfilePair>();
		// The last argument is true only for uninstall flows.
		Collection<AgentJob[]> jobArrays = getSortedJobs(allProductJobs, isSilentInstall, isMultipleProfile, wizardType.equals(WizardType.UNINSTALL));
		for(AgentJob[] jobsInOneProfile : jobArrays) {
			// LinkedHashMap keeps extension registry order, which fixes the extensionCount numbers
			// handed to parsing.
			Map<IExtension, OfferingAndBundleNum> extensionsInJob = new LinkedHashMap<IExtension, OfferingAndBundleNum>();
			for(IExtension extension : extensions) {
				IContributor contributor = extension.getContributor();
				String name = contributor.getName();

				// keep only extensions whose contributing bundle belongs to this profile's jobs
				if(SharedUIUtils.nameIsInJobs(name, jobsInOneProfile, new String[] {PROJECT_TO_SKIP_IU_CHECK})) {
					OfferingAndBundleNum offeringAndBundleNum = getOfferingAndBundleNum(name, jobsInOneProfile);
					extensionsInJob.put(extension, offeringAndBundleNum);
				}
			}

			if(!extensionsInJob.isEmpty()) {	
				// The profile is taken from the first job, so each array is treated as belonging
				// to one profile.
				Profile profile = jobsInOneProfile[0].getProfile();
				int extensionCount = 0;
				
				List<TemplatePanelDefinition> panelExtensions = new ArrayList<TemplatePanelDefinition>();
				for(Map.Entry<IExtension, OfferingAndBundleNum> entry : extensionsInJob.entrySet()) {
					IExtension extension = entry.getKey();
					OfferingAndBundleNum offAndBundleNum = entry.getValue();
					// The pre-increment numbers matched extensions from 1 in map order; for
					// example, the second matched extension gets 2.
					parseTemplatePanelDefinitions(extension.getConfigurationElements(), panelExtensions, offAndBundleNum.offeringNum, offAndBundleNum.bundleNum, ++extensionCount, 0);
				}

				ProfileTemplatePanelExtList profileTemplatePanels = new ProfileTemplatePanelExtList(profile);
				profileTemplatePanels.addTemplatePanels(panelExtensions);
				List<TemplatePanelDefinition> sortedPanels = profileTemplatePanels.getSortedPanelDefinition();
				for (TemplatePanelDefinition commonPanelExt : sortedPanels) {
					// Only definitions whose wizard types include the current flow's type string
					// are instantiated, and a null template is skipped.
					if(commonPanelExt.getWizardTypes().contains(wizardType.getType())) {
						CustomPanelWrapper cpTemplateWrapper = commonPanelExt.createCustomPanelTemplateInstance();							
						if(cpTemplateWrapper == null) {
							continue;
						}
						try {
							// The panel data receives both every product job and only this
							// profile's jobs.
							CustomPanelData data = new CustomPanelData(allProductJobs, jobsInOneProfile);
							cpTemplateWrapper.initCustomPanelData(data);
							if(cpTemplateWrapper.canAddPanelToWizard()) {
								result.add(new CustomPanelWrapperProfilePair(cpTemplateWrapper, profileTemplatePanels.getProfile()));
							}
						} catch (Exception e2) {
							IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(null, cpTemplateWrapper.getPanelTitle(), e2);
							throw new CoreException(status);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The offering number is the 1-based index of the first job whose bundle number is nonzero.
	 * For example, a match in jobs[1] with bundle number 3 gives (2, 3), and no match gives (0,
	 * 0).
	 */
	private OfferingAndBundleNum getOfferingAndBundleNum(String bundleName,
			AgentJob[] jobs) {	
		for(int i = 0; i < jobs.length; i++) {
			int bundleNum = SharedUIUtils.getOfferingBundleNum(bundleName, jobs[i]);
			if(bundleNum != 0) {
				return new OfferingAndBundleNum(i+1, bundleNum);
			}
		}
		return new OfferingAndBundleNum(0, 0);
	}
	
	private static class OfferingAndBundleNum {
		int offeringNum;
		int bundleNum;
		OfferingAndBundleNum(int offeringNum, int bundleNum) {
			this.offeringNum = offeringNum;
			this.bundleNum = bundleNum;
		}
	}
	
	/**
	 * Tags the base definition list with its profile, so the profile travels with the sorted
	 * panels into each result pair.
	 */
	private static class ProfileTemplatePanelExtList extends BaseTemplatePanelExtList {
		private final Profile profile;
		public ProfileTemplatePanelExtList(Profile profile) {
			this.profile = profile;
		}
		public Profile getProfile() {
			return profile;
		}
	}
	
	/**
	 * Links a template wrapper to the profile whose extensions produced it, for createCustomPanels
	 * to set on the job pair.
	 */
	private static class CustomPanelWrapperProfilePair  {
		CustomPanelWrapper cpWrapper;
		Profile profileWithCP;
		CustomPanelWrapperProfilePair(CustomPanelWrapper wrapper, Profile profile) {
			cpWrapper = wrapper;
			profileWithCP = profile;
		}
	}

}
