/*
 * Builds an internal about-data object from a bundle group once, then forwards feature image and
 * provider name lookups to it.
 */
package com.ibm.cic.eclipse.internals.dialogs;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.about.AboutBundleGroupData;

public class AboutBundleGroupDataWrapper{

	private AboutBundleGroupData aboutBundleGroupData;

	public AboutBundleGroupDataWrapper(IBundleGroup bundleGroup) {
		aboutBundleGroupData = new AboutBundleGroupData(bundleGroup);
	}

	/**
	 * Lets other wrappers hand the inner object to internal Eclipse classes.
	 */
	public AboutBundleGroupData getAboutBundleGroupData() {
		return aboutBundleGroupData;
	}

	public ImageDescriptor getFeatureImage(){
		return aboutBundleGroupData.getFeatureImage();
	}

	public String getProviderName() {
		return aboutBundleGroupData.getProviderName();
	}
}
