package com.ibm.cic.agent.core.custompanel.template;

import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;

/**
 * Turns a CustomPanelWrapper description into an ICustomPanel instance.
 */
public interface ICustomPanelGenerator {

	/**
	 * Generate a custom panel based on the given wrapper. 
	 * 
	 * @param customPanel The custom panel wrapper
	 * @return A ICustomPanel instance
	 */
	public ICustomPanel generateCustomPanel(
			CustomPanelWrapper customPanel
			);
}
