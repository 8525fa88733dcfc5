package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IFeaturesElement;
import com.ibm.cic.agent.core.internal.response.IPackageElement;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

/**
 * An installed offering as the target of a package: its installed features and fixes, known when
 * the offering's package group is given.
 */
public class OfferingProxy extends ElementProxy {

	private final ProfileProxy packageGroup;
	private final IOffering offering;
	private List children;

	/**
	 * @param packageGroup the package group the offering is installed in, or null
	 */
	public OfferingProxy(ProfileProxy packageGroup, IOffering offering) {
		this.packageGroup = packageGroup;
		this.offering = offering;
	}

	public IOffering getOffering() {
		return offering;
	}

	public String getId() {
		return offering.getIdentity().getId();
	}

	public Version getVersion() {
		return offering.getVersion();
	}

	public boolean hasChild() {
		return packageGroup != null;
	}

	public List getChildElements() {
		if (packageGroup == null)
			return Collections.EMPTY_LIST;
		if (children == null) {
			children = new ArrayList();
			List features = new ArrayList();
			for (Iterator it = packageGroup.getProfile().getInstallRegistry().getInstalledFeatures(offering).iterator(); it.hasNext();)
				features.add(new FeatureProxy((IFeature) it.next()));
			children.add(new DiffHelper.ContainerProxy(IFeaturesElement.NAME, features));
			children.add(new FixesProxy(packageGroup.getProfile().getInstalledFixes(offering)));
		}
		return children;
	}

	public String getConfigName() {
		return IPackageElement.NAME;
	}
}
