/*
 * Installs the agent's preference handlers on the shared CicPreferenceManager when Eclipse asks
 * for default preferences. Defaults come from a defaults.prefs file in the application preference
 * location, paired with this bundle's DefaultScope node. Current values go through a simple
 * handler built from a new UserContext and the bundle id, and then the remote handler is set.
 */
package com.ibm.cic.agent.core.internal.preferences;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.internal.preferences.UserContext;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.CicDirPreferenceHandler;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.CicSimplePreferenceHandler;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;

public class AgentPreferenceInitializer extends AbstractPreferenceInitializer {
	public AgentPreferenceInitializer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		String pluginId = Agent.getBundleId();
		CicPreferenceManager prefMan = CicPreferenceManager.getInstance();

		// The path is rebuilt from CicCommonSettings on each call, so it follows whatever
		// application preference location is configured at that time.
		String file = CicCommonSettings.getApplicationPreferenceLocation().append("defaults.prefs").toString(); //$NON-NLS-1$
		CicDirPreferenceHandler distroPrefs = new CicDirPreferenceHandler(file, DefaultScope.INSTANCE.getNode(pluginId));
		prefMan.setDefaultsPreferenceHandler(distroPrefs);
		
		// The current handler and the defaults handler are separate objects keyed by the same
		// bundle id, so both refer to the same plug-in's preferences.
		prefMan.setCurrentPreferenceHandler(new CicSimplePreferenceHandler(new UserContext(), pluginId));
		prefMan.setRemotePreferenceHandler();
	}

}
