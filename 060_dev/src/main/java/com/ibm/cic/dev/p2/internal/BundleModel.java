/*
 * Wraps one p2 install unit as a bundle and caches its Eclipse content id and version at
 * construction. It also holds fragments, a feature group, a requirement, a generated id and locale
 * selectors, all of which callers or subclasses fill in later.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.p2.ops.IBundleModel;
import com.ibm.cic.dev.p2.ops.IFeatureGroupModel;
import com.ibm.cic.dev.p2.ops.IFragmentModel;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;
import java.util.HashMap;

public class BundleModel implements IBundleModel {

	private static final String FEATURE_GROUP = ".feature.group"; //$NON-NLS-1$

	protected IP2InstallUnit fBundle;
	private ArrayList fFragments;
	private String fBundleId;
	private String fBundleVer;
	private String fCicId;
	private IFeatureGroupModel fFeatureGroup;
	/**
	 * HashMap &lt;String selectorId, ArrayList &lt;String locale&gt; localesInSelector&gt;
	 */
	protected HashMap fNLSelectors;
	protected IP2Require fRequire;

	public BundleModel(IP2InstallUnit bundle) {
		fBundle = bundle;
		fFragments = new ArrayList();
		fBundleId = bundle.getEclipseContentId();
		fBundleVer = bundle.getEclipseContentVersion();
		fNLSelectors = new HashMap();
	}

	/**
	 * Returns the selector ids held in fNLSelectors, in HashMap iteration order; the array is
	 * empty until a subclass adds entries.
	 */
	public String[] getLocaleSetSelectors() {
		String[] ret = new String[fNLSelectors.keySet().size()];
		return (String[]) fNLSelectors.keySet().toArray(ret);
	}

	public IP2InstallUnit getP2Unit() {
		return this.fBundle;
	}

	public void associateFragment(IFragmentModel fm) {
		fFragments.add(fm);

	}

	/**
	 * Derives a selector id from the group IU id by dropping the .feature.group suffix and keeping
	 * the last dotted segment, so a.b.nl1.feature.group gives nl1. The id must be at least as long
	 * as the suffix, and a missing group IU yields an empty string.
	 */
	protected String getNLSelectorIdFromFeature(IFeatureGroupModel fm) {
		if (fm.getGroupIU() != null) {
			String id = fm.getGroupIU().getId();
			id = id.substring(0, id.length() - FEATURE_GROUP.length());
			return id.substring(id.lastIndexOf('.') + 1);
		}
		return "";
	}

	public String getBundleId() {
		return this.fBundleId;
	}

	public String getBundleVersionStr() {
		return this.fBundleVer;
	}

	public void setGeneratedCicId(String id) {
		this.fCicId = id;
	}

	public String getGeneratedCicId() {
		return this.fCicId;
	}

	public IFragmentModel[] getAssociatedFragments() {
		IFragmentModel[] ret = new IFragmentModel[fFragments.size()];
		return (IFragmentModel[]) fFragments.toArray(ret);
	}

	public void setAssociatedFeature(IFeatureGroupModel featureModel) {
		fFeatureGroup = featureModel;
	}

	public IFeatureGroupModel getFeatureGroup() {
		return fFeatureGroup;
	}

	public IP2Require getRequirement() {
		return fRequire;
	}

	public void setRequirement(IP2Require req) {
		fRequire = req;
	}
}
