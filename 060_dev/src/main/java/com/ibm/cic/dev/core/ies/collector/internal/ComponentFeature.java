/*
 * Feature entry of a component, built from a collector XML element or from a build contribution
 * feature, and carrying a root install unit set by callers.
 */
package com.ibm.cic.dev.core.ies.collector.internal;

import com.ibm.cic.dev.core.eclipse.build.EclipseBuildContribution;

import com.ibm.cic.p2.model.IP2InstallUnit;

import org.w3c.dom.Element;

public class ComponentFeature extends ComponentContent {

	private IP2InstallUnit fRootUnit;
	
	public void setSliceRootUnit(IP2InstallUnit unit){
		fRootUnit = unit;
	}
	
	public IP2InstallUnit getSliceRootUnit() {
		return fRootUnit;
	}

	
	public ComponentFeature(Element element) {
		super(element);
	}

	/**
	 * Tolerance stays null on this path.
	 */
	public ComponentFeature(EclipseBuildContribution.Feature feature) {
		fId = feature.getId();
		fVersion = feature.getVersion();
		fRepoHref = feature.getRepository();
	}

}
