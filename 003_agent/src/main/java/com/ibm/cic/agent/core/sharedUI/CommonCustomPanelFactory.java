/*
 * Builds the common custom panels that bundles contribute through the commonCustomPanels extension
 * point of com.ibm.cic.agent.ui. createCustomPanels splits the jobs into one group, or one group
 * per profile. For each group it keeps only the extensions whose contributor
 * SharedUIUtils.nameIsInJobs accepts, and parses their commonPanel elements into
 * CommonPanelExtension wrappers. Each wrapper that declares the requested wizard type yields a
 * panel instance. That panel is initialised with the jobs and, if it agrees to be added, returned
 * paired with the group's profile. The factory keeps no mutable state beyond its constants.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CustomPanelData;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ConCustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class CommonCustomPanelFactory implements	ICustomPanelFactory{
	private static final String TAG_COMMON_CUSTOM_PANELS = "commonCustomPanels"; //$NON-NLS-1$
	private static final String TAG_COMMON_PANEL = "commonPanel"; //$NON-NLS-1$
	
	
	private static final String TAG_WIZARD_TYPE = "wizardType"; //$NON-NLS-1$
	private static final String ATTR_TYPE = "type"; //$NON-NLS-1$
	/**
	 * Passed to SharedUIUtils.nameIsInJobs alongside each contributor name; how that method uses
	 * it is decided there.
	 */
	private static final String PROJECT_TO_SKIP_IU_CHECK = "com.ibm.cic.agent.ui.tests"; //$NON-NLS-1$

	private static final CommonCustomPanelFactory INSTANCE = new CommonCustomPanelFactory();
	public static CommonCustomPanelFactory getInstance(){
		return INSTANCE;
	}

	/**
	 * Older signature, kept by delegating with checkMultipleProfile false, so all jobs are treated
	 * as a single group.
	 */
	@Override
	@Deprecated
	public CustomPanelJobPair[] createCustomPanels(boolean isConsoleUI,
			Class<? extends ICustomPanel> panelClass, WizardType wizardType, AgentJob[] jobs) throws CoreException {
		return createCustomPanels(isConsoleUI, panelClass, wizardType, jobs, false);
	}
	// CUSTOM PANEL Extension point 
	@Override
	public CustomPanelJobPair[] createCustomPanels(boolean isConsoleUI,
			Class<? extends ICustomPanel> panelClass, WizardType wizardType, AgentJob[] allProductJobs, boolean checkMultipleProfile) throws CoreException {
		IExtensionPoint extension = Platform.getExtensionRegistry()
				.getExtensionPoint("com.ibm.cic.agent.ui", //$NON-NLS-1$
						TAG_COMMON_CUSTOM_PANELS);
		// With no extension point or no extensions there is nothing to build, so an empty array is
		// returned rather than null.
		if (extension == null)
			return new CustomPanelJobPair[0];
		IExtension[] extensions = extension.getExtensions();
		if (extensions.length == 0)
			return new CustomPanelJobPair[0];
		
		List<CustomPanelJobPair> result = new ArrayList<CustomPanelJobPair>();
		
		Collection<AgentJob[]> jobsPerProfiles = new ArrayList<AgentJob[]>();
		// When profiles must be separated, each group holds one profile's jobs; otherwise the
		// whole array is one group, and a null or empty array leaves no group, giving an empty
		// result.
		if (checkMultipleProfile) {
			// group by profile
			jobsPerProfiles = AgentUtil.groupByProfile(allProductJobs, false);
		} else {
			if (allProductJobs != null && allProductJobs.length > 0) {
				jobsPerProfiles.add(allProductJobs);
			}
		}
		for ( AgentJob[] jobsInOneProfile : jobsPerProfiles){
			// The group's first job supplies the profile, and every panel built for this group is
			// tagged with it.
			Profile profile = jobsInOneProfile[0].getProfile();
			//get extension provided by plug-in that exists its Iu in the list of jobs.
			List<IExtension>extensionsInJob = new ArrayList<IExtension>(extensions.length); 
			for ( IExtension e : extensions ){
				IContributor contributor = e.getContributor();
				String contributorName = contributor.getName();
				if ( SharedUIUtils.nameIsInJobs(contributorName, jobsInOneProfile, new String[]{PROJECT_TO_SKIP_IU_CHECK}))
					extensionsInJob.add(e);
			}
			// A group whose jobs match no contributor yields no panels and is skipped.
			if (extensionsInJob.isEmpty())
				continue;
			
			// based on the extension
			List<CommonPanelExtension> commonPanels = new ArrayList<CommonPanelExtension>();
			for ( int i = 0; i < extensionsInJob.size(); i++){
				IExtension e = extensionsInJob.get(i);
				parseDefinitions(e, commonPanels);
			}
			for ( CommonPanelExtension pe : commonPanels){
				// Only panels declaring the requested type through a wizardType child are built; a
				// panel with no such child matches no wizard.
				if ( pe.getWizardTypes().contains(wizardType.getType()) ){
					
					// Obtained outside the try block, so a CoreException from creating the panel
					// propagates as is instead of being wrapped below.
					ICustomPanel customPanel = pe.getCommonCustomPanel(isConsoleUI,panelClass); 
					CustomPanelData data = null;
					try {
						// The panel sees both every job in the operation and the jobs of its own
						// profile; init runs before initCustomPanelData, and canAddPanel is asked
						// only after both.
						data = new CustomPanelData(allProductJobs, jobsInOneProfile);
						customPanel.init(data); 
						customPanel.initCustomPanelData(data);
						if (customPanel.canAddPanel() ){
							// A common panel belongs to no single job, so it is stored with a null
							// job and the profile is set explicitly; getProfile falls back to that
							// profile when the job is null.
							CustomPanelJobPair panelJob = new CustomPanelJobPair(customPanel, null);
							panelJob.setProfile(profile);
							result.add(panelJob);
						}
					} catch (Exception ex) {
						// A failure while initialising any one panel aborts the whole call,
						// wrapped in a status that names the panel.
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus( null, customPanel, ex);
						throw new CoreException( status);
					} 
				}
			}
		}
		return result.toArray(new CustomPanelJobPair[result.size()]);
	}
	/**
	 * Adds one wrapper for each commonPanel element of the extension, in declaration order; other
	 * elements are ignored.
	 */
	private void parseDefinitions( IExtension extension, List panelExt) {
		final IConfigurationElement[] configurationElements = extension.getConfigurationElements();
	    for ( final IConfigurationElement element : configurationElements ){

	    	if ( element.getName().equals( TAG_COMMON_PANEL) ){
	    		
	    		panelExt.add( new CommonPanelExtension(element));
	    	} 
	    }
		
	}
	/**
	 * Wraps one commonPanel element and lazily caches both the panel created from it and the set
	 * of wizard types it declares.
	 */
	private  static class CommonPanelExtension{
		private final IConfigurationElement element;
		private ICustomPanel panel;
		private Set<String> wizardTypes;
		public CommonPanelExtension( IConfigurationElement element ){
			this.element=element;
		}
		/**
		 * Renders the element name and all its attributes, such as Panel for <commonPanel id='x'
		 * class='y'>, for diagnostics.
		 */
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("Panel for <").append(element.getName()); //$NON-NLS-1$
			for ( String attr : element.getAttributeNames()){
				sb.append(' ').append(attr).append("='").append(element.getAttribute(attr)).append('\''); //$NON-NLS-1$
			}
			sb.append('>');
			return sb.toString();
		}
		
		/**
		 * Creates or returns cached appropriate panel.
		 * @throws CoreException
		 */
		@SuppressWarnings("unchecked")
		public ICustomPanel getCommonCustomPanel(boolean isConsoleUI, Class<? extends ICustomPanel> panelClass) throws CoreException {
			// A panel created earlier, or the NullCustomPanel stored after a missing attribute, is
			// returned without reading the element again.
			if ( panel != null ){
				return panel;
			}
			String classAttr = "class"; //$NON-NLS-1$
			// The graphical UI reads class; the console reads conClass when asked for
			// ConCustomPanel and textClass otherwise.
			if ( isConsoleUI ){//divides into ConCustomPanel and CustomPanel
				if ( panelClass.equals(ConCustomPanel.class)){
					classAttr = "conClass"; //$NON-NLS-1$
				} else {
					classAttr = "textClass"; //$NON-NLS-1$
				}
			}
			// When textClass is requested but the element also defines conClass, the console panel
			// takes precedence, so a no-op panel is returned; this result is not cached.
			if ( classAttr.equals("textClass") && element.getAttribute("conClass")!= null) //$NON-NLS-1$ //$NON-NLS-2$
				return NullCustomPanel.INSTANCE; //ConCustomPanel will be displayed
			String classAttrValue = element.getAttribute(classAttr); 
			if ( classAttrValue != null){
				panel = createPanel(classAttr, panelClass);
			} else {
				// A missing attribute is logged rather than thrown, and the no-op panel stands in
				// so the wizard can still proceed.
				Logger.getLogger().warningNoUid("No \"{0}\" attribute in \"{1}\" element of panel {2} in {3}", //$NON-NLS-1$
						new Object[]{
								classAttr,
								element.getName(),
								element.getAttribute("id"), //$NON-NLS-1$
								element.getContributor().getName()
								});
				panel = NullCustomPanel.INSTANCE;
			}
			return panel;
		}
		
		@SuppressWarnings("unchecked") 
		private ICustomPanel createPanel(String classAttr, Class<? extends ICustomPanel> panelClass) throws CoreException {
			Object extn = element.createExecutableExtension(classAttr);
			// Rejects an instance of the wrong type, reporting the attribute, element,
			// contributor, expected type and actual type.
			if ( !panelClass.isInstance(extn) ){
				throw new CoreException( new Status( IStatus.ERROR, Agent.PI_AGENT,
						NLS.bind("Class specified by \"{0}\" attribute of \"{1}\" element in {2} must be a subtype of {3}; actual type is {4}", //$NON-NLS-1$
							new Object[]{classAttr, 
										element.getName(), 
										element.getContributor().getName(), 
										panelClass.getName(),
										extn.getClass().getName()
										}
								)));
			}
			
			return (ICustomPanel)extn;
		}

		private Set<String> getWizardTypes() {
			// Built once from the wizardType children, skipping absent or empty type attributes;
			// the LinkedHashSet drops duplicates and keeps order, so children typed a, empty, a
			// give {a}.
			if ( wizardTypes == null ){
				wizardTypes = new LinkedHashSet<String>();
				IConfigurationElement[] children = element.getChildren(TAG_WIZARD_TYPE); 
				for ( IConfigurationElement child : children ){
					String type = child.getAttribute(ATTR_TYPE);
					if ( type != null && type.length() > 0 ){
						wizardTypes.add(type);
					}
				}
			}
			return wizardTypes;
		}
	}

}
