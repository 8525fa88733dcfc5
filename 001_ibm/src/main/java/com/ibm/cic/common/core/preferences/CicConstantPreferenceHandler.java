package com.ibm.cic.common.core.preferences;

import org.eclipse.core.internal.preferences.EclipsePreferences;

/**
 * Preference handler that keeps its values in memory only; save writes nothing.
 */
public class CicConstantPreferenceHandler extends CicSimplePreferenceHandler {

	public CicConstantPreferenceHandler() {
		this.prefs = new EclipsePreferences();
	}

	public void save() {
	}
}
