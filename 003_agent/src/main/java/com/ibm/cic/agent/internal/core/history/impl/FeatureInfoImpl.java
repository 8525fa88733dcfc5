package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.history.IFeatureInfo;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.Information;

/**
 * A "feature" element with the feature's id and, when it has one, its name.
 */
public class FeatureInfoImpl extends XMLElement implements IFeatureInfo {

	public FeatureInfoImpl() {
		super("feature"); //$NON-NLS-1$
	}

	public FeatureInfoImpl(IFeature feature) {
		this();
		addAttribute("id", feature.getIdentity().getId()); //$NON-NLS-1$
		Information info = feature.getInformation();
		if (info != null && info.getName() != null)
			addAttribute("name", info.getName()); //$NON-NLS-1$
		if (!feature.isVisible())
			addAttribute("visible", "false"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getFeatureId() {
		return getAttribute("id"); //$NON-NLS-1$
	}

	/**
	 * Falls back to the id when no name was recorded.
	 */
	public String getFeatureName() {
		String name = getAttribute("name"); //$NON-NLS-1$
		return name != null && name.length() != 0 ? name : getFeatureId();
	}

	/**
	 * A feature counts as visible unless it was recorded as invisible.
	 */
	public boolean isVisible() {
		return !"false".equals(getAttribute("visible")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
