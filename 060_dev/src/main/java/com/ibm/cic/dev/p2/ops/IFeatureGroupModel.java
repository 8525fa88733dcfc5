/*
 * Feature-group transform model exposing its feature jar unit, group unit and required bundles.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.p2.model.IP2InstallUnit;

public interface IFeatureGroupModel extends ITransformModel {
	IP2InstallUnit getFeatureJarIU();
	IP2InstallUnit getGroupIU();
	
	IBundleModel[] getRequiredBundles();
	
}
