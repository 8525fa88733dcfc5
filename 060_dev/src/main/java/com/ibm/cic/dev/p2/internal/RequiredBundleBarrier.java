package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

/**
 * Stops slicing a feature at the bundles it only requires (not includes).
 */
public class RequiredBundleBarrier implements EclipseBarrierSlicer.IFeatureBarrier {

	public boolean isFeatureBarrier(IP2MetadataLocator locator, IP2InstallUnit group, IP2InstallUnit jarUnit, FeatureJar jar, IP2Require require) {
		return jar.isRequiredBundle(require.getName());
	}
}
