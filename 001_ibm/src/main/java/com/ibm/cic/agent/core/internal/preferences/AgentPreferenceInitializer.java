/*
 * Sets up the agent's default preferences. A configuration path is derived from the OSGi
 * configuration area. The defaults, current and remote preference handlers are then registered
 * with the shared CicPreferenceManager. Last, the configuration path is stored as a default under
 * the agent bundle's node. When the configuration area is not a file: URL, the stored path is
 * empty.
 */
package com.ibm.cic.agent.core.internal.preferences;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.internal.preferences.UserContext;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.CicDirPreferenceHandler;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.CicSimplePreferenceHandler;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Initializes default values for Agent preference settings.
 * 
 */
public class AgentPreferenceInitializer extends AbstractPreferenceInitializer {

  public AgentPreferenceInitializer() {
  }

  public void initializeDefaultPreferences() {
    String configLocation= "";
    // The OSGi configuration area property holds a URL string, and its scheme is tested below.
    String agentLocation = System.getProperty("osgi.configuration.area");

    if (agentLocation.startsWith("file:")) {
      // Moves up to the configuration area's parent. For example, file:/opt/agent/configuration
      // becomes file:/opt/agent on a system whose separator is '/'.
      agentLocation = new File(agentLocation).getParent();
      // Drops the "file:" prefix of the parent path, which File has already normalised from the URL
      // form; the separator after it is kept only where it is '/'.
      File agentFile = new File(agentLocation.substring(File.separatorChar == '/' ? 5 : 6));
      agentLocation = agentFile.getPath()+File.separator;
      // Continuing the example, agentLocation is /opt/agent/ and configLocation is
      // /opt/agent/DefaultProfile/configuration.
      configLocation = agentLocation + "DefaultProfile"+ File.separator +"configuration";
    }
    
    String qualifier = Agent.getBundleId();
    // Default-scope node for the agent bundle, so values put here act as defaults rather than user
    // settings.
    IEclipsePreferences prefNode = new DefaultScope().getNode(qualifier);

    // load the default preferences
    CicPreferenceManager prefMan = CicPreferenceManager.getInstance();
    // The defaults handler gets the path of defaults.prefs in the application preference location,
    // together with the default node.
    prefMan.setDefaultsPreferenceHandler(new CicDirPreferenceHandler(CicCommonSettings.getApplicationPreferenceLocation().append("defaults.prefs").toString(), prefNode));
    prefMan.setCurrentPreferenceHandler(new CicSimplePreferenceHandler(new UserContext(), qualifier));
    prefMan.setRemotePreferenceHandler();
    
	// Stored after the handlers are registered. The value is an empty string when the
	// configuration area is not a file: URL.
	prefNode.put(ICicPreferenceConstants.CONFIG_LOCATION.key(), configLocation);
    
  }
}
