/*
 * Declares a factory that builds custom panels from agent jobs. One method returns panels paired
 * with jobs for a given wizard type, and the other returns wrapped panel templates. Both report
 * failure as CoreException.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;

import org.eclipse.core.runtime.CoreException;

public interface ITemplateCustomPanelFactory {

	public final static String	EXTN_PT_NAMESPACE	= "com.ibm.cic.agent.core"; //$NON-NLS-1$
	
	public CustomPanelJobPair[] createCustomPanels
		(Class<? extends ICustomPanel> originatingClass, 
				ICustomPanelGenerator templateCustomPanelGenerator, WizardType wizardType, 
				AgentJob[] jobs, boolean aggregateOp ) throws CoreException;

	public  CustomPanelWrapper[] createCustomPanelTemplates(AgentJob[] jobs) throws CoreException;

}
