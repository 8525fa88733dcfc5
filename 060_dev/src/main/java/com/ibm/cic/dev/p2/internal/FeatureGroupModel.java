/*
 * Pairs a feature group install unit with its optional feature jar unit and the bundle models it
 * requires. getP2Unit and getGroupIU both return the group unit.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.p2.ops.IBundleModel;
import com.ibm.cic.dev.p2.ops.IFeatureGroupModel;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;

public class FeatureGroupModel implements IFeatureGroupModel {
	private IP2InstallUnit fGroup;
	private IP2InstallUnit fFeatureJar;
	private ArrayList fReqBundles;

	public FeatureGroupModel(IP2InstallUnit groupIu) {
		fGroup = groupIu;
		fReqBundles = new ArrayList();
	}

	/**
	 * The feature jar unit is optional and stays null until it is set here.
	 */
	public void setFeatureJarIu(IP2InstallUnit featureJar) {
		fFeatureJar = featureJar;
	}

	public IP2InstallUnit getFeatureJarIU() {
		return fFeatureJar;
	}

	public IP2InstallUnit getGroupIU() {
		return this.fGroup;
	}

	public IBundleModel[] getRequiredBundles() {
		IBundleModel[] ret = new IBundleModel[fReqBundles.size()];
		return (IBundleModel[]) fReqBundles.toArray(ret);
	}

	/**
	 * Adds each bundle model at most once, judged by equals, and keeps insertion order.
	 */
	public void addRequiredBundle(IBundleModel model, IP2Require require) {
		if (!fReqBundles.contains(model))
			fReqBundles.add(model);
	}

	public IP2InstallUnit getP2Unit() {
		return fGroup;
	}

}
