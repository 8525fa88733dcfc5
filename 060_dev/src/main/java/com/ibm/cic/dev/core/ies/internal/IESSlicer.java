/*
 * Configures an EclipseBarrierSlicer for IES content. It registers one default Eclipse foundation
 * barrier as bundle, feature and unit barrier, then adds feature barriers for required features,
 * driven by params.CopyRequires, and for required bundles.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.p2.internal.DefaultEclipseFoundationBarriers;
import com.ibm.cic.dev.p2.internal.EclipseBarrierSlicer;
import com.ibm.cic.dev.p2.internal.RequiredBundleBarrier;
import com.ibm.cic.dev.p2.internal.RequiredFeatureBarrier;

public class IESSlicer extends EclipseBarrierSlicer {
	public IESSlicer(CollectorParameters params) {
		super(null);
		DefaultEclipseFoundationBarriers eclBarrier = new DefaultEclipseFoundationBarriers();
		addBundleBarrier(eclBarrier);
		addFeatureBarrier(eclBarrier);
		addUnitBarrier(eclBarrier);
		
		addFeatureBarrier(new RequiredFeatureBarrier(params.CopyRequires));
		addFeatureBarrier(new RequiredBundleBarrier());
	}
}
