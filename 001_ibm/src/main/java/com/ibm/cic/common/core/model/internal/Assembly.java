/*
 * Keeps the shareable entities and fragments an assembly includes as children, and finds content
 * selectors by id, making one only when asked.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IIncludedSuFragment;

import org.osgi.framework.Version;

/**
 * An assembly: a shareable entity whose children are the shareable entities it includes.
 */
public class Assembly extends ShareableEntity implements IAssembly {

	public Assembly(IIdentity id, Version version) {
		super(id, version);
	}

	public void addChild(IIncludedShareableEntity ise) {
		getChildren().add(ise);
	}

	public void addChild(IIncludedSuFragment isuf) {
		getChildren().add(isuf);
	}

	/**
	 * Returns the selector found for the id; with create false an unknown id gives null, with true
	 * a new selector is made and added.
	 */
	public IContentSelector getSelector(IIdentity id, boolean create) {
		IContentSelector selector = findSelector(id);
		if (selector == null && create) {
			// The predefined check runs only before making a selector, never for one already
			// found.
			ensureNotOneOfThePredefineds(id);
			selector = new ShareableEntitySelector(id);
			addSelector(selector);
		}
		return selector;
	}
}
