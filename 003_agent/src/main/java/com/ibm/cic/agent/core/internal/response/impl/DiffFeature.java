/*
 * Diff node for one feature, giving its id from the requested element or, when that is null, from
 * the installed feature.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IFeatureElement;

public class DiffFeature extends Diff {

	public DiffFeature(IElementProxy source, IElementProxy target) {
		super(source, target);
	}

	public String getId() {
		IFeatureElement source = (IFeatureElement) this.getSourceElement();
		if (source != null)
			return source.getId();

		//remove
		FeatureProxy target = (FeatureProxy) this.getTargetElement();
		return target.getId();
	}
}
