/*
 * Base for text-mode custom panels that stores the panel id and the panel data. It supplies
 * defaults: the panel is always addable, never skipped, and init and setInitialData do nothing.
 * Subclasses supply perform, and they read the agent and jobs through getCustomPanelData.
 */
package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IAdaptable;

@Deprecated
public abstract class TextCustomPanel implements ICustomPanel {
	private final String panelId;
	private ICustomPanelData customPanelData;

	/**
	 * @param panelId
	 */
	public TextCustomPanel(String panelId) {
		super();
		this.panelId = panelId;
	}

	/**
	 * Performs necessary panel operations.
	 */
	public abstract void perform();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.api.ICustomPanel#getPanelId()
	 */
	@Override
	public String getPanelId() {
		return panelId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.api.ICustomPanel#canAddPanel()
	 */
	@Override
	public boolean canAddPanel() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.api.ICustomPanel#shouldSkip()
	 */
	@Override
	public boolean shouldSkip() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.api.ICustomPanel#setInitialData()
	 */
	@Override
	public void setInitialData() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.api.ICustomPanel#init(org.eclipse.core.runtime.IAdaptable)
	 */
	@Override
	public void init(IAdaptable panelInput) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.api.ICustomPanel#initCustomPanelData(com.ibm.cic.agent.core.api.
	 * ICustomPanelData)
	 */
	@Override
	public void initCustomPanelData(ICustomPanelData customPanelData) {
		// Panel data is expected to be set once; the assert checks this only when assertions are
		// enabled, and a second call otherwise replaces the data.
		assert this.customPanelData == null;
		this.customPanelData = customPanelData;
	}

	protected ICustomPanelData getCustomPanelData() {
		return this.customPanelData;
	}

}
