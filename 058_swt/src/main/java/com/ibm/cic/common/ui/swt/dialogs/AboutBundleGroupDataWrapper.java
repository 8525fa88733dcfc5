/*
 * Wraps one AboutBundleGroupData built from a bundle group. It exposes the group's feature image
 * and provider name. It also hands the underlying data to the other wrappers in this package.
 */
package com.ibm.cic.common.ui.swt.dialogs;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.about.AboutBundleGroupData;

public class AboutBundleGroupDataWrapper {

	private final AboutBundleGroupData aboutBundleGroupData;

	public AboutBundleGroupDataWrapper(IBundleGroup bundleGroup) {
		// The data is built once here and kept for the wrapper's lifetime.
		aboutBundleGroupData = new AboutBundleGroupData(bundleGroup);
	}

	public AboutBundleGroupData getAboutBundleGroupData() {
		return aboutBundleGroupData;
	}

	public ImageDescriptor getFeatureImage() {
		return aboutBundleGroupData.getFeatureImage();
	}

	public String getProviderName() {
		return aboutBundleGroupData.getProviderName();
	}
}
