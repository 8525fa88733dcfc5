/*
 * Reads extensions of the templateOfferingCustomPanel extension point and matches each
 * offeringBinding to a selected job by offering id and version range. It then collects the
 * template panel definitions nested under each match, keyed by job. For each job, in first-match
 * order, the definitions are sorted and filtered by the decided wizard flow. Each remaining
 * definition is instantiated, given job data, and kept if it agrees to join the wizard.
 * createCustomPanels turns these wrappers into typed panels through a generator,
 * createCustomPanelTemplates returns the wrappers themselves, and one shared instance is reached
 * through getInstance.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CustomPanelData;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.NLS;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class TemplateOfferingCustomPanelFactory extends TemplateCustomPanelFactory implements ITemplateCustomPanelFactory {

	private static final String TAG_TEMPLATE_OFFERING_CUSTOM_PANEL = "templateOfferingCustomPanel"; //$NON-NLS-1$
	private static final String TAG_OFFERING_BINDING = "offeringBinding"; //$NON-NLS-1$
	private static final String TAG_ATTR_OFFERING_ID = "offeringId"; //$NON-NLS-1$
	private static final String TAG_ATTR_OFFERING_VERSION = "offeringVersionRange"; //$NON-NLS-1$

	/**
	 * The class has no instance fields, so a single eagerly created instance serves every caller.
	 */
	private static final TemplateOfferingCustomPanelFactory INSTANCE = new TemplateOfferingCustomPanelFactory();

	public static TemplateOfferingCustomPanelFactory getInstance() {

		return INSTANCE;
	}

	@Override
	public CustomPanelJobPair[] createCustomPanels(Class<? extends ICustomPanel> panelType, ICustomPanelGenerator customPanelGenerator, WizardType type, AgentJob[] allProductJobs, boolean isMultipleProfile) throws CoreException {
		// Passes isSilentInstall as false, so grouping depends only on the caller's
		// multiple-profile flag.
		List<CustomPanelWrapperJobPair> pairs = getCustomPanelWrapperJobPairsFromExtensions(allProductJobs, false, isMultipleProfile);

		if (pairs.isEmpty())
			return new CustomPanelJobPair[0];

		List<CustomPanelJobPair> result = new LinkedList<CustomPanelJobPair>();
		for (CustomPanelWrapperJobPair pair : pairs) {
			CustomPanelWrapper wrapper = pair.cpWrapper;
			ICustomPanel customPanel = customPanelGenerator.generateCustomPanel(wrapper);
			// A null from the generator skips that wrapper. A non-null panel that is not of
			// panelType aborts the whole call.
			if (customPanel != null) {

				if (!panelType.isInstance(customPanel)) {
					throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind("Instance of class {0} is expected; actual type is {1}.", panelType.getName(), customPanel.getClass().getName()))); //$NON-NLS-1$
				}

				CustomPanelJobPair cpJobPair = new CustomPanelJobPair(customPanel, pair.job);
				result.add(cpJobPair);
			}

		}
		return result.toArray(new CustomPanelJobPair[result.size()]);
	}

	@Override
	public CustomPanelWrapper[] createCustomPanelTemplates(AgentJob[] allProductJobs) throws CoreException {
		// Passes isSilentInstall as true, so jobs are always grouped by profile here.
		List<CustomPanelWrapperJobPair> pairs = getCustomPanelWrapperJobPairsFromExtensions(allProductJobs, true, false);

		if (pairs.isEmpty())
			return new CustomPanelWrapper[0];

		List<CustomPanelWrapper> result = new LinkedList<CustomPanelWrapper>();
		for (CustomPanelWrapperJobPair pair : pairs) {
			result.add(pair.cpWrapper);
		}
		return result.toArray(new CustomPanelWrapper[result.size()]);
	}

	private List<CustomPanelWrapperJobPair> getCustomPanelWrapperJobPairsFromExtensions(AgentJob[] allProductJobs, boolean isSilentInstall, boolean isMultipleProfile) throws CoreException {

		// A missing extension point, no extensions, or no decided flow type each give an empty
		// list.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.cic.agent.core", TAG_TEMPLATE_OFFERING_CUSTOM_PANEL); //$NON-NLS-1$

		if (extensionPoint == null)
			return Collections.emptyList();

		IExtension[] extensions = extensionPoint.getExtensions();
		if (extensions.length == 0)
			return Collections.emptyList();

		WizardType wizardType = SharedUIUtils.decideFlowType(allProductJobs);
		if (wizardType == null)
			return Collections.emptyList();

		// The uninstall flag only affects how jobs are sorted within profiles.
		Collection<AgentJob[]> jobArrays = getSortedJobs(allProductJobs, isSilentInstall, isMultipleProfile, wizardType.equals(WizardType.UNINSTALL));
		// Insertion order follows each job's first match. A job matched by several bindings or
		// extensions keeps one entry that gathers all of its definitions.
		Map<AgentJob, JobTemplatePanelExtList> jobToTemplateListMap = new LinkedHashMap<AgentJob, JobTemplatePanelExtList>();
		for (AgentJob[] jobsInOneProfile : jobArrays) {
			// Counts every extension in registry order from 1, including ones skipped for having
			// no elements, so extensionNum matches registry position.
			int extensionNum = 0;
			for (IExtension extension : extensions) {
				extensionNum++;
				IConfigurationElement[] elements = extension.getConfigurationElements();
				if (elements == null || elements.length == 0)
					continue;
				int offeringBindingNum = 0;
				for (IConfigurationElement element : elements) {
					if (element.getName().equals(TAG_OFFERING_BINDING)) {
						// Counts only offeringBinding elements within the current extension,
						// restarting at 1 for each extension.
						offeringBindingNum++;
						String offeringId = element.getAttribute(TAG_ATTR_OFFERING_ID);
						String offeringVersion = element.getAttribute(TAG_ATTR_OFFERING_VERSION);
						AgentJob matchedJob = SharedUIUtils.getJob(offeringId, offeringVersion, jobsInOneProfile);
						// Proceed only if the specified offering id & version
						// match an offering is selected
						if (matchedJob != null) {
							String bundleId = extension.getContributor().getName();
							int bundleNum = SharedUIUtils.getOfferingBundleNum(bundleId, matchedJob);
							JobTemplatePanelExtList panelList = jobToTemplateListMap.get(matchedJob);
							if (panelList == null) {
								// The job is tied to the profile array in which it first matched.
								panelList = new JobTemplatePanelExtList(matchedJob, jobsInOneProfile);
								jobToTemplateListMap.put(matchedJob, panelList);
							}
							List<TemplatePanelDefinition> templatePanelExtensions = new LinkedList<TemplatePanelDefinition>();
							IConfigurationElement[] childrenElements = element.getChildren();
							// offeringNum is always 0 here, so sorting effectively starts at the
							// bundle number. For example, a bundle 1, extension 2 panel comes
							// before any bundle 2 panel.
							parseTemplatePanelDefinitions(childrenElements, templatePanelExtensions, 0, bundleNum, extensionNum, offeringBindingNum);
							if (!templatePanelExtensions.isEmpty())
								panelList.addTemplatePanels(templatePanelExtensions);
						}

					}
				}
			}
		}
		if (jobToTemplateListMap.isEmpty())
			return Collections.emptyList();

		Collection<JobTemplatePanelExtList> jobPanelExtList = jobToTemplateListMap.values();

		List<CustomPanelWrapperJobPair> result = new LinkedList<CustomPanelWrapperJobPair>();

		for (JobTemplatePanelExtList jobPanelList : jobPanelExtList) {
			AgentJob job = jobPanelList.getJob();
			List<TemplatePanelDefinition> panelExtensions = jobPanelList.getSortedPanelDefinition();
			AgentJob[] jobsInOneProfile = jobPanelList.getProfileJobs();
			for (TemplatePanelDefinition panelExt : panelExtensions) {
				// Keeps only definitions whose flowType children list the decided wizard type's
				// string.
				if (panelExt.getWizardTypes().contains(wizardType.getType())) {
					CustomPanelWrapper cpTemplate = panelExt.createCustomPanelTemplateInstance();
					// Definitions without a class attribute produce nothing and are skipped.
					if (cpTemplate == null)
						continue;
					// Any exception during setup becomes a CoreException carrying the panel title,
					// which stops processing of all remaining definitions and jobs.
					try {
						CustomPanelData data = new CustomPanelData(allProductJobs, jobsInOneProfile);
						cpTemplate.initCustomPanelData(data);

						IOffering offering = job.getOffering();
						// The offering id is set only when the job has an offering.
						if (offering != null)
							cpTemplate.setOfferingId(offering.getIdentity().getId());

						if (cpTemplate.canAddPanelToWizard())
							result.add(new CustomPanelWrapperJobPair(cpTemplate, job));
					} catch (Exception e) {
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(null, cpTemplate.getPanelTitle(), e);
						throw new CoreException(status);
					}
				}
			}

		}

		return result;
	}

	/**
	 * Ties a job's collected definitions to that job and to the profile array used for its panel
	 * data.
	 */
	private static class JobTemplatePanelExtList extends BaseTemplatePanelExtList {

		private final AgentJob job;
		private final AgentJob[] jobsInOneProfile;

		public JobTemplatePanelExtList(AgentJob job, AgentJob[] jobsInOneProfile) {
			this.job = job;
			this.jobsInOneProfile = jobsInOneProfile;
		}

		public AgentJob getJob() {
			return job;
		}

		public AgentJob[] getProfileJobs() {
			return jobsInOneProfile;
		}

	}

	/**
	 * Pairs a prepared wrapper with the job whose binding produced it.
	 */
	private static class CustomPanelWrapperJobPair {

		CustomPanelWrapper cpWrapper;
		AgentJob job;

		CustomPanelWrapperJobPair(CustomPanelWrapper wrapper, AgentJob job) {
			this.cpWrapper = wrapper;
			this.job = job;
		}
	}

}
