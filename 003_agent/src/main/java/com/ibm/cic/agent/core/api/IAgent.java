package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * The agent as seen by extensions (custom panels, selection expressions,
 * post-session and dependency extenders).
 */
public interface IAgent {

	boolean isCheckingPrerequisites();

	IProfile[] getAllProfiles();

	IFeature[] getInstalledFeatures(IProfile profile, IOffering offering);

	/** @return the default value of a common user data key */
	String getCommonDataDefaultValue(String dataKey);

	/** @return the description of a common user data key */
	String getCommonDataDescription(String dataKey);

	/** Validates common user data values, by key. */
	IStatus validateCommonData(Map keyValueMap);

	/** @return the default value of a user data key of the offering or fix */
	String getOfferingDataDefaultValue(IOfferingOrFix offeringOrFix, String dataKey);

	/** @return the description of a user data key of the offering or fix */
	String getOfferingDataDescription(IOfferingOrFix offeringOrFix, String dataKey);

	/** Validates user data values of the offering or fix, by key. */
	IStatus validateOfferingUserData(IOfferingOrFix offeringOrFix, Map keyValueMap);
}
