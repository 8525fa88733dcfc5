package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.internal.core.history.impl.IXMLElement;

/**
 * A feature recorded for an offering of an activity.
 */
public interface IFeatureInfo extends IXMLElement {

	String getFeatureId();

	String getFeatureName();

	boolean isVisible();
}
