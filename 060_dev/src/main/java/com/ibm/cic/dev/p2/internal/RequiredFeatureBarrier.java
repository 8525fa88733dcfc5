package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

/**
 * Stops slicing a feature at the features it only requires (not includes), unless requirements
 * are to be copied too.
 */
public class RequiredFeatureBarrier implements EclipseBarrierSlicer.IFeatureBarrier {

	private static final String FEATURE_GROUP = ".feature.group"; //$NON-NLS-1$
	private boolean fCopyRequires;

	public RequiredFeatureBarrier(boolean copyRequires) {
		fCopyRequires = copyRequires;
	}

	public boolean isFeatureBarrier(IP2MetadataLocator locator, IP2InstallUnit group, IP2InstallUnit jarUnit, FeatureJar jar, IP2Require require) {
		if (fCopyRequires || !P2Tools.isFeatureGroup(require))
			return false;
		String name = require.getName();
		return jar.isRequiredFeature(name.substring(0, name.length() - FEATURE_GROUP.length()));
	}
}
