/*
 * Exposes installed offerings as a proxy named packages, whose children are OfferingProxy wrappers
 * built with a null first argument, one for each offering.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfferingsProxy extends ElementProxy implements IElementProxy {
	final private IOffering[] installedOfferings;

	private List children;

	public OfferingsProxy(IOffering[] installedOfferings) {
		this.installedOfferings = installedOfferings;
	}

	public List getChildElements() {
		// The wrappers are built on the first call and cached, so later calls return read-only
		// views of the same instances. This keeps identity-based lookups in ElementMatch
		// consistent.
		if (children == null) {
			children = new ArrayList();
			for (IOffering installedOffering : installedOfferings) {
                children.add(new OfferingProxy(null, installedOffering));
			}
		}
		return Collections.unmodifiableList(children);
	}

	public String getConfigName() {
		return "packages";
	}

	public boolean hasChild() {
		return false;
	}
}
