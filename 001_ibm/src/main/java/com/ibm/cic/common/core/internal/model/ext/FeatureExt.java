/*
 * Wraps Feature so that changing its kind, selector or selector identity publishes a modify event
 * for this feature once the superclass has stored the new value.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.internal.Feature;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

public class FeatureExt extends Feature {

	public FeatureExt(IIdentity id)
	{
		super(id);
	}
	
	public void setKind(FeatureKind kind) {
		super.setKind(kind);
		// A listener receives only the changed object, not the old or new kind, so it must read
		// the current state itself.
		publishEvent(new CicModelEventModify(this));
	}

	public void setSelector(IContentSelector selector) {
		super.setSelector(selector);
		publishEvent(new CicModelEventModify(this));
	}

	public void setSelectorIdentity(IIdentity selectorIdentity) {
		super.setSelectorIdentity(selectorIdentity);
		publishEvent(new CicModelEventModify(this));
	}

}
