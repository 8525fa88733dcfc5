package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A panel that an offering contributes to the install, update, modify,
 * rollback or uninstall flow.
 */
public interface ICustomPanel {

	String getPanelId();

	void init(IAdaptable installContext);

	void initCustomPanelData(ICustomPanelData customPanelData);

	void setInitialData();

	boolean canAddPanel();

	boolean shouldSkip();
}
