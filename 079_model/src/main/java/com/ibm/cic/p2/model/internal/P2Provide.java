/*
 * Wraps one p2 provided capability and exposes its name, its text and the capability itself
 * through the adapter mechanism.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IP2Provide;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;

/**
 * Wraps a p2 provided capability.
 */
public class P2Provide implements IP2Provide {

	private final IProvidedCapability fCap;

	public P2Provide(IProvidedCapability cap) {
		fCap = cap;
	}

	public String getName() {
		return fCap.getName();
	}

	public Object getAdapter(Class adapter) {
		// Only the exact IProvidedCapability class returns the capability; any other type, even a
		// supertype, goes to the platform adapter manager.
		if (IProvidedCapability.class.equals(adapter)) {
			return fCap;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public String toString() {
		return fCap.toString();
	}
}
