/*
 * Preference initializer whose defaults hook is empty, so it registers no default values.
 */
package com.ibm.cic.author.ros.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		
	}
}
