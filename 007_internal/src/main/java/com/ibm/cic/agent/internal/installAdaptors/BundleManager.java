package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.Bundle;

/**
 * Facility to manage the bundle instances being managed by this adaptor for a
 * given installation.
 * 
 */
public class BundleManager {
	// maps the versioned id to ManagedBundle instances
	private final Map/* <String,ManagedBundle> */managedBundles = new HashMap/* <String,ManagedBundle> */();

	// A list of the installable unit installableUnitManagers that are managed as
	// artifacts of organized
	// installable units
	private final Set/* <InstallableUnitBundles> */bundleArtifacts = new HashSet/*
																																							 * <InstallableUnitBundles>
																																							 */();

	/**
	 * Find a managed bundle identified by the input {@link BundleInfo}
	 * 
	 * @param info
	 * @param reference
	 *          the reference to add if there is an existing reference-counted bundle whose
	 *          interface is to be returned.          
	 * @return the bundle implementation, or null if no such bundle is managed
	 */
	public Bundle getBundle(BundleInfo info, IInstallableUnitContainer reference) {
		// The lookup counts as a use: the caller's container is recorded as a reference on a hit.
		String key = getVersionedId(info);
		ManagedBundle managedBundle = (ManagedBundle) managedBundles.get(key);
		if (managedBundle == null) {
			return null;
		}
		managedBundle.addReference(reference);
		return managedBundle.getBundle();
	}

	/**
	 * Add a managed bundle
	 * 
	 * @param bundle
	 * @param reference
	 *          the reference to be added to the bundle's managed reference list.
	 */
	public void addBundle(Bundle bundle, IInstallableUnitContainer reference) {
		String key = getVersionedId(bundle);
		ManagedBundle managedBundle = (ManagedBundle) managedBundles.get(key);
		// Adding an already managed bundle does not replace it; it only records another reference.
		// Duplicate references from one container count once, because they are kept in a set.
		if (managedBundle == null) {
			managedBundle = new ManagedBundle(bundle);
			managedBundles.put(key, managedBundle);
		}
		managedBundle.addReference(reference);
	}

	/**
	 * Remove the managed bundle
	 *
	 * @param info
	 * @param referenceToRemove - The input reference that is to be remove from the managed bundle list
	 * 
	 * @return the bundle identified by the input info if referenceToRemove was
	 *         its last reference (the bundle is then no longer managed);
	 *         otherwise null.
	 */
	public Bundle removeBundle(BundleInfo info, IInstallableUnitContainer referenceToRemove) {
		String key = getVersionedId(info);
		ManagedBundle managedBundle = (ManagedBundle) managedBundles.get(key);
		if (managedBundle == null) {
			return null;
		}

		managedBundle.removeReference(referenceToRemove);
		// Other containers still refer to the bundle, so it stays managed and the caller gets
		// null.
		if (managedBundle.hasReferences()) 
			return null;

		managedBundles.remove(key);
		return managedBundle.getBundle();
	}

	/**
	 * @return true if there is any bundle being managed
	 */
	public boolean hasBundles() {
		if (managedBundles.size()>0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the bundles that are being managed
	 */
	public Bundle[] getBundles() {
		ArrayList/* <Bundle> */result = new ArrayList/* <Bundle> */(
				managedBundles.size());
		for (Iterator iterator = managedBundles.values().iterator(); iterator
				.hasNext();) {
			ManagedBundle managedBundle = (ManagedBundle) iterator.next();
			result.add(managedBundle.getBundle());
		}
		return (Bundle[]) result.toArray(new Bundle[result.size()]);
	}

	/**
	 * Register the <code>idList</code> as a set of artifacts for the managed
	 * bundles that have been registered.
	 */
	public void addArtifacts(Collection idList) {
		this.bundleArtifacts.addAll(idList);
	}

	/**
	 * @return true if there are any artifacts being managed.
	 */
	public boolean hasArtifacts() {
		if (bundleArtifacts.size()>0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return an unmodifiable view of the currently managed
	 *         bundle artifacts
	 */
	public Collection/* <InstallableUnitBundles> */getArtifacts() {
		return Collections.unmodifiableCollection(bundleArtifacts);
	}

	/**
	 * Clear bundle and artifact lists
	 */
	public void clear() {
		managedBundles.clear();
		bundleArtifacts.clear();
	}

	/**
	 * This key must match the BundleInfo form below, or get and remove would miss bundles added
	 * through this path.
	 */
	private String getVersionedId(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		sb.append(bundle.getSymbolicName());
		sb.append('_');
		sb.append(bundle.getVersion().toString());
		return sb.toString();
	}

	private String getVersionedId(BundleInfo info) {
		StringBuilder sb = new StringBuilder();
		sb.append(info.getSymbolicName());
		sb.append('_');
		sb.append(info.getVersion());
		return sb.toString();
	}

	private static class ManagedBundle {
		private final Bundle bundle;
		private final Set references = new HashSet();

		protected ManagedBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		public Bundle getBundle() {
			return bundle;
		}

		public void addReference(IInstallableUnitContainer reference) {
			references.add(reference);
		}

		public void removeReference(IInstallableUnitContainer reference) {
			references.remove(reference);
		}

		public boolean hasReferences() {
			if (references.size()!=0) {
				return true;
			} else {
				return false;
			}
		}
	}
}
