package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

/**
 * The agent as seen by extensions (custom panels, selection expressions,
 * post-session and dependency extenders).
 */
public interface IAgent {

	boolean isCheckingPrerequisites();

	IProfile[] getAllProfiles();

	IFeature[] getInstalledFeatures(IProfile profile, IOffering offering);
}
