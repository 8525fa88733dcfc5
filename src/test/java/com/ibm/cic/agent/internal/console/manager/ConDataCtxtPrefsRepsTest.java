/*
 * Starts a platform in a temporary directory, registers the preferences service in it and loads
 * the agent's default preferences. It then checks that restoring the defaults of the preferences
 * context's repository part marks the preferences as changed.
 */
package com.ibm.cic.agent.internal.console.manager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.internal.commands.InputTest;
import com.ibm.cic.agent.core.internal.preferences.AgentPreferenceInitializer;

import java.io.File;

import org.eclipse.core.internal.preferences.PreferencesService;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConDataCtxtPrefsRepsTest {

	/** The platform with its preference service and the agent's preferences, as the console has them. */
	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		InputTest.startPlatform(area);
		// Registers the default preferences service as an OSGi service of the started platform's
		// bundle context.
		InternalPlatform.getDefault().getBundleContext().registerService(IPreferencesService.class, PreferencesService.getDefault(), null);
		// Loads the agent's default preference values before any test reads or restores them.
		new AgentPreferenceInitializer().initializeDefaultPreferences();
	}

	@Test
	void restoreDefaultsOfTheRepositoriesOfThePreferencesContext() {
		// The repository part is obtained from a fresh preferences context through getAdapter.
		ConDataCtxtPrefsReps reps = new ConDataCtxtPrefs().getAdapter(ConDataCtxtPrefsReps.class);
		reps.restoreDefaults();
		assertTrue(reps.isPreferencesChanged());
	}
}
