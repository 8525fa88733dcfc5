/*
 * Holds one internal features button manager, passes it the inner data of each wrapped bundle
 * group, and returns its results unchanged.
 */
package com.ibm.cic.eclipse.internals.dialogs;

import org.eclipse.ui.internal.about.AboutBundleGroupData;
import org.eclipse.ui.internal.about.AboutFeaturesButtonManager;

public class AboutFeaturesButtonManagerWrapper {

	private AboutFeaturesButtonManager aboutFeaturesButtonManager;

	public AboutFeaturesButtonManagerWrapper() {
		aboutFeaturesButtonManager = new AboutFeaturesButtonManager();
	}

	/**
	 * Both methods unwrap their argument first, so a null wrapper fails before the manager is
	 * reached.
	 */
	public boolean add(AboutBundleGroupDataWrapper info) {
		return aboutFeaturesButtonManager.add(info.getAboutBundleGroupData());
	}

	public AboutBundleGroupData[] getRelatedInfos(AboutBundleGroupDataWrapper info) {
		return aboutFeaturesButtonManager.getRelatedInfos(info.getAboutBundleGroupData());
	}
}
