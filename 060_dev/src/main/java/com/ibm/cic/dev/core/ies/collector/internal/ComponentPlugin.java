package com.ibm.cic.dev.core.ies.collector.internal;

import com.ibm.cic.dev.core.eclipse.build.EclipseBuildContribution;
import com.ibm.cic.p2.model.IP2InstallUnit;

import org.w3c.dom.Element;

/**
 * A plug-in of a component: from the collector document or from a build contribution's bundle.
 */
public class ComponentPlugin extends ComponentContent {

	private IP2InstallUnit fRootUnit;

	public ComponentPlugin(Element element) {
		super(element);
	}

	public ComponentPlugin(EclipseBuildContribution.Bundle bundle) {
		fId = bundle.getId();
		fVersion = bundle.getVersion();
		fRepoHref = bundle.getRepository();
	}

	public void setSliceRootUnit(IP2InstallUnit unit) {
		fRootUnit = unit;
	}

	public IP2InstallUnit getSliceRootUnit() {
		return fRootUnit;
	}
}
