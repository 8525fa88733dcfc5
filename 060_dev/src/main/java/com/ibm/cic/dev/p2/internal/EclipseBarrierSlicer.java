/*
 * Collects the p2 install units a feature needs by walking requirements from the feature's group
 * and jar units and from the bundles its feature jar lists, adding each reached unit to the
 * inherited results. Registered barriers can stop the walk at a given requirement. sliceFeature
 * calls sliceBundle for each required listed bundle and the inherited sliceInstallUnit for other
 * resolved requirements. Barriers are read when each check runs, so they must be added before
 * slicing starts. Unresolvable requirements become error entries in the returned MultiStatus, and
 * slicing carries on.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.EclipseFoundationMesses;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class EclipseBarrierSlicer extends P2BarrierSlicer {
	
	/**
	 * Checked in the order added; the first barrier that answers true stops the requirement.
	 */
	private ArrayList fFeatureBarriers = new ArrayList();
	private ArrayList fBundleBarriers = new ArrayList();
	
	public EclipseBarrierSlicer (IP2MetadataLocator locator) {
		super(locator);
	}
	
	/**
	 * Matches by equals on the p2 unit. Entries without a unit are skipped, and null means the
	 * unit is not one of the feature's listed bundles.
	 */
	private BundleUnit findBundle (BundleUnit [] bundles, IP2InstallUnit unit) {
		for (int i = 0; i < bundles.length; i++) {
			if (bundles[i].getUnit() == null)
				continue;
			if (bundles[i].getUnit().equals(unit))
				return bundles[i];
		}
		return null;
	}
	
	public IStatus sliceFeature(
			IP2InstallUnit groupUnit, IP2InstallUnit jarUnit,
			FeatureJar featureJar) {
		MultiStatus ms = OpUtils.newMultiStatus();
		
		addToResults(groupUnit);
		addToResults(jarUnit);
		
		sliceFragments(jarUnit);
		sliceFragments(groupUnit);
		
		//we need to check each requirement of the group unit and the jar unit
		//against the list of bundles to handle the case where there's no
		//osgi.bundle namespace emitted
		BundleUnit [] bundles = featureJar.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			//don't handle optional requires, or the requires for known bogus
			//plugins
			if (bundles[i].getRequire().isOptional() || EclipseFoundationMesses.isKnownMissingBundle(bundles[i]))
				continue;
			// Only non-OK results are merged, so a clean feature returns an empty multi-status.
			IStatus s = sliceBundle(bundles[i]);
			if (s.isOK() == false)
				OpUtils.addToStatus(ms, s);
		}
		
		IP2Require [] reqs = groupUnit.getRequires();
		for (int i = 0; i < reqs.length; i++) {
			// Feature-group requirements of the group unit are not followed here. A resolved unit
			// that the feature jar already lists is also skipped, because the bundle loop above
			// handled it.
			if (checkFeatureBarrier(groupUnit, jarUnit, featureJar, reqs[i]) == false && !P2Tools.isFeatureGroup(reqs[i])) {
				IP2InstallUnit unit = fLocator.resolveRequire(reqs[i]);
				if (unit != null) {
					BundleUnit bu = findBundle(bundles, unit);
					if (bu == null)
						sliceInstallUnit(unit);
				}
				else {
					// The error names the requirement, its range and the group unit, and the loop
					// moves on to the next requirement.
					IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(
							com.ibm.cic.dev.core.internal.Messages.IESSlicer_errMissingRequire, 
							new Object[] { reqs[i].getName(), reqs[i].getRangeStr(), groupUnit.getId(), groupUnit.getVersionStr()}), null);
					ms.add(err);
				}
			}
		}
		// Jar-unit requirements have no feature-group or listed-bundle filter, so every unbarred
		// requirement is resolved and sliced.
		reqs = jarUnit.getRequires();
		for (int i = 0; i < reqs.length; i++) {
			if (checkFeatureBarrier(groupUnit, jarUnit, featureJar, reqs[i]) == false) {
				IP2InstallUnit unit = fLocator.resolveRequire(reqs[i]);
				if (unit != null)
					sliceInstallUnit(unit);
				else {
					IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(
							com.ibm.cic.dev.core.internal.Messages.IESSlicer_errMissingRequire, 
							new Object[] { reqs[i].getName(), reqs[i].getRangeStr(), jarUnit.getId(), jarUnit.getVersionStr()}), null);
					ms.add(err);
				}
			}
		}
		
		return ms;
	}
	
	public IStatus sliceBundle (BundleUnit bundle) {
		MultiStatus ms = OpUtils.newMultiStatus();
		
		// The bundle must carry a unit, since its requirements are read below without a null
		// check.
		IP2InstallUnit unit = bundle.getUnit();
		addToResults(unit);
		sliceFragments(unit);
		// Fragments that the locator finds are added to the results, but their own requirements
		// are not walked in this method.
		IP2InstallUnit [] frags = fLocator.findFragmentsOf(unit);
		for (int i = 0; i < frags.length; i++)
			addToResults(frags[i]);
		
		IP2Require [] reqs = unit.getRequires();		
		for (int i = 0; i < reqs.length; i++) {
			//only handle non-optional requires
			//ignore java.package and osgi.bundle requires
			if (checkBundleBarrier(bundle, unit, reqs[i]) == false
					&& !reqs[i].isOptional()
					&& !reqs[i].getNamespace().equals("java.package")
					&& !reqs[i].getNamespace().equals("osgi.bundle")) {
				IP2InstallUnit reqUnit = fLocator.resolveRequire(reqs[i]);
				if (reqUnit != null) {
					// The resolved unit is added before it is sliced, and any non-OK status from
					// slicing it is merged.
					addToResults(reqUnit);
					IStatus s = sliceInstallUnit(reqUnit);
					if (s.isOK() == false)
						OpUtils.addToStatus(ms, s);
				}
				else {
					IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(
							com.ibm.cic.dev.core.internal.Messages.IESSlicer_errMissingRequire2, 
							new Object [] {reqs[i].getName(), reqs[i].getRangeStr(), unit.getId(), unit.getVersion()}), null);
					ms.add(err);
				}
			}
		}
		return ms;
	}
	
	public boolean checkFeatureBarrier (IP2InstallUnit group, IP2InstallUnit jarUnit,
			FeatureJar jar, IP2Require require) {
		// With no barriers registered this always returns false, so no requirement is blocked.
		for (Iterator iter = fFeatureBarriers.iterator(); iter.hasNext();) {
			IFeatureBarrier barrier = (IFeatureBarrier) iter.next();
			if (barrier.isFeatureBarrier(fLocator, group, jarUnit, jar, require))
				return true;
		}
		return false;
	}
	
	public boolean checkBundleBarrier (BundleUnit unit, IP2InstallUnit p2Unit, IP2Require require) {
		for (Iterator iter = fBundleBarriers.iterator(); iter.hasNext();) {
			IBundleBarrier barrier = (IBundleBarrier) iter.next();
			if (barrier.isBundleBarrier(fLocator, unit, p2Unit, require))
				return true;
		}
		return false;
	}
	
	/**
	 * No duplicate check is made; a barrier added twice is simply consulted twice.
	 */
	public void addFeatureBarrier (IFeatureBarrier barrier) {
		fFeatureBarriers.add(barrier);
	}
	
	public void addBundleBarrier (IBundleBarrier barrier) {
		fBundleBarriers.add(barrier);
	}
	
	/**
	 * An interface to define barriers for slicing features
	 */
	public interface IFeatureBarrier {
		public boolean isFeatureBarrier (IP2MetadataLocator locator, IP2InstallUnit group,
				IP2InstallUnit jarUnit, FeatureJar jar, IP2Require require);
	}

	/**
	 * The bundle-level counterpart of IFeatureBarrier, consulted by checkBundleBarrier for each
	 * requirement of a listed bundle's unit.
	 */
	public interface IBundleBarrier {
		public boolean isBundleBarrier (IP2MetadataLocator locator, BundleUnit unit, 
				IP2InstallUnit p2Unit, IP2Require require);
	}
}
