/*
 * Builds per-job custom panels from the panel elements of the customPanels extension point, in the
 * order CustomPanelOrderFactory derives from customPanelsOrder. All panel definitions are parsed
 * first into Panel wrappers. The order factory then supplies the ordered panel ids for each bound
 * job. Each id is looked up, instantiated and initialised with the jobs, and the panel is kept if
 * it agrees to be added. Unlike the common factory, every resulting pair carries its job, and
 * panels are created anew on each request.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CustomPanelData;
import com.ibm.cic.agent.core.api.ConCustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * A factory class that creates customized panels based on customPanels extension point
 * and customPanelsOrder extension point.
 */
public final class CustomPanelFactory implements ICustomPanelFactory{

	private static final String TAG_CUSTOM_PANELS = "customPanels"; //$NON-NLS-1$
	private static final String TAG_PANEL = "panel"; //$NON-NLS-1$
	
	private static final ICustomPanelFactory INSTANCE = new CustomPanelFactory();
	public static ICustomPanelFactory getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Older signature; delegates to the five-argument method with checkMultipleProfile false.
	 */
	@Override
	@Deprecated
	public CustomPanelJobPair[] createCustomPanels(boolean isConsoleUI,
			Class<? extends ICustomPanel> panelClass, WizardType wizardType, AgentJob[] allProductJobs) throws CoreException {
		return createCustomPanels(isConsoleUI, panelClass, wizardType, allProductJobs, false);
	}
	
	@Override
	public CustomPanelJobPair[] createCustomPanels(boolean isConsoleUI,
			Class<? extends ICustomPanel> panelClass, WizardType wizardType, AgentJob[] allProductJobs,
			boolean checkMultipleProfile) throws CoreException {
		IExtensionPoint extension = Platform.getExtensionRegistry()
				.getExtensionPoint("com.ibm.cic.agent.ui", //$NON-NLS-1$
						TAG_CUSTOM_PANELS);
		if (extension == null)
			return new CustomPanelJobPair[0];
		IExtension[] extensions = extension.getExtensions();
		List<Panel> panels = new ArrayList<Panel>();

		for ( IExtension e : extensions ){
			parseDefinitions(e, panels);
		}
		// No panel element in any extension means nothing can be built, so an empty array is
		// returned.
		if (panels.isEmpty())
			return new CustomPanelJobPair[0];
		

			List<CustomPanelJobPair> result = new ArrayList<CustomPanelJobPair>();
			// The order list decides both which panels appear and their sequence: entries in the
			// order the factory produces them, then panel ids in declaration order; a panel whose
			// id is never listed is never shown.
			List<CustomPanelOrderFactory.JobPanelList> jobPanelsOrder = CustomPanelOrderFactory.getInstance().createCustomPanelOrder(wizardType, allProductJobs);
			for ( CustomPanelOrderFactory.JobPanelList obj : jobPanelsOrder ){
				AgentJob job = obj.getJob();
				List<String> panelIds = obj.getPanelIds();
				AgentJob[] jobsInOneProfile = obj.getProfileJobs();
				for ( String id : panelIds){
					Panel extn = getPanelExtensionWithId(id, panels);
					// An id with no matching panel definition is skipped without error.
					if ( extn != null ){ //NB: extension may be available for console only.
						// A new instance is created on every call, so an id listed twice yields
						// two separate panels.
						ICustomPanel customPanel = extn.getPanel(isConsoleUI,panelClass, job); 
						CustomPanelData data = null;
						try {
							// The panel receives every job in the operation and the jobs of its
							// own job's profile, and is fully initialised before canAddPanel is
							// consulted.
							data = new CustomPanelData(allProductJobs, jobsInOneProfile);
							customPanel.init(data); 
							customPanel.initCustomPanelData(data);
							if (customPanel.canAddPanel() ){
								CustomPanelJobPair panelJob = new CustomPanelJobPair(customPanel, job);
								result.add(panelJob);
							}
						} catch (Exception e) {
							// Any exception during initialisation stops the whole build and is
							// reported with both the job and the panel.
							IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus( job, customPanel, e);
							throw new CoreException( status);
						}
					}
				}
			}
			return result.toArray(new CustomPanelJobPair[result.size()]);
	}
	
	/**
	 * Linear scan returning the first panel whose id equals the requested one, so with duplicate
	 * ids the earliest-parsed definition wins; a panel without an id never matches.
	 */
	private Panel getPanelExtensionWithId(String id, List<Panel> panelExt) {
		for ( Iterator iter = panelExt.iterator(); iter.hasNext(); ){
			Panel pnl = (Panel) iter.next();
			if ( id.equals(pnl.getPanelId()))
				return pnl;
		}
		return null;
	}
	/**
	 * Collects each panel element of the extension in declaration order, ignoring other elements.
	 */
	private void parseDefinitions( IExtension extension, List<Panel> panelExt) {
		final IConfigurationElement[] configurationElements = extension.getConfigurationElements();
	    for ( final IConfigurationElement element : configurationElements ){

	    	if ( element.getName().equals( TAG_PANEL) ){
	    		
	    		panelExt.add( new Panel(element));
	    	} 
	    }
		
	}
	
	/**
	 * Wraps one panel element and resolves its class on demand; unlike the common panel wrapper,
	 * it caches nothing.
	 */
	private  static class Panel{
		private final IConfigurationElement element;

		public Panel( IConfigurationElement element ){
			this.element=element;
		}
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("Panel for <").append(element.getName()); //$NON-NLS-1$
			for ( String attr : element.getAttributeNames()){
				sb.append(' ').append(attr).append("='").append(element.getAttribute(attr)).append('\''); //$NON-NLS-1$
			}
			sb.append('>');
			return sb.toString();
		}
		
		public String getPanelId() {
			return element.getAttribute("id"); //$NON-NLS-1$
		}

		@SuppressWarnings("unchecked")
		public ICustomPanel getPanel(boolean isConsoleUI, Class<? extends ICustomPanel> clazz, AgentJob job) throws CoreException {
			String classAttr = "class"; //$NON-NLS-1$
			Class<? extends ICustomPanel> panelClass = clazz;
			// Same attribute choice as the common factory: class for the graphical UI, conClass
			// for console ConCustomPanel requests, and textClass for other console requests.
			if ( isConsoleUI ){//divides into ConCustomPanel and CustomPanel
				if ( clazz.equals(ConCustomPanel.class)){
					classAttr = "conClass"; //$NON-NLS-1$
				} else {
					classAttr = "textClass"; //$NON-NLS-1$
				}
			}
			if ( classAttr.equals("textClass") && element.getAttribute("conClass")!= null) //$NON-NLS-1$ //$NON-NLS-2$
				return  NullCustomPanel.INSTANCE; //ConCustomPanel will be displayed
			String classAttrValue = element.getAttribute(classAttr); 
			if ( classAttrValue != null){
				return createPanel(classAttr, panelClass);
			} else {
				// A missing attribute is logged and replaced by the no-op panel instead of failing
				// the wizard.
				Logger.getLogger().warning("No \"{0}\" attribute in \"{1}\" element of panel {2} in {3}", //$NON-NLS-1$
						new Object[]{
								classAttr,
								element.getName(),
								element.getAttribute("id"), //$NON-NLS-1$
								element.getContributor().getName()
								});
				return NullCustomPanel.INSTANCE;
			}
		}
		
		@SuppressWarnings("unchecked") 
		private ICustomPanel createPanel(String classAttr, Class<? extends ICustomPanel> panelClass) throws CoreException {
			Object extn = element.createExecutableExtension(classAttr);
			// Fails with a CoreException naming the attribute, element, contributor, expected type
			// and actual type when the created object is not of the requested class.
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
	}
}
