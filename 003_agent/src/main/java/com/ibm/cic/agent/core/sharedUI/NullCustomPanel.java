/*
 * Provides one shared custom panel that can never be added and always asks to be skipped. Its init
 * methods ignore their input, and its id is the class's simple name.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanelData;

import org.eclipse.core.runtime.IAdaptable;

final class NullCustomPanel implements ICustomPanel {

	/**
	 * Sole instance; the private constructor prevents any others.
	 */
	static public final ICustomPanel INSTANCE = new NullCustomPanel();

	private NullCustomPanel() {
	}
	
	@Override
	public boolean canAddPanel() {
		return false;
	}

	@Override
	public String getPanelId() {
		return NullCustomPanel.class.getSimpleName();
	}

	@Override
	public void init(IAdaptable installContext) {
	}

	@Override
	public void initCustomPanelData(ICustomPanelData cpData) {
	}

	@Override
	public void setInitialData() {
	}

	@Override
	public boolean shouldSkip() {
		return true;
	}

}
