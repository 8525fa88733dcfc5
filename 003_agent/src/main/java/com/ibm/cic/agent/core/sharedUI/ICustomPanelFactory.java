package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.api.ICustomPanel;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates the custom panels that the extensions contribute for the given jobs.
 */
public interface ICustomPanelFactory {

	/**
	 * @deprecated use the form that takes checkMultipleProfile
	 */
	@Deprecated
	CustomPanelJobPair[] createCustomPanels(boolean isConsoleUI, Class<? extends ICustomPanel> panelClass,
			WizardType wizardType, AgentJob[] allProductJobs) throws CoreException;

	CustomPanelJobPair[] createCustomPanels(boolean isConsoleUI, Class<? extends ICustomPanel> panelClass,
			WizardType wizardType, AgentJob[] allProductJobs, boolean checkMultipleProfile) throws CoreException;
}
