/*
 * Owns one AboutFeaturesButtonManager and forwards calls to it. Each AboutBundleGroupDataWrapper
 * argument is unwrapped to its AboutBundleGroupData first, so callers pass only wrapper types.
 */
package com.ibm.cic.common.ui.swt.dialogs;

import org.eclipse.ui.internal.about.AboutBundleGroupData;
import org.eclipse.ui.internal.about.AboutFeaturesButtonManager;

public class AboutFeaturesButtonManagerWrapper {

	private final AboutFeaturesButtonManager aboutFeaturesButtonManager;

	public AboutFeaturesButtonManagerWrapper() {
		aboutFeaturesButtonManager = new AboutFeaturesButtonManager();
	}

	public boolean add(AboutBundleGroupDataWrapper info) {
		return aboutFeaturesButtonManager.add(info.getAboutBundleGroupData());
	}

	/**
	 * Returns the manager's raw AboutBundleGroupData array rather than wrappers. The array can go
	 * straight to AboutFeaturesDialogWrapper.
	 */
	public AboutBundleGroupData[] getRelatedInfos(AboutBundleGroupDataWrapper info) {
		return aboutFeaturesButtonManager.getRelatedInfos(info.getAboutBundleGroupData());
	}

}
