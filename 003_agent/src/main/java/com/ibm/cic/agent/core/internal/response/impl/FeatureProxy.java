/*
 * Wraps one installed feature as a leaf proxy named feature, so it matches feature elements by
 * name. getId reads the id from the wrapped feature's identity.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.common.core.model.IFeature;

import java.util.Collections;
import java.util.List;

public class FeatureProxy extends ElementProxy implements IElementProxy {
    final private IFeature feature;

	public FeatureProxy(IFeature feature) {
		this.feature = feature;
	}

	
	public List getChildElements() {
		return Collections.EMPTY_LIST;
	}

	public String getConfigName() {
		return "feature";
	}

	public boolean hasChild() {
		return false;
	}

	public String getId() {
        return feature.getIdentity().getId();
	}
}
