/*
 * Extends the bundle model for fragments, recording host bundles without duplicates and an
 * optional translation unit. The names of that unit's localization provides become the fragment's
 * locales, which are filed under a selector id when a feature is associated.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.p2.ops.IBundleModel;
import com.ibm.cic.dev.p2.ops.IFeatureGroupModel;
import com.ibm.cic.dev.p2.ops.IFragmentModel;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Provide;

import java.util.ArrayList;

public class FragmentModel extends BundleModel implements IFragmentModel {

	private ArrayList fHosts;
	private IP2InstallUnit fTranslate;

	public FragmentModel(IP2InstallUnit bundle) {
		super(bundle);
		fHosts = new ArrayList();
	}

	public void addBundleHost(IBundleModel model) {
		if (!fHosts.contains(model))
			fHosts.add(model);
	}

	public IBundleModel[] getBundleHosts() {
		IBundleModel[] ret = new IBundleModel[fHosts.size()];
		return (IBundleModel[]) fHosts.toArray(ret);
	}

	public void setTranslationIU(IP2InstallUnit xlate) {
		fTranslate = xlate;
	}

	public void setAssociatedFeature(IFeatureGroupModel featureModel) {
		super.setAssociatedFeature(featureModel);
		// Locales come from the translation unit, so setTranslationIU must run before this call
		// for any selector to be recorded.
		String[] locs = this.getLocales();
		String nlSet = this.getNLSelectorIdFromFeature(featureModel);
		ArrayList nlList = new ArrayList(locs.length);
		for (int i = 0; i < locs.length; i++)
			nlList.add(locs[i]);
		// An empty locale list records nothing, and a repeated selector id replaces the earlier
		// list.
		if (!nlList.isEmpty())
			fNLSelectors.put(nlSet, nlList);
	}

	public String[] getLocales() {
		ArrayList ret = new ArrayList();
		if (fTranslate != null) {
			// Each provide in the p2 localization namespace adds its name as one locale; with no
			// translation unit the result is an empty array.
			IP2Provide[] nlProvides = fTranslate.getProvides("org.eclipse.equinox.p2.localization");
			for (int i = 0; i < nlProvides.length; i++) {
				String nl = nlProvides[i].getName();
				ret.add(nl);
			}
		}
		String[] arr = new String[ret.size()];
		arr = (String[]) ret.toArray(arr);
		ret.clear();
		ret = null;
		return arr;
	}

}
